/*
 * Robolectric tests of the Hd_List forum fragment, hosted in a bare FragmentActivity, and of the
 * post-writing and post-page screens, all run against the stub server. openForum adds the fragment
 * with category 20 arguments, marks it visible and waits for a first page of 20 rows. rows() and
 * row(i) read through the list's header/footer wrapper so that positions count posts only. Tests
 * click views inside the rows, follow the intents the host records and then check the votes and
 * posts in the stub Store.
 */
package com.obmezo.qbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obmezo.qbz.activitys.HdContentActivity;
import com.obmezo.qbz.activitys.HdFatieActivity;
import com.obmezo.qbz.activitys.SixinActivity;
import com.obmezo.qbz.activitys.UserLoginActivity;
import com.obmezo.qbz.fragments.Hd_List;
import com.obmezo.qbz.myview.XListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ForumTest extends ServerTest {
	/**
	 * Kept so that tests can pause and resume the host, which makes the fragment act on
	 * MyConstants.Config.hdlistrefresh.
	 */
	private ActivityController<FragmentActivity> hostc;
	private FragmentActivity host;
	private Hd_List frag;
	private XListView list;

	private void openForum() {
		hostc = Robolectric.buildActivity(FragmentActivity.class).setup();
		host = hostc.get();
		frag = new Hd_List();
		Bundle args = new Bundle();
		args.putString("catid", "20");
		args.putString("cname", "吐槽");
		args.putString("model", "bbs");
		args.putString("qianglou", "0");
		frag.setArguments(args);
		// commitNow adds the fragment synchronously, so getView() below already returns its
		// layout.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, frag).commitNow();
		frag.setUserVisibleHint(true);
		list = (XListView) frag.getView().findViewById(R.id.mylist);
		waitFor(() -> rows().getCount() == 20);
	}

	private ListAdapter rows() {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Asks the adapter for a new view with no convertView, so each call reflects the current row
	 * data.
	 */
	private View row(int i) {
		return rows().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	// rows, one ding/cai per post, load more
	@Test
	public void forumListShowsPostsVotesOnceAndLoadsMore() {
		// Post 1028 becomes row 0, and giving it one emoticon makes the row's message hold exactly
		// one ImageSpan.
		server.store.post("1028").content = "好看[em_01]";
		openForum();
		View r0 = row(0);
		assertEquals("张三", text(r0, R.id.todayposts_username));
		assertEquals(1, ((Spanned) ((TextView) r0.findViewById(R.id.todayposts_message)).getText()).getSpans(0, 99, ImageSpan.class).length);
		assertEquals(View.VISIBLE, r0.findViewById(R.id.contentimg).getVisibility());
		assertEquals("2", text(r0, R.id.todayposts_replies));
		View ding = r0.findViewById(R.id.ding);
		ShadowChoreographer.setPaused(true);
		ding.performClick();
		// The first ding on row 0 shows the tv_ding label and sets the count to 1.
		waitFor(() -> r0.findViewById(R.id.tv_ding).getVisibility() == View.VISIBLE);
		assertEquals("1", text(r0, R.id.ding));
		// A second ding and a cai on the same post, then a cai and a ding on row 1 (post 1027).
		// The final checks find only two votes in the store.
		ding.performClick();
		r0.findViewById(R.id.cai).performClick();
		View r1 = row(1);
		r1.findViewById(R.id.cai).performClick();
		waitFor(() -> r1.findViewById(R.id.tv_cai).getVisibility() == View.VISIBLE);
		assertEquals("1", text(r1, R.id.cai));
		r1.findViewById(R.id.cai).performClick();
		r1.findViewById(R.id.ding).performClick();
		// The footer is the last item of the outer adapter. Tapping it loads the next page,
		// growing the list from 20 to 28 rows and changing the footer text to loadmore_success.
		TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		waitFor(() -> rows().getCount() == 28);
		assertEquals(app().getString(R.string.loadmore_success), footer.getText().toString());
		assertTrue(text(row(27), R.id.todayposts_message).startsWith("吐槽第1帖"));
		assertEquals(2, server.store.votes.size());
		assertEquals("1", server.store.post("1028").ding);
		assertEquals("1", server.store.post("1028").cai);
		assertEquals("6", server.store.post("1027").ding);
	}

	// message a poster (login first), share a post to WeChat
	@Test
	public void messagePosterNeedsLoginAndShareSendsToWeChat() {
		openForum();
		// The sx button asks for a login first. After login it opens SixinActivity with uid 2, the
		// poster of row 0.
		row(0).findViewById(R.id.todayposts_sx).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		login("1", "小编");
		row(0).findViewById(R.id.todayposts_sx).performClick();
		Intent sx = shadowOf(host).getNextStartedActivity();
		assertEquals(SixinActivity.class.getName(), sx.getComponent().getClassName());
		assertEquals("2", sx.getStringExtra("uid"));
		WXAPIFactory.SENT_REQS.clear();
		row(0).findViewById(R.id.cmt_item_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.weixinlayout).performClick();
		waitFor(() -> WXAPIFactory.SENT_REQS.size() == 1);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT_REQS.get(0);
		assertNotNull(req.message.thumbData);
		// The shared webpage URL points at the post through catid=20&id=1028.
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.contains("catid=20&id=1028"));
	}

	// pen button, login and empty checks, post heads the refreshed list
	@Test
	public void penButtonWritesPostThatHeadsListAfterRefresh() {
		openForum();
		frag.getView().findViewById(R.id.fatieimg).performClick();
		// The pen button starts HdFatieActivity for a result, so the intent is taken from the
		// for-result record.
		Intent fatie = shadowOf(host).getNextStartedActivityForResult().intent;
		HdFatieActivity a = Robolectric.buildActivity(HdFatieActivity.class, fatie).setup().get();
		EditText edit = (EditText) a.findViewById(R.id.fatie_edit);
		edit.setText("新帖子");
		a.findViewById(R.id.fatie_send).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		login("1", "小编");
		// Content that is only spaces is refused with a toast before anything is sent.
		edit.setText("  ");
		a.findViewById(R.id.fatie_send).performClick();
		assertEquals("帖子内容不能为空", ShadowToast.getTextOfLatestToast());
		edit.setText("新帖子[em_02]");
		a.findViewById(R.id.fatie_send).performClick();
		waitFor(a::isFinishing);
		// A successful post finishes the screen with result code 8, and category 20 grows from 28
		// to 29 posts.
		assertEquals(8, shadowOf(a).getResultCode());
		assertEquals(29, server.store.posts.stream().filter(p -> p.catid.equals("20")).count());
		MyConstants.Config.hdlistrefresh = true; // MainActivity.onActivityResult on answer 8
		// Resuming the host makes the fragment reload and clear hdlistrefresh. The new post then
		// heads the list, with its emoticon shown as U+FFFC.
		hostc.pause().resume();
		waitFor(() -> text(row(0), R.id.todayposts_username).equals("小编"));
		assertFalse(MyConstants.Config.hdlistrefresh);
		assertEquals("新帖子\uFFFC", text(row(0), R.id.todayposts_message));
	}

	// a page made again within two minutes shows its rows once; an empty first page ends loading
	@Test
	public void remadePageShowsRowsOnceAndEmptyAnswerEndsLoading() {
		openForum();
		// Detaching and attaching rebuilds the fragment's view, so the list reference must be
		// fetched again.
		host.getSupportFragmentManager().beginTransaction().detach(frag).commitNow();
		host.getSupportFragmentManager().beginTransaction().attach(frag).commitNow();
		list = (XListView) frag.getView().findViewById(R.id.mylist);
		// The rebuilt view still shows 20 rows, not 40, so the cached page is not added twice.
		assertEquals(20, rows().getCount());
		// Category 20 is emptied before a fresh fragment with the same arguments replaces the old
		// one.
		server.store.posts.removeIf(p -> p.catid.equals("20"));
		Hd_List again = new Hd_List();
		again.setArguments(frag.getArguments());
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, again).commitNow();
		again.setUserVisibleHint(true);
		View loading = again.getView().findViewById(R.id.refreshing);
		// The loading view is shown at once and hidden only after the empty answer has produced
		// the error_net_text toast.
		assertEquals(View.VISIBLE, loading.getVisibility());
		waitFor(() -> app().getString(R.string.error_net_text).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, loading.getVisibility());
	}

	// post page by id (forum row) and by url (bbs news row 204)
	@Test
	public void forumRowAndBbsNewsRowOpenPostPage() {
		openForum();
		// Position 1 of the whole list opens post 1028, the first post row, so one header view
		// sits ahead of the rows.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		Intent i = shadowOf(host).getNextStartedActivity();
		HdContentActivity a = Robolectric.buildActivity(HdContentActivity.class, i).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webview);
		assertEquals(server.baseUrl() + "index.php?m=content&c=index&a=show&catid=20&id=1028", shadowOf(web).getLastLoadedUrl());
		// When opened by id, the post page shows its comments button.
		assertEquals(View.VISIBLE, a.findViewById(R.id.articl_pl).getVisibility());
		// Item 204's stored URL has its "{base}" placeholder filled in. Opening the page by URL
		// loads it unchanged and hides the comments button.
		String url = server.store.item("204").url.replace("{base}", server.baseUrl());
		HdContentActivity b = Robolectric.buildActivity(HdContentActivity.class,
				new Intent(app(), HdContentActivity.class).putExtra("url", url).putExtra("title", "网友热议：地铁新线")).setup().get();
		assertEquals(url, shadowOf((WebView) b.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(View.GONE, b.findViewById(R.id.articl_pl).getVisibility());
	}
}
