package com.obmezo.qbz.activitys;

import android.content.Intent;

/**
 * 论坛帖子内容页：与新闻内容页相同，页面地址取 url，无 url 时由 catid 和 id 拼出；
 * 只有知道 id 时才有收藏和评论（atype 为 bbs）。
 */
public class HdContentActivity extends NewsContentActivity {

	@Override
	protected void readextras() {
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		intent.putExtra("newsid", intent.getStringExtra("id"));
		atype = "bbs";
		super.readextras();
		if (url != null) {
			showurl = url;
			intent.putExtra("url", url);
		}
	}
}
