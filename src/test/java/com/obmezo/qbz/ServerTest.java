package com.obmezo.qbz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the tests: a fresh stub server for each test, with the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start();
		MyConstants.Config.baseurl = server.baseUrl();
		MyConstants.Config.wxapi = server.baseUrl();
		MyConstants.Config.mymessage = MyConstants.Config.mypltome = MyConstants.Config.myat = 0;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (background HTTP answers arrive there). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores a login as the login screens do. */
	protected static void login(String uid, String name) {
		app().getSharedPreferences("userinfo", 0).edit().putString("uid", uid).putString("username", name).commit();
	}
}
