// Stand-in for Tencent XG Push's XGPushShowedResult (used only as a parameter type).
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
