package com.telsavio.gridview.library.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parameter and colour rules that local:// URLs and the server's settings rest on. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

	@Test
	public void fetchParamsDecodesValuesAndKeepsLaterEquals() {
		// Traced: name=Daily%20News gives "Daily News"; q=a=b splits at its first '=' into key q
		// and value a=b; flag has no '=', so it is left out.
		HashMap<String, String> params = StringUtils.fetchParams("local://openIssue?name=Daily%20News&q=a=b&flag");
		assertEquals("Daily News", params.get("name"));
		assertEquals("a=b", params.get("q"));
		assertFalse(params.containsKey("flag"));
	}

	@Test
	public void hexColoursAreCheckedByTheAndroidParser() {
		assertTrue(StringUtils.isHexColor("#1565C0"));
		// The same digits without the leading '#' are rejected.
		assertFalse(StringUtils.isHexColor("1565C0"));
	}
}
