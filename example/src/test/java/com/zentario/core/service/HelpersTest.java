/*
 * Checks small helpers: StringUtils equality and formatting, BusiException's text and printed
 * trace, CCLocker's registry by name, the sample trigger's answer for a signed-in user, and a
 * Snappy round trip. The tests are independent of each other. The only shared state is CCLocker's
 * static registry, and the locker test releases its name before it ends.
 */
package com.zentario.core.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.g3cloud.common.UserInfo;
import com.zentario.core.BusiException;
import com.zentario.core.StringUtils;
import com.zentario.core.utils.SnappyUtils;

/**
 * String helpers, business exceptions, named lockers, the sample trigger and Snappy.
 */
public class HelpersTest {

	@Test
	public void stringHelpers() {
		// assertEqual counts null and "" as equal. assertEqualNew does not, but it does count two
		// nulls as equal.
		assertTrue(StringUtils.assertEqual(null, ""));
		assertFalse(StringUtils.assertEqualNew(null, ""));
		assertTrue(StringUtils.assertEqualNew(null, null));
		// A Date and a Timestamp holding the same millisecond (5) are equal to assertEqual, yet
		// the next line shows two equal Integers are not, so this method does not compare boxed
		// numbers by value.
		assertTrue(StringUtils.assertEqual(new Date(5), new java.sql.Timestamp(5)));
		assertFalse(StringUtils.assertEqual(1, 1));
		assertFalse(StringUtils.assertEqual(new Date(5), "5"));
		assertFalse(StringUtils.assertEqualNew(new Date(5), 5L));
		// "a中" is two characters but has length 4 here, so the non-ASCII character weighs more
		// than one.
		assertEquals(4, StringUtils.getLength("a中"));
		// All five of <, >, ", & and ' become entities, and the & in the input is escaped once,
		// not a second time.
		assertEquals("&lt;b title=&quot;a&amp;b&#39;&quot;&gt;", StringUtils.escapeHtml("<b title=\"a&b'\">"));
		assertEquals("Acc", StringUtils.getObjectPrefix("Account"));
	}

	@Test
	public void businessExceptionListsItsArgumentsThenTheRootCause() {
		IllegalStateException cause = new IllegalStateException("disk full");
		String text = new BusiException("save failed", cause).toString();
		// The text is a tab and the message, then blank lines, then a tab and the top frame of the
		// cause, so the cause's frames follow the message directly.
		assertTrue(text, text.startsWith("\tsave failed\n\n\n\t" + cause.getStackTrace()[0]));

		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		new BusiException("save failed", cause).printStackTrace(new PrintStream(printed));
		// The printed trace must still carry the cause's class and message.
		assertTrue(printed.toString().contains("java.lang.IllegalStateException: disk full"));
	}

	@Test
	public void lockersAreSetReadAndReleased() {
		Object lock = new Object();
		// The registry is static, so the name is released at the end to keep it from reaching
		// other tests.
		CCLocker.setLocker(lock, "order-7");
		assertSame(lock, CCLocker.getLockerObject("order-7"));
		CCLocker.releaseLocker("order-7");
		assertNull(CCLocker.getLockerObject("order-7"));
	}

	@Test
	public void sampleTriggerRefusesASignedInUser() {
		Map<String, Object> record = new HashMap<>();
		// With a user, the trigger refuses and its one error message names the user name. With a
		// null user, the same record map instance comes back under "record_new".
		ServiceResult refused = new com.zentario.core.trigger.Test(new UserInfo("1", "ann", "Ann")).doTrigger(null, record);
		assertEquals(Arrays.asList("提示：当前用户是:ann"), refused.getErrorMessages());
		assertSame(record, new com.zentario.core.trigger.Test(null).doTrigger(null, record).get("record_new"));
	}

	@Test
	public void snappyGivesNullForDataItCannotRead() {
		byte[] data = "zentario zentario zentario zentario".getBytes();
		assertArrayEquals(data, SnappyUtils.unCompress(SnappyUtils.compress(data)));
		// Bytes that do not form valid compressed data give null rather than an exception.
		assertNull(SnappyUtils.unCompress(new byte[] { -1, -1, -1, -1, -1, -1 }));
	}
}
