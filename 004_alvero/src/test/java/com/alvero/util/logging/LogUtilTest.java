package com.alvero.util.logging;

import org.junit.jupiter.api.Test;

import java.util.Date;
import java.util.TimeZone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LogUtilTest {
	@Test
	void formatJoinsOnlyThePartsThatAreThere() {
		// With no date and no exception, only the message is left, with no prefix.
		assertEquals("hello", LogUtil.format(null, LogLevel.MESSAGE, "hello", null));
		TimeZone zone = TimeZone.getDefault();
		// Dates are formatted in the default time zone, so UTC fixes the expected text. Date(1500)
		// is 1.5 s after the epoch, which gives "00:00:01.500". The finally block restores the
		// zone for the other tests.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			assertEquals("[1970-01-01 00:00:01.500] ERROR: failed", LogUtil.format(new Date(1500), LogLevel.ERROR, "failed", null));
		}
		finally {
			TimeZone.setDefault(zone);
		}
		String withException = LogUtil.format(null, LogLevel.WARNING, "oops", new IllegalStateException("bad"));
		assertTrue(withException.startsWith("WARNING: oops: java.lang.IllegalStateException: bad\n\tat "), withException);
	}

	@Test
	void causeSharesTheEnclosingFrames() {
		StackTraceElement a = new StackTraceElement("C", "a", "C.java", 1);
		StackTraceElement b = new StackTraceElement("C", "b", "C.java", 2);
		StackTraceElement c = new StackTraceElement("C", "c", "C.java", 3);
		Exception cause = new Exception("inner");
		cause.setStackTrace(new StackTraceElement[]{a, b, c});
		Exception top = new Exception("outer", cause);
		// The top frames b and c are the last two frames of the cause, so the cause prints only a,
		// followed by "... 2 more".
		top.setStackTrace(new StackTraceElement[]{b, c});
		assertEquals("java.lang.Exception: outer\n\tat C.b(C.java:2)\n\tat C.c(C.java:3)\n"
				+ "Caused by: java.lang.Exception: inner\n\tat C.a(C.java:1)\n\t... 2 more\n",
				LogUtil.formatStackTrace(top));
	}
}
