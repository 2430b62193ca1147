package com.obmezo.qbz;

import static org.junit.Assert.assertEquals;

import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ServerTest {

	@Test
	public void startShowsServerChannelsAsTabs() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_nav_content);
		waitFor(() -> tabs.getChildCount() == 4);
		assertEquals("头条", ((android.widget.RadioButton) tabs.getChildAt(0)).getText().toString());
		assertEquals("抢楼", ((android.widget.RadioButton) tabs.getChildAt(3)).getText().toString());
	}
}
