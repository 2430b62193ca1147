/*
 * Tests the search screen, opened from the main screen's search button: a key is typed and the
 * search clicked, then result rows are read through the adapter. The tests check the red highlight
 * of the key, paging with a failed load-more and its retry, a later search resetting the footer,
 * and that blank keys and no-hit searches leave the list alone.
 */
package com.obmezo.qbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmezo.qbz.activitys.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends ServerTest {

	private SearchActivity open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.newsserch).performClick();
		// The search screen is built from the intent the main screen's button started, not a fresh
		// one.
		return Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static void search(SearchActivity s, String key) {
		((EditText) s.findViewById(R.id.search_key)).setText(key);
		s.findViewById(R.id.dosearch).performClick();
	}

	private static int rows(ListView list) {
		// Header and footer views are left out; no adapter means no results yet.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static TextView title(ListView list, int i) {
		return (TextView) list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list).findViewById(R.id.search_title);
	}

	@Test // results with the key in red, load more appends page 2
	public void resultsShowKeyInRedAndLoadMore() {
		SearchActivity s = open();
		ListView list = (ListView) s.findViewById(R.id.list_view_postlist);
		search(s, "新闻");
		waitFor(() -> rows(list) == 20);
		Spanned t = (Spanned) title(list, 0).getText();
		ForegroundColorSpan[] red = t.getSpans(0, t.length(), ForegroundColorSpan.class);
		// Exactly one span colours the title, covering just the key, in opaque red 0xffff0000.
		assertEquals(1, red.length);
		assertEquals("新闻", t.subSequence(t.getSpanStart(red[0]), t.getSpanEnd(red[0])).toString());
		assertEquals(0xffff0000, red[0].getForegroundColor());
		// a load-more that fails (no such path, as with the network down) stops; the retry brings page 2
		MyConstants.Config.baseurl = server.baseUrl() + "down/";
		TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		waitFor(() -> s.getString(R.string.string_nodatashow).equals(ShadowToast.getTextOfLatestToast()));
		MyConstants.Config.baseurl = server.baseUrl();
		// After the failed load-more the footer shows its click-to-load text again.
		assertEquals(s.getString(R.string.string_clickloadmore), footer.getText().toString());
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// Page 2 brings the remaining 5 hits, for 25.
		waitFor(() -> rows(list) == 25);
		// a search of fewer than 20 hits, then one of 20 or more: footer back, page 2 again
		search(s, "本地");
		// Twelve hits, under a page of 20; the next search of 20 or more must bring the footer
		// back for page 2.
		waitFor(() -> rows(list) == 12);
		search(s, "新闻");
		waitFor(() -> rows(list) == 20);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor(() -> rows(list) == 25);
	}

	@Test // an empty key sends nothing; no hits leaves the list as it was
	public void emptyKeySendsNothingAndNoHitsKeepList() {
		SearchActivity s = open();
		ListView list = (ListView) s.findViewById(R.id.list_view_postlist);
		search(s, "  ");
		// No dialog opens for a blank key, so no request is sent.
		assertNull(ShadowDialog.getLatestDialog());
		search(s, "新闻");
		waitFor(() -> rows(list) == 20);
		search(s, "没有这个词");
		// One toast tells of no hits while the 20 earlier rows stay, their first title still
		// holding the earlier key.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(20, rows(list));
		assertTrue(title(list, 0).getText().toString().contains("新闻"));
	}
}
