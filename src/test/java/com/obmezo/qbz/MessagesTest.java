/*
 * Drives the private-message and comments-to-me screens against the stub server ServerTest starts,
 * using UserTest's static helpers to log in, click through activities and read rows. Each test
 * waits with waitFor until background answers reach the adapters, then checks both the rows and
 * server.store. Failures come from pointing MyConstants.Config.baseurl at a "down/" path, which is
 * restored before the retry.
 */
package com.obmezo.qbz;

import static com.obmezo.qbz.UserTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmezo.qbz.activitys.*;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class MessagesTest extends ServerTest {

	/**
	 * True when the TextView has a left compound drawable (index 0); the tests read that icon as a
	 * row's unread marker.
	 */
	static boolean marked(View row, int id) {
		return ((TextView) row.findViewById(id)).getCompoundDrawables()[0] != null;
	}

	@Test
	public void conversationsMarkedReadOnOpenAndMessageSent() {
		UserShowActivity show = userShow();
		MySixinActivity list = open(MySixinActivity.class, click(show, show.findViewById(R.id.usershowmysixin)));
		ListView lv = list.findViewById(R.id.listview);
		waitFor(() -> count(lv) == 2);
		assertEquals("李四", text(row(lv, 0), R.id.wtuid));
		// The first conversation is unread until clicked, and the click clears the marker in the
		// list before the chat is built.
		assertTrue(marked(row(lv, 0), R.id.txt));
		Intent i = click(list, row(lv, 0));
		assertFalse(marked(row(lv, 0), R.id.txt));
		assertEquals("3", i.getStringExtra("uid"));

		SixinActivity chat = open(SixinActivity.class, i);
		ListView msgs = chat.findViewById(R.id.listview);
		// Opening the chat must also set the third stored message's status to "0", the read state
		// the message helper below uses.
		waitFor(() -> count(msgs) == 1 && server.store.messages.get(2).status.equals("0"));
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("收到");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> count(msgs) == 2);
		// The reply is stored as the fourth message, and its text is kept in backslash-u escaped
		// form, so the check compares that spelling.
		assertEquals(4, server.store.messages.size());
		assertEquals("\\u6536\\u5230", server.store.messages.get(3).content);
		assertEquals("3", server.store.messages.get(3).send_to_uid);
		assertEquals("1", server.store.messages.get(3).send_from_uid);
	}

	@Test
	public void commentsToMeMarkedReadOnServerAndOpen() {
		// A nonzero unread count gives the screen something to reset; the wait below shows it drop
		// to 0 after loading.
		MyConstants.Config.mypltome = 2;
		UserShowActivity show = userShow();
		PltomeActivity pl = open(PltomeActivity.class, click(show, show.findViewById(R.id.usershowpltome)));
		ListView lv = pl.findViewById(R.id.zhutielistview);
		waitFor(() -> count(lv) == 2 && MyConstants.Config.mypltome == 0);
		assertEquals("1", server.store.comment("2").readed);
		assertEquals("1", server.store.comment("5").readed);
		assertTrue(marked(row(lv, 0), R.id.unameinpl));
		// The first row is a forum post and opens the thread with "id"; the second is news and
		// opens the article with "newsid".
		Intent bbs = click(pl, row(lv, 0));
		assertEquals(HdContentActivity.class.getName(), bbs.getComponent().getClassName());
		assertEquals("1028", bbs.getStringExtra("id"));
		Intent news = click(pl, row(lv, 1));
		assertEquals(NewsContentActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("201", news.getStringExtra("newsid"));
	}

	/** A message from one user to another, read. */
	private void message(String from, String to, String content) {
		Store.Message m = new Store.Message();
		// Ids come from the store's counter, so added messages never share one; status "0" keeps
		// them read.
		m.messageid = "" + server.store.nextMessageId.getAndIncrement();
		m.send_from_uid = from; m.send_from_id = "读者" + from; m.send_to_uid = to; m.send_to_id = "读者" + to;
		m.content = content; m.message_time = "2024-05-05 08:00"; m.status = "0";
		server.store.messages.add(m);
	}

	@Test
	public void conversationsRefreshFullPageAndLoadMoreAfterFailure() {
		UserShowActivity show = userShow();
		MySixinActivity list = open(MySixinActivity.class, click(show, show.findViewById(R.id.usershowmysixin)));
		ListView lv = list.findViewById(R.id.listview);
		waitFor(() -> count(lv) == 2);
		// 43 more people write: a refresh brings a full page and turns load-more back on
		for (int n = 100; n < 143; n++) message("" + n, "1", "你好");
		list.onRefresh();
		// 2 seeded conversations plus 43 new make 45, so the refresh fills a page of 20 with more
		// left.
		waitFor(() -> count(lv) == 20);
		// a load-more that fails (no such path, as with the network down) stops; the retry brings page 2
		MyConstants.Config.baseurl = server.baseUrl() + "down/";
		footer(lv).performClick();
		waitFor(() -> list.getString(R.string.nonetwork).equals(ShadowToast.getTextOfLatestToast()));
		MyConstants.Config.baseurl = server.baseUrl();
		assertEquals(list.getString(R.string.loadmore), footer(lv).getText().toString());
		footer(lv).performClick();
		waitFor(() -> count(lv) == 40);
		// Rows run newest first: sender 142 is row 0, so row 39 is sender 142 - 39 = 103.
		assertEquals("读者103", text(row(lv, 39), R.id.wtuid));
	}

	@Test
	public void olderMessagesAfterFailedPull() {
		for (int n = 0; n < 44; n++) message(n % 2 == 0 ? "3" : "1", n % 2 == 0 ? "1" : "3", "第" + n + "条");
		login("1", "小编");
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger's screen: no row selected
		SixinActivity chat = Robolectric.buildActivity(SixinActivity.class,
				new Intent(app(), SixinActivity.class).putExtra("uid", "3").putExtra("uname", "李四")).setup().get();
		ListView msgs = chat.findViewById(R.id.listview);
		waitFor(() -> count(msgs) == 20);
		msgs.setSelection(0); // up to the oldest shown
		// The pull must start with the oldest shown row at the top.
		waitFor(() -> msgs.getFirstVisiblePosition() == 0);
		// a pull for older messages that fails stops its header; the next pull brings page 2
		MyConstants.Config.baseurl = server.baseUrl() + "down/";
		pull(msgs);
		waitFor(() -> chat.getString(R.string.read_failed).equals(ShadowToast.getTextOfLatestToast()));
		MyConstants.Config.baseurl = server.baseUrl();
		// The failed pull leaves the header idle rather than stuck refreshing.
		assertEquals("下拉刷新", headerHint(msgs));
		pull(msgs);
		waitFor(() -> count(msgs) == 40);
		// Two pages of 20 hold the newest 40 of 44 messages, n = 4 to 43, oldest at the top, so
		// row 0 is n = 4.
		assertEquals("第4条", text(row(msgs, 0), R.id.tv_chatcontent));
	}

	@Test
	public void commentsToMeLoadMoreAfterFailure() {
		for (int n = 0; n < 43; n++) {
			Store.Comment c = new Store.Comment();
			c.id = "" + server.store.nextCommentId.getAndIncrement(); c.commentid = "content_12-201-1"; c.replyid = "1";
			c.userid = "2"; c.username = "张三"; c.title = "独家"; c.newstype = "news"; c.thumb = "";
			c.content = "回复" + n; c.creat_at = "2024-05-05 08:00"; c.zan = "0"; c.replysum = "0"; c.readed = "1";
			server.store.comments.add(c);
		}
		UserShowActivity show = userShow();
		PltomeActivity pl = open(PltomeActivity.class, click(show, show.findViewById(R.id.usershowpltome)));
		ListView lv = pl.findViewById(R.id.zhutielistview);
		waitFor(() -> count(lv) == 20);
		// a load-more that fails stops; the retry brings page 2
		MyConstants.Config.baseurl = server.baseUrl() + "down/";
		footer(lv).performClick();
		waitFor(() -> "网络通讯异常".equals(ShadowToast.getTextOfLatestToast()));
		MyConstants.Config.baseurl = server.baseUrl();
		assertEquals("上拉加载更多", footer(lv).getText().toString());
		footer(lv).performClick();
		waitFor(() -> count(lv) == 40);
		// Newest first, row 0 is n = 42, so row 39 is n = 42 - 39 = 3.
		assertEquals("回复3", text(row(lv, 39), R.id.plcontent));
	}
}
