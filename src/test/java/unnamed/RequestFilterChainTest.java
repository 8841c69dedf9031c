package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A rule text (hex range and field codes, label) filters a pipe record down to the fields it names. */
public class RequestFilterChainTest {

	/**
	 * The record is 37 fields joined by "| ". Field 31 is the label and field 32 the value.
	 */
	private static String record(String label, String value) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 37; i++) {
			s.append(i == 0 ? "" : "| ").append(i == 31 ? label : i == 32 ? value : "f" + i);
		}
		return s.toString();
	}

	private static String repeat(String s, int n) {
		return new String(new char[n]).replace("\0", s);
	}

	@Test
	public void keepsTheNamedFieldsOfRecordsInRangeWithTheLabel() {
		ParsedRule rule = new ParsedRule("0102|ok|1F20|cat|detail");
		rule.parse();
		ResultHolder holder = new ResultHolder();
		assertTrue(RequestFilterChain.match(rule, record(" OK ", "1500"), holder));
		// All 37 fields stay, now joined by "|": 31 + 1 + 4 = 36 separators. Only fields 31 and 32
		// are filled, with their text untrimmed.
		assertEquals(repeat("|", 31) + " OK |1500" + repeat("|", 4), holder.result);

		holder = new ResultHolder();
		assertFalse(RequestFilterChain.match(rule, record(" OK ", "2500"), holder));
		assertFalse(RequestFilterChain.match(rule, record("other", "1500"), holder));
		assertEquals("", holder.result);

		// a code list with an odd digit left over keeps the whole pairs
		rule = new ParsedRule("0102|-|1F2|cat|detail");
		rule.parse();
		// The label "-" lets any label through.
		assertTrue(RequestFilterChain.match(rule, record("other", "1500"), holder));
		assertEquals(repeat("|", 31) + "other" + repeat("|", 5), holder.result);
	}
}
