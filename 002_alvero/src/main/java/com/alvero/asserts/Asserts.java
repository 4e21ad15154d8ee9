/*
 * Static checks that throw on a broken expectation. Most throw IllegalArgumentException with the
 * values in the message, while fail and the two thread checks throw IllegalStateException. The
 * thread checks read a shared headless flag that starts true, so they do nothing until
 * setHeadless(false) is called.
 */
package com.alvero.asserts;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import java.awt.EventQueue;
import java.util.Objects;

public final class Asserts
{
	private Asserts()
	{
	}

	@NotNull
	public static <T> T[] arrayFilled(T[] array)
	{
		// Scans from the end, so the reported index is that of the last null. An empty array
		// passes and is returned as given.
		for (int i = array.length - 1; i >= 0; i--)
			if (array[i] == null)
				throw new IllegalArgumentException("array contains null at " + i + "; length=" + array.length);
		return array;
	}

	public static void fail()
	{
		throw new IllegalStateException("assertion failed");
	}

	public static void assertEqual(int v1, int v2)
	{
		if (v1 != v2)
			throw new IllegalArgumentException("assertion failed: " + v1 + " != " + v2);
	}

	public static void assertEqual(long v1, long v2)
	{
		if (v1 != v2)
			throw new IllegalArgumentException("assertion failed: " + v1 + " != " + v2);
	}

	/**
	 * Uses primitive !=, so NaN never equals itself and fails here, while 0.0 and -0.0 pass as
	 * equal.
	 */
	public static void assertEqual(double v1, double v2)
	{
		if (v1 != v2)
			throw new IllegalArgumentException("assertion failed: " + v1 + " != " + v2);
	}

	public static void assertEqual(float v1, float v2)
	{
		if (v1 != v2)
			throw new IllegalArgumentException("assertion failed: " + v1 + " != " + v2);
	}

	public static void assertEqual(boolean v1, boolean v2)
	{
		if (v1 != v2)
			throw new IllegalArgumentException("assertion failed: " + v1 + " != " + v2);
	}

	/**
	 * Objects.equals treats two nulls as equal and otherwise defers to v1.equals(v2).
	 */
	public static void assertEqual(@Nullable Object v1, @Nullable Object v2)
	{
		if (!Objects.equals(v1, v2))
			throw new IllegalArgumentException("assertion failed: " + v1 + " != " + v2);
	}

	public static void assertNull(Object v) throws IllegalArgumentException
	{
		if (v != null)
			throw new IllegalArgumentException("assertion failed; " + v);
	}

	public static void assertFalse(boolean v1) throws IllegalArgumentException
	{
		if (v1)
			throw new IllegalArgumentException();
	}

	public static void assertTrue(boolean v) throws IllegalArgumentException
	{
		if (!v)
			throw new IllegalArgumentException();
	}

	public static void assertTrue(boolean v, @NotNull String message) throws IllegalArgumentException
	{
		if (!v)
			throw new IllegalArgumentException(message);
	}

	/**
	 * Only negatives are rejected and zero passes, e.g. requirePositive(0) returns 0.
	 */
	public static int requirePositive(int v) throws IllegalArgumentException
	{
		if (v < 0)
			throw new IllegalArgumentException("v=" + v);
		return v;
	}

	public static long requirePositive(long v) throws IllegalArgumentException
	{
		if (v < 0)
			throw new IllegalArgumentException("v=" + v);
		return v;
	}

	/**
	 * When not headless, throws unless the caller is on the AWT event dispatch thread.
	 */
	public static void assertEdt()
	{
		if (!ourHeadless)
			if (!EventQueue.isDispatchThread())
				Asserts.fail();
	}

	public static void assertNotEdt()
	{
		if (!ourHeadless)
			if (EventQueue.isDispatchThread())
				Asserts.fail();
	}

	private static boolean ourHeadless = true;

	public static boolean isHeadless()
	{
		return ourHeadless;
	}

	/**
	 * @param v <code>true</code> if running in headless mode
	 */
	public static void setHeadless(boolean v)
	{
		ourHeadless = v;
	}

}
