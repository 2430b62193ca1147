/*
 * Inflates changetextsize_dialog in onCreate, which Dialog runs on the first show() or create().
 * It keeps the root view so callers can look up its children.
 */
package com.obmezo.qbz.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.obmezo.qbz.R;

/** 字号设置对话框。内容在onCreate里设置，调用者可以在show()之前requestWindowFeature。 */
public class ChangeTextsizeDialog extends Dialog {

	private View mCustomView;

	public ChangeTextsizeDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflating with a null root ignores the layout params on the XML root.
		mCustomView = LayoutInflater.from(getContext()).inflate(R.layout.changetextsize_dialog, null);
		setContentView(mCustomView);
	}

	/** show()之后有效 */
	public View getCustomView() {
		return mCustomView;
	}
}
