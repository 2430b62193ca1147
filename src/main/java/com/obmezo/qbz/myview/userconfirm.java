/*
 * Sets only the content view; the theme passed to the constructor sets the window's look, and the
 * caller wires up any button behaviour.
 */
package com.obmezo.qbz.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.obmezo.qbz.R;

/** 确认用户名的对话框；show()之后用findViewById取loginname、tishi、confirm、cancel。 */
public class userconfirm extends Dialog {

	public userconfirm(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userconfirm);
	}
}
