// Stand-in for Tencent XG Push's XGPushClickedResult (notification clicked = 0 / cleared = 2).
package com.tencent.android.tpush;

public class XGPushClickedResult {
	private long actionType;
	private String customContent;

	public long getActionType() { return actionType; }

	public String getCustomContent() { return customContent; }
}
