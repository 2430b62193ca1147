/*
 * Robolectric tests that drive the article, outside-link, gallery and comment screens against the
 * stub server, seeding its Store first and reading it back after each flow. Each screen is built
 * from an intent shaped like a news list row by newsRow. The test then clicks through the views
 * and waits for background answers to reach the UI or the store. Two helpers run the text-size
 * dialog and the share dialog, and tests read what was handed to the WeChat API from
 * WXAPIFactory.SENT_REQS. Static flags in MyConstants.Config carry results between screens and are
 * asserted at the end.
 */
package com.obmezo.qbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obmezo.qbz.activitys.NewsContentActivity;
import com.obmezo.qbz.activitys.OuturlActivity;
import com.obmezo.qbz.activitys.TujiActivity;
import com.obmezo.qbz.activitys.TujiPlActivity;
import com.obmezo.qbz.activitys.UserLoginActivity;
import com.obmezo.qbz.utils.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class ArticleTest extends ServerTest {

	/**
	 * Builds the intent a news row sends: the id plus catid, title, thumb and description copied
	 * from the store item. The thumb's "{base}" placeholder becomes the running server's base URL,
	 * so the screen fetches its picture from the stub.
	 */
	private Intent newsRow(Class<?> cls, String id) {
		Store.Item it = server.store.item(id);
		return new Intent(app(), cls).putExtra("newsid", id).putExtra("catid", it.catid).putExtra("title", it.title)
				.putExtra("thumb", it.thumb.replace("{base}", server.baseUrl())).putExtra("description", it.description);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clears the recorded requests first so that the wait below counts only this share. It then
	 * taps share, picks the WeChat row of the newest dialog, and requires exactly one request that
	 * carries thumbnail bytes.
	 */
	private static void sendToWeChat(View shareButton) {
		WXAPIFactory.SENT_REQS.clear();
		shareButton.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.weixinlayout).performClick();
		waitFor(() -> WXAPIFactory.SENT_REQS.size() == 1);
		assertNotNull(((SendMessageToWX.Req) WXAPIFactory.SENT_REQS.get(0)).message.thumbData);
	}

	/**
	 * Expects the text-size dialog to be open already. Choosing Big and confirming must store
	 * "Big" under "textsize" in "appset", set the web view's zoom to 150 and close the dialog.
	 */
	private static void pickBigTextSize(WebView web) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.Big).performClick();
		d.findViewById(R.id.tsconfirm).performClick();
		assertEquals("Big", app().getSharedPreferences("appset", 0).getString("textsize", ""));
		assertEquals(150, web.getSettings().getTextZoom());
		assertFalse(d.isShowing());
	}

	// page, text size, share, bookmark on/off, comments button
	@Test
	public void articleShowsPageTextSizeShareBookmarkAndComments() {
		NewsContentActivity a = Robolectric.buildActivity(NewsContentActivity.class, newsRow(NewsContentActivity.class, "201")).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webview);
		String url = server.baseUrl() + "index.php?m=content&c=index&a=show&catid=12&id=201";
		// The loaded URL carries catid 12 and id 201, taken from the row's catid and newsid
		// extras.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		a.findViewById(R.id.textsizeset).performClick();
		pickBigTextSize(web);
		// Fires the screen's own WebViewClient page-finished callback with the loaded URL. The
		// share below is then expected to send that same URL as its webpageUrl.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		sendToWeChat(a.findViewById(R.id.share));
		assertEquals(url, ((WXWebpageObject) ((SendMessageToWX.Req) WXAPIFactory.SENT_REQS.get(0)).message.mediaObject).webpageUrl);
		ImageView star = (ImageView) a.findViewById(R.id.articl_cell);
		// With nobody logged in, the first tap on the bookmark star opens UserLoginActivity
		// instead of saving anything.
		star.performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		login("1", "小编");
		// After login the tap saves a bookmark: the star switches to the "on" drawable and the
		// store's first cell is newsid 201.
		star.performClick();
		waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == android.R.drawable.btn_star_big_on);
		assertEquals("201", server.store.cells.get(0).newsid);
		// A third tap removes the bookmark again. MyConstants.Config.cancelcellnewsid then holds
		// 201 and the store has no cells left.
		star.performClick();
		waitFor(() -> "201".equals(MyConstants.Config.cancelcellnewsid));
		assertEquals(0, server.store.cells.size());
		a.findViewById(R.id.articl_pl).performClick();
		// The comments button starts TujiPlActivity and passes the article's newsid.
		Intent pl = shadowOf(a).getNextStartedActivity();
		assertEquals(TujiPlActivity.class.getName(), pl.getComponent().getClassName());
		assertEquals("201", pl.getStringExtra("newsid"));
		// The comment screen is built from the captured intent, so it posts against article 201;
		// success is known only from the toast.
		TujiPlActivity p = Robolectric.buildActivity(TujiPlActivity.class, pl).setup().get();
		((EditText) p.findViewById(R.id.tujipl_edit)).setText("好文");
		p.findViewById(R.id.tujipl_send).performClick();
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(MyConstants.Config.returnpl); // only a gallery's comments count on its return
	}

	// OuturlActivity text size dialog
	@Test
	public void outsideLinkTextSizeDialogConfirms() {
		// The outside-link screen takes just a "url" extra, here a static page on the stub server.
		OuturlActivity o = Robolectric.buildActivity(OuturlActivity.class,
				new Intent(app(), OuturlActivity.class).putExtra("url", server.baseUrl() + "wailian/gov.html")).setup().get();
		o.findViewById(R.id.webview_textset).performClick();
		// This screen's text-size button opens the same dialog, and the zoom is checked on its
		// localhtmlwebview.
		pickBigTextSize((WebView) o.findViewById(R.id.localhtmlwebview));
	}

	// a share picture already at the thumbnail's 100x100 is sent as it is
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real bitmaps: scaling to the same size gives the same one
	public void articleSharesPictureOfThumbnailSize() {
		// Same row as article 201, but the thumb extra is replaced by a picture that is already
		// 100x100.
		NewsContentActivity a = Robolectric.buildActivity(NewsContentActivity.class, newsRow(NewsContentActivity.class, "201")
				.putExtra("thumb", server.baseUrl() + "uploadfile/100x100.jpg")).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		// The helper's thumbData check is the only assertion this test needs.
		sendToWeChat(a.findViewById(R.id.share));
	}

	// back on the share's progress and a second tap while the picture still downloads: both are sent
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: no picture from a file not yet written
	public void outsideLinkSharesTwiceWhilePictureDownloads() {
		OuturlActivity o = Robolectric.buildActivity(OuturlActivity.class,
				new Intent(app(), OuturlActivity.class).putExtra("url", server.baseUrl() + "wailian/gov.html")).setup().get();
		WXAPIFactory.SENT_REQS.clear();
		o.findViewById(R.id.webview_share).performClick();
		Dialog fx = ShadowDialog.getLatestDialog();
		// The first WeChat pick starts the picture download, and a progress dialog becomes the
		// newest dialog.
		fx.findViewById(R.id.weixinlayout).performClick();
		ShadowDialog.getLatestDialog().cancel(); // back on the progress dialog
		// Tapping the first share dialog again while the download may still be running. The wait
		// for two requests shows that neither share was dropped.
		fx.findViewById(R.id.weixinlayout).performClick();
		waitFor(() -> WXAPIFactory.SENT_REQS.size() == 2);
		assertNotNull(((SendMessageToWX.Req) WXAPIFactory.SENT_REQS.get(0)).message.thumbData);
		assertNotNull(((SendMessageToWX.Req) WXAPIFactory.SENT_REQS.get(1)).message.thumbData);
	}

	// pages with n/m and captions, one vote, share cancel and send
	@Test
	public void galleryPagesImagesVotesOnceAndShares() {
		TujiActivity t = Robolectric.buildActivity(TujiActivity.class, newsRow(TujiActivity.class, "202")).setup().get();
		// Gallery 202 holds four pictures. The indicator reads n/4 and the caption follows the
		// current page.
		waitFor(() -> text(t, R.id.indicate).equals("1/4"));
		assertEquals("江边的樱花", text(t, R.id.tv_desc));
		assertEquals("1", text(t, R.id.plcount));
		((ViewPager) t.findViewById(R.id.tujiviewPager)).setCurrentItem(1);
		assertEquals("2/4", text(t, R.id.indicate));
		assertEquals("老街的清晨", text(t, R.id.tv_desc));
		// The ding button's count badge is the second child of its parent and starts at 5.
		View ding = t.findViewById(R.id.imageView2);
		TextView badge = (TextView) ((ViewGroup) ding.getParent()).getChildAt(1);
		assertEquals("5", badge.getText().toString());
		ding.performClick();
		waitFor(() -> badge.getText().toString().equals("6"));
		// A repeated ding, then cai (imageView4), after the first vote. The final checks show that
		// the store kept one vote, with ding 6 and cai 1.
		ding.performClick();
		t.findViewById(R.id.imageView4).performClick();
		// imageView5 opens the share dialog. Cancelling it closes the dialog without sending
		// anything, and the share is then repeated and sent.
		t.findViewById(R.id.imageView5).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.fxcancel).performClick();
		assertFalse(d.isShowing());
		sendToWeChat(t.findViewById(R.id.imageView5));
		assertEquals(1, server.store.votes.size());
		assertEquals("6", server.store.item("202").ding);
		assertEquals("1", server.store.item("202").cai);
	}

	// comments screen: paged list, login, empty, emoticon, gallery count
	@Test
	public void commentsListPageWriteWithEmoticonAndGalleryCountRises() {
		// Adds 20 comments under commentid "content_12-202-1", taking ids from the store's
		// counter. With the one comment already there, the gallery shows 21, and the list shows 20
		// on its first page and 21 after onLoadMore.
		for (int i = 0; i < 20; i++) {
			Store.Comment c = new Store.Comment();
			c.id = String.valueOf(server.store.nextCommentId.getAndIncrement());
			c.commentid = "content_12-202-1";
			c.userid = "3";
			c.username = "李四";
			c.content = "评论" + i;
			c.creat_at = "2024-05-05 09:00";
			server.store.comments.add(c);
		}
		ActivityController<TujiActivity> tc = Robolectric.buildActivity(TujiActivity.class, newsRow(TujiActivity.class, "202")).setup();
		TujiActivity t = tc.get();
		waitFor(() -> text(t, R.id.plcount).equals("21"));
		t.findViewById(R.id.imageView1).performClick();
		TujiPlActivity p = Robolectric.buildActivity(TujiPlActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
		ListView list = (ListView) p.findViewById(R.id.tujipl_listview);
		// Unwraps the header/footer adapter so that counts and positions cover comment rows only.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() == 20);
		p.onLoadMore();
		waitFor(() -> rows.getCount() == 21);
		EditText edit = (EditText) p.findViewById(R.id.tujipl_edit);
		edit.setText("好图");
		p.findViewById(R.id.tujipl_send).performClick();
		// Sending without a login opens UserLoginActivity and posts nothing.
		assertEquals(UserLoginActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		login("2", "张三");
		// Text that is only a space is refused with the empty-content toast.
		edit.setText(" ");
		p.findViewById(R.id.tujipl_send).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		edit.setText("好图");
		// Placing the cursor after both characters makes grid item 0 insert "[em_01]" at the end
		// of the text.
		edit.setSelection(2);
		p.findViewById(R.id.tujipl_embtn).performClick();
		GridView grid = (GridView) p.findViewById(R.id.tujipl_grid);
		grid.performItemClick(null, 0, 0);
		assertEquals("好图[em_01]", edit.getText().toString());
		p.findViewById(R.id.tujipl_send).performClick();
		waitFor(() -> rows.getCount() == 22);
		// The stored comment content is the text after Util.CharToUnicode, not the raw input.
		assertEquals(Util.CharToUnicode("好图[em_01]"), server.store.comments.get(server.store.comments.size() - 1).content);
		View head = rows.getView(0, null, list);
		// In the new first row the emoticon shows as the object replacement character U+FFFC, that
		// is, as one image.
		assertEquals("好图\uFFFC", ((TextView) head.findViewById(R.id.tujipl_item_content)).getText().toString());
		// Pausing and resuming the gallery makes it read the comment count again, which rises from
		// 21 to 22.
		tc.pause().resume();
		assertEquals("22", text(t, R.id.plcount));
	}
}
