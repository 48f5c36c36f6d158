/*
 * Tests parsing, printing and comparing of FlexlmDate and FlexlmVersion, including the LM_BADDATE
 * and version minor codes for each malformed form.
 */
package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DateVersionTest implements FlexlmConstants {
	@Test
	void datesParseCompareAndPrint() throws Exception {
		FlexlmDate d = new FlexlmDate("15-MAR-2005");
		// Months are printed in lower case.
		assertEquals("15-mar-2005", d.toString());
		assertEquals(d.toString(), new FlexlmDate(53839).toString());
		// A two-digit year 99 is read as 1999.
		assertEquals(1999, new FlexlmDate("5-jun-99").getYear());
		assertTrue(d.isPast());
		assertFalse(d.isFuture());
		assertTrue(new FlexlmDate("1-jan-2999").isFuture());
		assertTrue(new FlexlmDate("1-jan-2999").daysUntilExpiration() > 300000);
		assertTrue(new FlexlmDate("16-mar-2005").after(d));
		assertEquals(d, new FlexlmDate("15-mar-2005"));
		// Each spelling means no expiry: neither past nor future, LM_FOREVER days left, printed as
		// "1-jan-0", and equal to the others.
		for (String permanent : new String[] { "permanent", "PERMANENT", "1-jan-0" }) {
			FlexlmDate p = new FlexlmDate(permanent);
			assertFalse(p.isPast() || p.isFuture());
			assertEquals(LM_FOREVER, p.daysUntilExpiration());
			assertEquals("1-jan-0", p.toZeroYearString());
			assertEquals(new FlexlmDate("permanent"), p);
		}
		assertNotEquals(new FlexlmDate("permanent"), d);
	}

	@Test
	void badDatesAreRefusedWithTheirCodes() {
		// Pairs each input with its minor code: missing year, non-numeric day, day 0, unknown
		// month, 30 February, non-numeric year.
		Object[][] cases = { { "15-mar", 4011 }, { "x-mar-2005", 4012 }, { "0-mar-2005", 4013 },
				{ "1-foo-2005", 4014 }, { "30-feb-2005", 4015 }, { "1-mar-20x5", 4016 } };
		for (Object[] c : cases) {
			FlexlmException e = assertThrows(FlexlmException.class, () -> new FlexlmDate((String) c[0]));
			assertEquals(LM_BADDATE, e.getMajor());
			assertEquals(c[1], e.getMinor(), (String) c[0]);
		}
	}

	@Test
	void versionsCompareByWholeThenFraction() throws Exception {
		// Fractions compare as decimals, so "2.5" equals "2.50" and "2.9", which is .90, is above
		// "2.10".
		assertEquals(0, new FlexlmVersion("2.5").compareTo(new FlexlmVersion("2.50")));
		assertTrue(new FlexlmVersion("2.9").compareTo(new FlexlmVersion("2.10")) > 0);
		assertTrue(new FlexlmVersion("10").compareTo(new FlexlmVersion("9.99")) > 0);
		assertTrue(new FlexlmVersion("1.0").compareTo(new FlexlmVersion("1.01")) < 0);
		// ANYVER compares equal to any version.
		assertEquals(0, new FlexlmVersion("ANYVER").compareTo(new FlexlmVersion("7.3")));
		// The fraction is scaled to four digits: .50 gives 5000, .05 gives 500, and no fraction
		// gives 0.
		assertEquals(5000, new FlexlmVersion("2.50").getCryptFraction());
		assertEquals(500, new FlexlmVersion("2.05").getCryptFraction());
		assertEquals(0, new FlexlmVersion("3").getCryptFraction());
		assertEquals("2.50", new FlexlmVersion("2.50").toString());
		// A bad whole part gives 4046 and a bad fraction 4047.
		assertEquals(4046, assertThrows(FlexlmException.class, () -> new FlexlmVersion("x.1")).getMinor());
		assertEquals(4047, assertThrows(FlexlmException.class, () -> new FlexlmVersion("1.x")).getMinor());
	}
}
