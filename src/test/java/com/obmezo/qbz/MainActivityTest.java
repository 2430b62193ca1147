/*
 * Robolectric tests of MainActivity covering its channel tabs, first-run guide, back-key toast,
 * right drawer, channel-editing popup, merging of saved channels with the server list, unread
 * badges and update download. start builds the activity and waits until the channel answer has
 * produced tabs. idle moves the main looper's clock forward so that delayed work runs. Channel
 * choices live as JSON text under "catstr" in "userinfo", and tests check that text directly.
 */
package com.obmezo.qbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MainActivityTest extends ServerTest {

	private static MainActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> tabs(main).getChildCount() > 0);
		return main;
	}

	private static RadioGroup tabs(MainActivity main) {
		return (RadioGroup) main.findViewById(R.id.rg_nav_content);
	}

	private static String tabNames(MainActivity main) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < tabs(main).getChildCount(); i++) b.append(((RadioButton) tabs(main).getChildAt(i)).getText()).append(' ');
		return b.toString().trim();
	}

	/**
	 * Counts the window-level views that are ImageViews; the first-run guide shows as one such
	 * window.
	 */
	private static long guideWindows() {
		return WindowManagerGlobal.getInstance().getWindowViews().stream().filter(v -> v instanceof ImageView).count();
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	// tabs, guide once, back toast, right drawer (one drawn frame lets it settle: legacy graphics draws none).
	@Test
	public void startShowsTabsGuideOnceExitToastAndDrawer() {
		MainActivity main = start();
		assertEquals("头条 本地 吐槽 抢楼", tabNames(main));
		assertEquals(1, guideWindows());
		// The first start stores 0 under firstopenmain in "appset", so the second start adds no
		// guide window.
		assertEquals(0, app().getSharedPreferences("appset", 0).getInt("firstopenmain", 1));
		start();
		assertEquals(1, guideWindows());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A single back press shows the exitstr toast.
		assertEquals(main.getString(R.string.exitstr), ShadowToast.getTextOfLatestToast());
		idle(3);
		main.getActionBar().getCustomView().findViewById(R.id.right_bbs_btn).performClick();
		idle(1);
		View decor = main.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		idle(1);
		assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));
	}

	// the popup moves channels both ways (not the first), closing saves catstr and rebuilds tabs.
	@Test
	public void editChannelsMovesSavesAndRebuildsTabs() {
		MainActivity main = start();
		main.findViewById(R.id.iv_nav_right).performClick();
		// The channel editor is a PopupWindow, so it is looked up from the application shadow, not
		// from the activity.
		PopupWindow popup = shadowOf((android.app.Application) app()).getLatestPopupWindow();
		idle(1);
		GridView mine = (GridView) popup.getContentView().findViewById(R.id.userGridView);
		GridView other = (GridView) popup.getContentView().findViewById(R.id.otherGridView);
		// Tapping the first channel of mine changes nothing. Moving mine's item 1 out and other's
		// item 0 in leaves 4 and 2 items.
		tap(mine, 0);
		tap(mine, 1);
		tap(other, 0);
		assertEquals(4, mine.getAdapter().getCount());
		assertEquals(2, other.getAdapter().getCount());
		// Closing the popup saves catstr and rebuilds the tabs. The saved text keeps 12 before 21,
		// adds 14 and drops 13.
		popup.getContentView().findViewById(R.id.iv_title_return).performClick();
		idle(1);
		assertEquals("头条 吐槽 抢楼 娱乐", tabNames(main));
		String saved = app().getSharedPreferences("userinfo", 0).getString("catstr", "");
		assertTrue(saved, saved.indexOf("\"12\"") < saved.indexOf("\"21\"") && saved.contains("\"14\"") && !saved.contains("\"13\""));
	}

	private static void tap(GridView grid, int pos) {
		// Passes the child view at that position, with the position as the id, then idles one
		// second so the move can finish.
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		idle(1);
	}

	// Rule: a saved catstr keeps its order, drops catids the server lost, takes the server's names; a tab of two selects.
	@Test
	public void savedChannelsMergeWithServerList() {
		// The saved order is 21, 99, 12. The server still lists 12 but under a new name, and it no
		// longer lists 99.
		app().getSharedPreferences("userinfo", 0).edit().putString("catstr",
				"[" + saved("21", "旧") + "," + saved("99", "没了") + "," + saved("12", "旧头条") + "]").commit();
		server.store.channel("12").cname = "要闻";
		MainActivity main = start();
		assertEquals("抢楼 要闻", tabNames(main));
		assertFalse(app().getSharedPreferences("userinfo", 0).getString("catstr", "").contains("\"99\""));
		tabs(main).getChildAt(1).performClick(); // two tabs: selecting one has no third tab to scroll by
		assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.vPager)).getCurrentItem());
	}

	private static String saved(String catid, String cname) {
		// Builds one saved-channel JSON object for the "news" model, marked selected.
		return "{\"catid\":\"" + catid + "\",\"cname\":\"" + cname + "\",\"model\":\"news\",\"qianglou\":\"0\",\"select\":\"1\"}";
	}

	// the polled unread sum shows on both badges; zero hides them.
	@Test
	public void unreadBadgesShowSumAndHideAtZero() {
		// Logging in first makes MainActivity start GetDataService, which the test then creates by
		// hand from the recorded intent.
		login("1", "小编");
		MainActivity main = start();
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(GetDataService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(GetDataService.class, service).create();
		// Both badges are the second child of their target's parent.
		View avatar = badge(main.findViewById(R.id.cover_user_photo));
		View bar = badge(main.getActionBar().getCustomView().findViewById(R.id.rbtnlay));
		waitFor(() -> avatar.getVisibility() == View.VISIBLE);
		// The two badges show the same total unread count, 4.
		assertEquals("4", ((android.widget.TextView) avatar).getText().toString());
		assertEquals("4", ((android.widget.TextView) bar).getText().toString());
		// Marks every message and comment as read, then idles 30 seconds so the next poll runs and
		// hides both badges.
		for (stubserver.Store.Message m : server.store.messages) m.status = "0";
		for (stubserver.Store.Comment c : server.store.comments) c.readed = "1";
		idle(30);
		waitFor(() -> avatar.getVisibility() == View.GONE && bar.getVisibility() == View.GONE);
	}

	private static View badge(View target) {
		return ((ViewGroup) target.getParent()).getChildAt(1);
	}

	// no dialog at the same vercode; a higher one offers the update, which downloads and starts the installer.
	@Test
	public void newerVersionDownloadsAndStartsInstaller() throws Exception {
		start();
		// The short sleep and one idle give the version answer time to arrive, so a missing dialog
		// means the version codes matched.
		Thread.sleep(300);
		idle(1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Raising the server's vercode to 2 makes the next MainActivity offer the update.
		server.store.vercode = "2";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running queued main-thread work makes the download's ProgressDialog the newest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !pd.isShowing());
		// Once the dialog closes, its max is checked against 64 * 1024 = 65536.
		assertEquals(64 * 1024, pd.getMax());
		Intent install = shadowOf(main).getNextStartedActivity();
		// The finished download starts an ACTION_VIEW intent with the Android package-archive MIME
		// type.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
