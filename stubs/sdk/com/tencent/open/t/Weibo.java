// Stand-in for the QQ Connect SDK's Weibo API (the app only declares a field of this type).
package com.tencent.open.t;

public class Weibo {
}
