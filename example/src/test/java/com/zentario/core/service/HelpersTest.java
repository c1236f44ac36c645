package com.zentario.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;

import org.junit.Test;

import com.zentario.core.BusiException;
import com.zentario.core.StringUtils;

/**
 * Jobs 15 to 17: string helpers, business exceptions and named lockers.
 */
public class HelpersTest {

	@Test
	public void stringHelpers() {
		assertTrue(StringUtils.assertEqual(null, ""));
		assertFalse(StringUtils.assertEqualNew(null, ""));
		assertTrue(StringUtils.assertEqualNew(null, null));
		assertTrue(StringUtils.assertEqual(new Date(5), new java.sql.Timestamp(5)));
		assertFalse(StringUtils.assertEqual(1, 1));
		assertEquals(4, StringUtils.getLength("a中"));
		assertEquals("&lt;b>x&lt;/b>", StringUtils.escapeHtml("<b>x</b>"));
		assertEquals("Acc", StringUtils.getObjectPrefix("Account"));
	}

	@Test
	public void businessExceptionListsItsArgumentsThenTheRootCause() {
		IllegalStateException cause = new IllegalStateException("disk full");
		String text = new BusiException("save failed", cause).toString();
		assertTrue(text, text.startsWith("\tsave failed\n\n\n\t" + cause.getStackTrace()[0]));

		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		new BusiException("save failed", cause).printStackTrace(new PrintStream(printed));
		assertTrue(printed.toString().contains("java.lang.IllegalStateException: disk full"));
	}

	@Test
	public void lockersAreSetReadAndReleased() {
		Object lock = new Object();
		CCLocker.setLocker(lock, "order-7");
		assertSame(lock, CCLocker.getLockerObject("order-7"));
		CCLocker.releaseLocker("order-7");
		assertNull(CCLocker.getLockerObject("order-7"));
	}
}
