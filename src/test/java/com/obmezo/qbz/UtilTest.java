/*
 * Tests that Util turns escape sequences into characters and back, emoticon codes into image tags,
 * and quote tags into grey-font markup.
 */
package com.obmezo.qbz;

import static org.junit.Assert.assertEquals;

import com.obmezo.qbz.utils.Util;

import org.junit.Test;

public class UtilTest {

	@Test
	public void unicodeEscapes() {
		assertEquals("回复 a", Util.unicodeToUtf8("\\u56de\\u590d a"));
		// Escaping and then unescaping must give back the original text.
		assertEquals("回复a", Util.unicodeToUtf8(Util.CharToUnicode("回复a")));
	}

	@Test
	public void emoticonsAndQuote() {
		assertEquals("好<img src=\"" + R.drawable.appicon_01 + "\">", Util.filterEm("好" + Util.emCode(0)));
		assertEquals("<font color=\"#888888\">引</font><br>答", Util.filterquto("[quote]引[/quote]答"));
	}
}
