/*
 * Runs the app once against a stub server for a person to look at, rather than asserting anything.
 * It is not a ServerTest, so it starts and stops its own server and borrows ServerTest.waitFor to
 * pump the main looper. It waits for the channel tabs, then for the first pager page's list,
 * prints both and renders the window into a PNG.
 */
package com.obmezo.qbz;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start: plays the host's part. Starts the stub server, points the app at it, launches
 * MainActivity, prints the channels and the first rows of the first channel, and saves a
 * screenshot to target/screens/main.png. Run alone: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		// The base and share URLs are set as system properties and in the config fields before
		// MainActivity is built.
		System.setProperty("qbz.baseurl", server.baseUrl());
		System.setProperty("qbz.wxapi", server.baseUrl());
		MyConstants.Config.baseurl = server.baseUrl();
		MyConstants.Config.wxapi = server.baseUrl();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_nav_content);
		// The tabs are only added once the channel answer arrives.
		ServerTest.waitFor(() -> tabs.getChildCount() > 0);
		System.out.println("Server: " + server.baseUrl());
		System.out.print("Channels:");
		for (int i = 0; i < tabs.getChildCount(); i++) {
			System.out.print(" " + ((TextView) tabs.getChildAt(i)).getText());
		}
		System.out.println();
		ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
		ServerTest.waitFor(() -> {
			ListView list = pager.getChildCount() > 0 ? (ListView) pager.getChildAt(0).findViewById(R.id.tab1_list_view) : null;
			// getCount includes any header and footer views, so more than 2 asks for content
			// beyond them.
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 2;
		});
		ListView list = (ListView) pager.getChildAt(0).findViewById(R.id.tab1_list_view);
		for (int i = 0; i < list.getAdapter().getCount() && i < 8; i++) {
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title);
			// Views without a title field, such as a header or footer, are skipped.
			if (title != null) System.out.println("  " + title.getText());
		}
		View decor = main.getWindow().getDecorView();
		// Idling first lets layout finish, so the decor has a size to build the bitmap from.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// With native graphics mode the draw produces real pixels for the PNG.
		decor.draw(new Canvas(bitmap));
		File out = new File("target/screens/main.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Screenshot: " + out.getAbsolutePath());
		server.stop();
	}
}
