/*
 * Tests the news channel list fragment by hosting it in a bare FragmentActivity with channel
 * arguments and reading its ListView. Helpers turn a seeded item id into an adapter position,
 * render rows through the adapter and tap rows to capture the intent the host started. The tests
 * cover row layouts and the carousel, routing by item type, refresh and paging, rows restored from
 * the cache, the 120-second refetch rule, the outside-link screen and topic lists. Each open
 * replaces host and fragment, so helpers act on the last list opened.
 */
package com.obmezo.qbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmezo.qbz.activitys.HdContentActivity;
import com.obmezo.qbz.activitys.NewsContentActivity;
import com.obmezo.qbz.activitys.OuturlActivity;
import com.obmezo.qbz.activitys.TujiActivity;
import com.obmezo.qbz.activitys.ZhuanTiActivity;
import com.obmezo.qbz.fragments.News_List;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class NewsListTest extends ServerTest {
	/**
	 * Replaced by each open; tap reads started activities from its shadow.
	 */
	private FragmentActivity host;
	private News_List fragment;

	private ListView open(String catid) {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		fragment = new News_List();
		Bundle b = new Bundle();
		b.putString("catid", catid);
		b.putString("cname", "头条");
		b.putString("model", "news");
		b.putString("qianglou", "0");
		fragment.setArguments(b);
		// commitNow attaches the fragment at once, so getView below is not null; the visible hint
		// then acts as a pager showing the tab.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		fragment.setUserVisibleHint(true);
		return (ListView) fragment.getView().findViewById(R.id.tab1_list_view);
	}

	private static int rows(ListView list) {
		// Header and footer views are left out; with no adapter yet nothing has loaded, so the
		// count is 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Position of seed item id in channel 12 (newest first: 206, 205, ... 201, 125, ...). */
	private static int at(ListView list, int id) {
		// Channel 12 is newest first, so with h headers id 206 sits at h and id 201 at h + 5.
		return list.getHeaderViewsCount() + 206 - id;
	}

	private static View row(ListView list, int id) {
		return list.getAdapter().getView(at(list, id), null, list);
	}

	private Intent tap(ListView list, int id) {
		int pos = at(list, id);
		// A click with a null view still reaches the list's item listener; the started intent is
		// taken from the host.
		list.performItemClick(null, pos, list.getAdapter().getItemId(pos));
		return shadowOf(host).getNextStartedActivity();
	}

	private static String title(ListView list, int id) {
		return ((TextView) row(list, id).findViewById(R.id.title)).getText().toString();
	}

	@Test // rows, carousel entry and topic badge
	public void channelShowsCarouselRowTypesAndTopicBadge() {
		ListView list = open("12");
		waitFor(() -> rows(list) == 20);
		// The carousel's ViewPager is the first child of the first child of the topview container.
		ViewPager carousel = (ViewPager) ((ViewGroup) ((ViewGroup) fragment.getView().findViewById(R.id.icv_topview)).getChildAt(0)).getChildAt(0);
		assertEquals(5, carousel.getAdapter().getCount());
		carousel.getChildAt(0).performClick();
		assertEquals(server.baseUrl() + "wailian/gov.html", shadowOf(host).getNextStartedActivity().getStringExtra("url"));
		// Item 201 is a plain row with an image, 202 a gallery row showing its image strip
		// instead, and 203 an image-only row with its title hidden.
		assertEquals(View.VISIBLE, row(list, 201).findViewById(R.id.newsimg).getVisibility());
		assertEquals(View.VISIBLE, row(list, 202).findViewById(R.id.newsimagelayout).getVisibility());
		assertEquals(View.GONE, row(list, 202).findViewById(R.id.newsimg).getVisibility());
		assertEquals(View.VISIBLE, row(list, 203).findViewById(R.id.news_imgtg).getVisibility());
		assertEquals(View.GONE, row(list, 203).findViewById(R.id.title).getVisibility());
		View badge = fragment.getView().findViewById(R.id.ztimg);
		// The topic badge appears after a later answer, so it is awaited rather than checked at
		// once.
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		badge.performClick();
		Intent zt = shadowOf(host).getNextStartedActivity();
		assertEquals(ZhuanTiActivity.class.getName(), zt.getComponent().getClassName());
		assertEquals("30", zt.getStringExtra("catid"));
	}

	@Test // row routing by norb/opentype
	public void rowRoutingByNorbOpentype() {
		ListView list = open("12");
		waitFor(() -> rows(list) == 20);
		Object[][] cases = { { 201, NewsContentActivity.class }, { 202, TujiActivity.class }, { 204, HdContentActivity.class },
				{ 205, ZhuanTiActivity.class }, { 206, OuturlActivity.class } };
		for (Object[] c : cases)
			assertEquals("row " + c[0], ((Class<?>) c[1]).getName(), tap(list, (Integer) c[0]).getComponent().getClassName());
	}

	@Test // pull refresh reloads, load more appends page 2 (carousel still opens), an empty answer ends it
	public void pullRefreshReloadsAndLoadMoreAppendsPage2() {
		ListView list = open("12");
		waitFor(() -> rows(list) == 20);
		server.store.item("201").title = "刷新后的标题";
		fragment.onRefresh();
		waitFor(() -> title(list, 201).equals("刷新后的标题"));
		// The last adapter view is the load-more footer.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// Page 2 adds 11 rows to the 20, for 31; the last one, index 30, is checked next.
		waitFor(() -> rows(list) == 31);
		assertEquals("头条新闻第1条", ((TextView) list.getAdapter().getView(list.getHeaderViewsCount() + 30, null, list).findViewById(R.id.title)).getText().toString());
		ViewPager carousel = (ViewPager) ((ViewGroup) ((ViewGroup) fragment.getView().findViewById(R.id.icv_topview)).getChildAt(0)).getChildAt(0);
		carousel.getChildAt(0).performClick();
		assertEquals(server.baseUrl() + "wailian/gov.html", shadowOf(host).getNextStartedActivity().getStringExtra("url"));
		server.store.channel("12").ftype = "bbs"; // the next page answers [] (no forum posts in 12)
		TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		// The empty page changes the footer to its nothing-more text and adds no rows.
		waitFor(() -> app().getString(R.string.loadmore_none).equals(footer.getText().toString()));
		assertEquals(31, rows(list));
	}

	@Test // rows come back from the SQLite cache on a new start; an answer with no rows ends loading
	public void rowsComeBackFromCacheOnNewStart() {
		waitFor(() -> rows(open("12")) == 20);
		// Nothing is expected to listen on port 1, so every fetch from here fails.
		MyConstants.Config.baseurl = "http://127.0.0.1:1/";
		ListView list = open("12");
		// Twenty rows are there before any wait, so they come from the cache filled by the first
		// open.
		assertEquals(20, rows(list));
		waitFor(() -> "网络通讯异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(20, rows(list));
		MyConstants.Config.baseurl = server.baseUrl();
		server.store.items.removeIf(it -> it.catid.equals("12"));
		ListView emptied = open("12");
		waitFor(() -> rows(emptied) == 0);
		// An answer with no rows still hides the loading view.
		assertEquals(View.GONE, fragment.getView().findViewById(R.id.tab1_home_loading).getVisibility());
	}

	@Test // within 120 s a return to the tab does not refetch, after it does
	@Config(instrumentedPackages = "com.obmezo.qbz.fragments")
	public void refetchOnlyAfter120Seconds() {
		// The instrumented fragments package reads Robolectric's clock, which starts at wall time
		// and is advanced by idleFor below.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ListView list = open("12");
		waitFor(() -> rows(list) == 20);
		server.store.item("201").title = "新标题";
		View loading = fragment.getView().findViewById(R.id.tab1_home_loading);
		fragment.setUserVisibleHint(false);
		// Hidden for 100 s, under 120, so showing the tab again does not start loading.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		fragment.setUserVisibleHint(true);
		assertEquals(View.GONE, loading.getVisibility());
		fragment.setUserVisibleHint(false);
		// 21 more seconds make 121, over 120, so showing the tab reloads and picks up the new
		// title.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		fragment.setUserVisibleHint(true);
		assertEquals(View.VISIBLE, loading.getVisibility());
		waitFor(() -> title(list, 201).equals("新标题"));
	}

	@Test // outside link row loads its URL; text size saved; share to WeChat
	public void wailianRowOpensOuturlWithTextSizeAndShare() {
		ListView list = open("12");
		waitFor(() -> rows(list) == 20);
		// Row 206 is the outside link; its intent builds the activity that loads the URL.
		OuturlActivity out = Robolectric.buildActivity(OuturlActivity.class, tap(list, 206)).setup().get();
		WebView web = (WebView) out.findViewById(R.id.localhtmlwebview);
		assertEquals(server.baseUrl() + "wailian/gov.html", shadowOf(web).getLastLoadedUrl());
		out.findViewById(R.id.webview_textset).performClick();
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.tsradiogroup).getRootView();
		dialog.findViewById(R.id.Large).performClick();
		dialog.findViewById(R.id.tsconfirm).performClick();
		assertEquals("Large", app().getSharedPreferences("appset", 0).getString("textsize", ""));
		// The recorded share requests are a static list, so it is emptied before this share is
		// counted.
		WXAPIFactory.SENT_REQS.clear();
		out.findViewById(R.id.webview_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.weixinlayout).performClick();
		waitFor(() -> WXAPIFactory.SENT_REQS.size() == 1);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT_REQS.get(0);
		assertEquals(server.baseUrl() + "wailian/gov.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// The share carries a thumbnail as non-empty image bytes.
		assertTrue(req.message.thumbData.length > 0);
	}

	@Test // a zhuanti row opens the topic's list
	public void zhuantiRowShowsTopicList() {
		ListView list = open("12");
		waitFor(() -> rows(list) == 20);
		ZhuanTiActivity zt = Robolectric.buildActivity(ZhuanTiActivity.class, tap(list, 205)).setup().get();
		ListView topic = (ListView) zt.findViewById(R.id.tab1_list_view);
		waitFor(() -> rows(topic) == 3);
		// The topic's first row is its third item, so the topic list is newest first too.
		assertEquals("城市新貌专题报道3", ((TextView) topic.getAdapter().getView(topic.getHeaderViewsCount(), null, topic).findViewById(R.id.title)).getText().toString());
	}
}
