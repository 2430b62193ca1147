package com.obmezo.qbz.activitys;

import android.content.Intent;

import com.obmezo.qbz.MyConstants;

/**
 * 论坛帖子内容页：与新闻内容页相同，页面地址取 url，无 url 时由 catid 和 id 拼出；
 * 只有知道 id 时才有收藏和评论（atype 为 bbs）。
 */
public class HdContentActivity extends NewsContentActivity {

	@Override
	protected void readextras() {
		Intent intent = getIntent();
		newsid = intent.getStringExtra("id");
		catid = intent.getStringExtra("catid");
		newstitle = intent.getStringExtra("title");
		newsthumb = intent.getStringExtra("thumb");
		atype = "bbs";
		if (newsid != null) {
			showurl = MyConstants.Config.baseurl
					+ "index.php?m=content&c=index&a=show&catid=" + catid
					+ "&id=" + newsid;
		}
		if (intent.getStringExtra("url") != null) {
			showurl = intent.getStringExtra("url");
		} else {
			intent.putExtra("url", showurl);
		}
	}
}
