/*
 * Shows one news category on its own screen: the title bar takes the cname extra and a News_List
 * fragment is added to zhuanti_main with catid, cname, model "news" and qianglou "0" as its
 * arguments.
 */
package com.obmezo.qbz.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.obmezo.qbz.R;
import com.obmezo.qbz.fragments.News_List;

public class ZhuanTiActivity extends FragmentActivity {
	private TextView cname;
	private ImageView backbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuanti_list_activity);
		Intent intent=getIntent();
		String catname=intent.getStringExtra("cname");
		String catid=intent.getStringExtra("catid");
		backbtn=(ImageView) findViewById(R.id.fqindexback);
		backbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		cname=(TextView) findViewById(R.id.zhuanticname);
		cname.setText(catname);
		Fragment news_list_fragment=new News_List();
		Bundle b = new Bundle();
		b.putString("catid", catid);
		b.putString("cname", catname);
		b.putString("model", "news");
		b.putString("qianglou", "0");
		// Arguments must be set before the fragment is added, or the framework rejects them.
		news_list_fragment.setArguments(b);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.zhuanti_main, news_list_fragment);
		transaction.commit();
		// commit runs asynchronously, so the visibility hint is set while the fragment may not be
		// attached yet.
		news_list_fragment.setUserVisibleHint(true);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Baidu stats page tracking, paired with onPause.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
