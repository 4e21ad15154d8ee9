/*
 * Tests an object's class against up to 31 named types and gives a bitmask in which bit i is set
 * when the class is assignable to the i-th name. Results are cached per class in a weakly keyed
 * map that each write replaces with a copy, so readers use the volatile reference without locking.
 */
package com.alvero.probes;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.util.WeakHashMap;

public class ClassChecker
{
	@NotNull
	private final String[] myClassNames;
	private volatile WeakHashMap<Class<?>, Integer> myClassMaskCache = new WeakHashMap<>();

	public ClassChecker(@NotNull String... classNames)
	{
		if (classNames.length == 0)
			throw new IllegalArgumentException("Class name list is empty");

		// Bit 31 would be the sign bit, so at most 31 names give positive masks.
		if (classNames.length > 31)
			throw new IllegalArgumentException("Too many class names specified - cannot map to int mask");

		myClassNames = classNames;
	}

	public int getMask(@Nullable Object value)
	{
		if (value == null)
			return 0;

		return getMaskImpl(value.getClass());
	}

	public boolean isAssignableFrom(@NotNull Class<?> clazz)
	{
		return getMaskImpl(clazz) != 0;
	}

	public boolean accepts(@NotNull Object value)
	{
		return getMask(value) != 0;
	}

	public boolean rejects(@NotNull Object value)
	{
		return !accepts(value);
	}

	private int getMaskImpl(@NotNull Class<?> clazz)
	{
		Integer mask = myClassMaskCache.get(clazz);
		if (mask != null)
			return mask;

		mask = 0;
		for (int i = 0; i < myClassNames.length; i++)
		{
			String className = myClassNames[i];
			try
			{
				// Each name is resolved through the checked class's loader without initializing
				// it, and a name that fails to load just leaves its bit clear. E.g. names
				// {"java.lang.Number", "java.lang.CharSequence"} give Integer mask 1 and String
				// mask 2.
				Class<?> classForName = Class.forName(className, false, clazz.getClassLoader());
				if (classForName.isAssignableFrom(clazz))
					mask |= 1 << i;
			}
			catch (Throwable ignored)
			{
			}
		}
		// Two threads may compute the same class; the later copy wins, holding the same mask.
		synchronized (this)
		{
			final WeakHashMap<Class<?>, Integer> newMapInstance = new WeakHashMap<>(myClassMaskCache);
			newMapInstance.put(clazz, mask);
			myClassMaskCache = newMapInstance;
		}
		return mask;
	}
}
