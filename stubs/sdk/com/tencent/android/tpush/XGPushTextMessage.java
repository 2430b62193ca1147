// Stand-in for Tencent XG Push's XGPushTextMessage (a pass-through message).
package com.tencent.android.tpush;

public class XGPushTextMessage {
	private String content;
	private String customContent;

	public String getCustomContent() { return customContent; }

	@Override
	public String toString() { return "XGPushTextMessage [content=" + content + ", customContent=" + customContent + "]"; }
}
