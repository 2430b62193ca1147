package com.obmezo.qbz;

import static com.obmezo.qbz.UserTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmezo.qbz.activitys.*;

import org.junit.Test;

public class MessagesTest extends ServerTest {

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
		assertTrue(marked(row(lv, 0), R.id.txt));
		Intent i = click(list, row(lv, 0));
		assertFalse(marked(row(lv, 0), R.id.txt));
		assertEquals("3", i.getStringExtra("uid"));

		SixinActivity chat = open(SixinActivity.class, i);
		ListView msgs = chat.findViewById(R.id.listview);
		waitFor(() -> count(msgs) == 1 && server.store.messages.get(2).status.equals("0"));
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("收到");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> count(msgs) == 2);
		assertEquals(4, server.store.messages.size());
		assertEquals("\\u6536\\u5230", server.store.messages.get(3).content);
		assertEquals("3", server.store.messages.get(3).send_to_uid);
		assertEquals("1", server.store.messages.get(3).send_from_uid);
	}

	@Test
	public void commentsToMeMarkedReadOnServerAndOpen() {
		MyConstants.Config.mypltome = 2;
		UserShowActivity show = userShow();
		PltomeActivity pl = open(PltomeActivity.class, click(show, show.findViewById(R.id.usershowpltome)));
		ListView lv = pl.findViewById(R.id.zhutielistview);
		waitFor(() -> count(lv) == 2 && MyConstants.Config.mypltome == 0);
		assertEquals("1", server.store.comment("2").readed);
		assertEquals("1", server.store.comment("5").readed);
		assertTrue(marked(row(lv, 0), R.id.unameinpl));
		Intent bbs = click(pl, row(lv, 0));
		assertEquals(HdContentActivity.class.getName(), bbs.getComponent().getClassName());
		assertEquals("1028", bbs.getStringExtra("id"));
		Intent news = click(pl, row(lv, 1));
		assertEquals(NewsContentActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("201", news.getStringExtra("newsid"));
	}
}
