/*
 * Holds the list and click helpers that MessagesTest imports statically, and tests for the user's
 * bookmarks, user centre, own replies and feedback. The helpers unwrap the list's
 * header-and-footer adapter so row positions count data only, while footer and headerHint read the
 * outer adapter's last and first views. Tests seed the stub server's store, open screens through
 * real clicks, wait for background answers with waitFor, and check both the rows and what the
 * store holds.
 */
package com.obmezo.qbz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obmezo.qbz.activitys.*;
import com.obmezo.qbz.bean.Hd_Pl_Model;
import com.obmezo.qbz.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class UserTest extends ServerTest {

	static ListAdapter rows(ListView lv) {
		// Lists here are wrapped in a HeaderViewListAdapter; the wrapped one holds only data rows,
		// so position 0 is the first row, not the header.
		return lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	static int count(ListView lv) {
		return rows(lv) == null ? 0 : rows(lv).getCount();
	}

	static View row(ListView lv, int pos) {
		// A null convert view makes a fresh row view.
		return rows(lv).getView(pos, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The load-more footer, the list's last view. */
	static TextView footer(ListView lv) {
		// The footer is the last view of the outer adapter, after all rows.
		return (TextView) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	/** The pull-to-refresh header's hint ("下拉刷新" when it is not refreshing). */
	static String headerHint(ListView lv) {
		return text(lv.getAdapter().getView(0, null, lv), R.id.xlistview_header_hint);
	}

	/** A finger pulls the list down past the header's threshold and lets go. */
	static void pull(ListView lv) {
		// The first move sets where the finger starts; the jump to y 400 is the drag, and the up
		// at 400 lets go.
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 400, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 400, 0));
	}

	/** Clicks the view and returns the intent of the activity it started. */
	static Intent click(Activity a, View v) {
		v.performClick();
		// The returned intent is null when the click started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> cls, Intent i) {
		// A click that opened the wrong screen fails here, before the activity is built.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** User centre of the logged-in user 1, opened from the drawer avatar. */
	static UserShowActivity userShow() {
		login("1", "小编");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return open(UserShowActivity.class, click(main, main.findViewById(R.id.cover_user_photo)));
	}

	@Test
	public void bookmarksPageTwoCancelAndStarOnArticle() {
		// 25 bookmarks, newsid 101 to 125, titled by n.
		for (int n = 1; n <= 25; n++) {
			Store.Cell c = new Store.Cell();
			c.userid = "1"; c.newsid = "" + (100 + n); c.catid = "12"; c.catname = "头条";
			c.title = "收藏" + n; c.thumb = ""; c.url = ""; c.atype = "news"; c.wytime = "2024-05-05 08:00";
			server.store.cells.add(c);
		}
		login("1", "小编");
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger's screen: no row selected, the header on top
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent i = click(main, main.findViewById(R.id.mycoll));
		assertEquals(MyCellActivity.class.getName(), i.getComponent().getClassName());
		ActivityController<MyCellActivity> ctl = Robolectric.buildActivity(MyCellActivity.class, i).setup();
		MyCellActivity cells = ctl.get();
		ListView lv = cells.findViewById(R.id.mycell_listview);
		waitFor(() -> count(lv) == 20);
		// a load-more that fails (no such path, as with the network down) stops; the retry brings page 2
		MyConstants.Config.baseurl = server.baseUrl() + "down/";
		footer(lv).performClick();
		waitFor(() -> cells.getString(R.string.errorinfo_newwork).equals(ShadowToast.getTextOfLatestToast()));
		MyConstants.Config.baseurl = server.baseUrl();
		assertEquals(cells.getString(R.string.morefresh), footer(lv).getText().toString());
		footer(lv).performClick();
		waitFor(() -> count(lv) == 25);
		// Newest first, so the last of 25 rows holds bookmark 1.
		assertEquals("收藏1", text(row(lv, 24), R.id.updown_title));

		// a row view made for position 1 and reused for position 0 acts on position 0
		rows(lv).getView(0, row(lv, 1), lv).findViewById(R.id.cell_del_bt).performClick();
		waitFor(() -> count(lv) == 24);
		assertEquals(24, server.store.cells.size());
		// The delete removed bookmark 25, the row for position 0, though the view was made for
		// position 1.
		assertEquals("收藏24", text(row(lv, 0), R.id.updown_title));

		ctl.pause();
		// The list is paused so it resumes after the article; its reused row 0 now opens newsid
		// 124.
		NewsContentActivity news = open(NewsContentActivity.class, click(cells, rows(lv).getView(0, row(lv, 1), lv)));
		assertEquals("124", news.getIntent().getStringExtra("newsid"));
		ImageView star = news.findViewById(R.id.articl_cell);
		// A filled star means the article is bookmarked.
		waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == android.R.drawable.btn_star_big_on);
		star.performClick();
		// Clearing the star records the cancelled newsid in a shared config field, which the
		// resumed list reads.
		waitFor(() -> "124".equals(MyConstants.Config.cancelcellnewsid));
		assertEquals(23, server.store.cells.size());
		ctl.resume();
		// The resumed list drops that row at once, leaving 23 headed by bookmark 23.
		assertEquals(23, count(lv));
		assertEquals("收藏23", text(row(lv, 0), R.id.updown_title));

		// a refresh with a full page turns load-more back on; a short one stops the header too
		pull(lv);
		// A refresh gives a full page of 20 of the 23, so load-more works again and brings the
		// last 3.
		waitFor(() -> count(lv) == 20);
		footer(lv).performClick();
		waitFor(() -> count(lv) == 23);
		// Only newsid 101 to 105 remain, five bookmarks, a short page.
		server.store.cells.removeIf(c -> Integer.parseInt(c.newsid) > 105);
		pull(lv);
		waitFor(() -> count(lv) == 5);
		assertEquals("下拉刷新", headerHint(lv));
	}

	@Test
	public void userCentreOpensMyScreensWithUnreadCounts() {
		// Two unread messages show "2" on the messages badge; the comments count is 0 from
		// ServerTest, so its badge is hidden.
		MyConstants.Config.mymessage = 2;
		UserShowActivity show = userShow();
		assertEquals(View.VISIBLE, show.findViewById(R.id.usershowmysixinsum).getVisibility());
		assertEquals("2", text(show.getWindow().getDecorView(), R.id.usershowmysixinsum));
		assertEquals(View.GONE, show.findViewById(R.id.usershowpltomesum).getVisibility());
		Intent posts = click(show, show.findViewById(R.id.usershowmyposts));
		assertEquals(MyPostsActivity.class.getName(), posts.getComponent().getClassName());
		assertEquals("1", posts.getStringExtra("uid"));
		Intent sixin = click(show, show.findViewById(R.id.usershowmysixin));
		assertEquals(MySixinActivity.class.getName(), sixin.getComponent().getClassName());
		assertEquals("1", sixin.getStringExtra("uid"));
		Intent pl = click(show, show.findViewById(R.id.usershowpltome));
		assertEquals(PltomeActivity.class.getName(), pl.getComponent().getClassName());
		assertEquals("1", pl.getStringExtra("uid"));
	}

	@Test
	public void myRepliesAllPagesLikeOnceOpenAndReply() {
		// 25 comments by user 1 on item 201, with ids from the store's counter.
		for (int n = 1; n <= 25; n++) {
			Store.Comment c = new Store.Comment();
			c.id = "" + server.store.nextCommentId.getAndIncrement(); c.commentid = "content_12-201-1";
			c.userid = "1"; c.username = "小编"; c.title = "独家"; c.newstype = "news"; c.thumb = "";
			c.content = "评论" + n; c.creat_at = "2024-05-05 08:00"; c.zan = "0"; c.replysum = "0"; c.replyid = "0"; c.readed = "1";
			server.store.comments.add(c);
		}
		UserShowActivity show = userShow();
		MyPostsActivity posts = open(MyPostsActivity.class, click(show, show.findViewById(R.id.usershowmyposts)));
		ListView lv = posts.findViewById(R.id.postlistview);
		waitFor(() -> count(lv) == 20);
		MyConstants.Config.baseurl = server.baseUrl() + "down/";
		footer(lv).performClick();
		waitFor(() -> posts.getString(R.string.hdpl_str).equals(ShadowToast.getTextOfLatestToast()));
		MyConstants.Config.baseurl = server.baseUrl();
		assertEquals(posts.getString(R.string.lvdown), footer(lv).getText().toString());
		footer(lv).performClick();
		// The 25 added plus two earlier posts by user 1 in the seed make 27.
		waitFor(() -> count(lv) == 27);

		View r = row(lv, 0);
		// The newest comment, in row 0, has id "30".
		Store.Comment top = server.store.comment("30");
		r.findViewById(R.id.content_tv_zan).performClick();
		waitFor(() -> text(r, R.id.content_tv_zan).equals("1"));
		assertEquals("1", top.zan);
		// A second like click; the end of the test shows the count still at 1.
		r.findViewById(R.id.content_tv_zan).performClick();

		Intent item = click(posts, r.findViewById(R.id.newscontentlayout));
		assertEquals(NewsContentActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("201", item.getStringExtra("newsid"));
		// Row 25 is a seeded forum post, so it opens the thread screen with its "id".
		Intent bbs = click(posts, row(lv, 25).findViewById(R.id.newscontentlayout));
		assertEquals(HdContentActivity.class.getName(), bbs.getComponent().getClassName());
		assertEquals("1028", bbs.getStringExtra("id"));

		Intent hui = click(posts, r.findViewById(R.id.content_tv_writepl));
		assertEquals("30", ((Hd_Pl_Model) hui.getSerializableExtra("hpm")).getId());
		UserHuiTieActivity ht = open(UserHuiTieActivity.class, hui);
		((EditText) ht.findViewById(R.id.huitie_edit)).setText("同意");
		ht.findViewById(R.id.huitie_send).performClick();
		waitFor(ht::isFinishing);
		Store.Comment reply = server.store.comments.get(server.store.comments.size() - 1);
		assertEquals("30", reply.replyid);
		// The stored reply is escaped, so it is decoded before checking the quote of the replied
		// comment and the typed text.
		assertEquals("[quote]评论25[/quote]同意", Util.unicodeToUtf8(reply.content));
		assertEquals("1", top.zan);
	}

	@Test
	public void feedbackPostsAndEmptyRefused() {
		AppSetActivity set = Robolectric.buildActivity(AppSetActivity.class).setup().get();
		YjfkActivity fk = open(YjfkActivity.class, click(set, set.findViewById(R.id.appsetyjfk)));
		fk.findViewById(R.id.msg_send).performClick();
		// An empty form only shows a toast; nothing is posted, as the empty store below confirms.
		assertEquals(fk.getString(R.string.fqpinglunnull), ShadowToast.getTextOfLatestToast());
		((EditText) fk.findViewById(R.id.lianxifangshi)).setText("13800000009");
		((EditText) fk.findViewById(R.id.fkcontent)).setText("字太小");
		assertTrue(server.store.feedback.isEmpty());
		fk.findViewById(R.id.msg_send).performClick();
		// A sent form closes the screen once the post is answered.
		waitFor(fk::isFinishing);
		assertEquals("13800000009", server.store.feedback.get(0).phone);
		assertEquals("字太小", server.store.feedback.get(0).content);
		assertEquals(fk.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
	}
}
