package com.alvero.probes;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reads fields and calls methods of classes that a probe cannot link to. A member is named by its
 * name, optionally followed by ':' and its JVM descriptor. Failures never throw: they give null or 0.
 */
public final class ReflectionUtil
{
	private ReflectionUtil()
	{
	}

	/**
	 * Calls the no-argument method of {@code object}'s class or its superclasses.
	 *
	 * @return the result, or null if the method is missing or fails
	 */
	@Nullable
	public static Object callMethod0(@NotNull Object object, @NotNull String method)
	{
		// The descriptor after ':' is ignored here; getDeclaredMethod(name) without parameter
		// types finds only the no-argument overload.
		String name = memberName(method);
		// Walks from the object's class up to Object; the first class that declares a callable
		// method wins, so an override is used first.
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Method m = c.getDeclaredMethod(name);
				// A method of a class that is closed to reflection is called through a public
				// superclass that declares it as well, e.g. Process.pid() for a JDK process.
				if (!m.trySetAccessible() && !(Modifier.isPublic(c.getModifiers()) && Modifier.isPublic(m.getModifiers())))
					continue;
				// An exception thrown by the method itself arrives wrapped in
				// InvocationTargetException and gives null below.
				return m.invoke(object);
			}
			catch (NoSuchMethodException ignored)
			{
			}
			catch (Throwable e)
			{
				// Any failure other than a missing method ends the search; superclasses are not
				// tried.
				return null;
			}
		}
		return null;
	}

	/**
	 * Calls {@code object}'s no-argument method and gives its result as text.
	 *
	 * @return the result's text, or null for a null object or result, or if the call fails
	 */
	@Nullable
	public static String callMethod0String(@Nullable Object object, @NotNull String method)
	{
		Object result = object == null ? null : callMethod0(object, method);
		return result == null ? null : result.toString();
	}

	/**
	 * Calls the one-argument method of {@code clazz} or its superclasses on {@code object}; with a
	 * descriptor, only the method of that descriptor.
	 *
	 * @return the result; null on failure, which is then recorded in {@code status} if given
	 */
	@Nullable
	public static Object callMethod1(@NotNull Class<?> clazz, @Nullable Object object, @NotNull String method, @Nullable Object param, @Nullable CallStatus status)
	{
		String name = memberName(method);
		// -1 means no descriptor: the first one-argument method of that name is called, in
		// getDeclaredMethods() order.
		int colon = method.indexOf(':');
		for (Class<?> c = clazz; c != null; c = c.getSuperclass())
		{
			for (Method m : c.getDeclaredMethods())
			{
				// With a descriptor only an exact match counts, e.g. "(Ljava/lang/String;)I" for
				// int m(String).
				if (!m.getName().equals(name) || m.getParameterCount() != 1
						|| colon >= 0 && !MethodType.methodType(m.getReturnType(), m.getParameterTypes()).toMethodDescriptorString().equals(method.substring(colon + 1)))
					continue;
				try
				{
					if (!m.trySetAccessible() && !(Modifier.isPublic(c.getModifiers()) && Modifier.isPublic(m.getModifiers())))
						continue;
					// A null object works only for a static method; for an instance method invoke
					// throws and the failure is recorded.
					return m.invoke(object, param);
				}
				catch (Throwable e)
				{
					// A failure of the first matching method ends the search; later overloads and
					// superclasses are not tried. The status names clazz, not the declaring class.
					if (status != null)
						status.setFailed(clazz.getName() + "." + method, e);
					return null;
				}
			}
		}
		// Reached when no method matched or none could be made callable.
		if (status != null)
			status.setFailed(clazz.getName() + "." + method, new NoSuchMethodException(method));
		return null;
	}

	/**
	 * Reads the field {@code field} of {@code object}, declared by its class or a superclass.
	 *
	 * @return the value, or null if the field is missing or cannot be read
	 */
	@Nullable
	public static Object getFieldValue(@NotNull Object object, @NotNull String field)
	{
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass())
		{
			// A fresh status per class, so a missing field in a subclass does not hide the field
			// in a superclass; a field holding null returns null without failure.
			CallStatus status = new CallStatus();
			Object value = getFieldValue(c, object, field, status);
			if (!status.failed())
				return value;
		}
		return null;
	}

	/**
	 * Reads the primitive integral field {@code field} declared by {@code clazz} from {@code object}.
	 *
	 * @return the value widened to long; 0 on failure, which is then recorded in {@code status} if given
	 */
	public static long getFieldLongValue(@NotNull Class<?> clazz, @Nullable Object object, @NotNull String field, @Nullable CallStatus status)
	{
		Object value = getFieldValue(clazz, object, field, status);
		// A failure, null or non-Number value gives 0; char and boolean fields box to Character
		// and Boolean, which are not Numbers.
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}

	/**
	 * Reads the field {@code field} declared by {@code clazz} from {@code object}.
	 *
	 * @return the value; null on failure, which is then recorded in {@code status} if given
	 */
	@Nullable
	public static Object getFieldValue(@NotNull Class<?> clazz, @Nullable Object object, @NotNull String field, @Nullable CallStatus status)
	{
		try
		{
			// Fields are matched by name only; a descriptor part is dropped. A setAccessible
			// refusal throws and is recorded below.
			Field f = clazz.getDeclaredField(memberName(field));
			f.setAccessible(true);
			// A null object reads a static field; for an instance field it throws
			// NullPointerException, recorded as a failure.
			return f.get(object);
		}
		catch (Throwable e)
		{
			if (status != null)
				status.setFailed(clazz.getName() + "." + field, e);
			return null;
		}
	}

	/**
	 * Reads a primitive integral field of {@code object}, declared by its class or a superclass.
	 *
	 * @return the value widened to long, or 0 if the field is missing or cannot be read
	 */
	public static long getFieldPrimValue(@NotNull Object object, @NotNull String field)
	{
		// Stops at the first class that declares the field, even when its value is not a Number
		// and so gives 0.
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass())
		{
			CallStatus status = new CallStatus();
			Object value = getFieldValue(c, object, field, status);
			if (!status.failed())
				return value instanceof Number ? ((Number) value).longValue() : 0;
		}
		return 0;
	}

	@NotNull
	private static String memberName(@NotNull String member)
	{
		int colon = member.indexOf(':');
		// E.g. "pid:()J" gives "pid"; a name without ':' is returned as is.
		return colon >= 0 ? member.substring(0, colon) : member;
	}
}
