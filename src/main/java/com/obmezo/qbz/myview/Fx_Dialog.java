/*
 * Inflates fx_dialog in onCreate, which runs on the first show() or create(), and keeps the root
 * view so callers can find and set up its child views.
 */
package com.obmezo.qbz.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.obmezo.qbz.R;

/** 分享对话框。内容在onCreate里设置，调用者可以在show()之前requestWindowFeature。 */
public class Fx_Dialog extends Dialog {

	private View mCustomView;

	public Fx_Dialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCustomView = LayoutInflater.from(getContext()).inflate(R.layout.fx_dialog, null);
		setContentView(mCustomView);
	}

	/** show()之后有效 */
	public View getCustomView() {
		return mCustomView;
	}
}
