/*
 * Records an ignored JUnit 4 test as a test-method event that is opened and closed at once. The
 * display name is split into method and class, and the reason is taken from an org.junit.Ignore
 * annotation when one is present.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.BuildToolReflection;

import java.lang.annotation.Annotation;

public final class JUnitTests$RunNotifier_testIgnored_Probe {
	public static void onEnter(final Object description) {
		final String displayName = BuildToolReflection.callForText(description, "getDisplayName");
		final int open = displayName.indexOf('(');
		final int closed = displayName.indexOf(')');
		if (open == -1 || closed == -1 || open > closed) return;
		// For the display name shouldAdd(com.x.CalcTest), open is 9, which gives method shouldAdd
		// and class com.x.CalcTest.
		final String methodName = displayName.substring(0, open);
		final String className = displayName.substring(open + 1, closed);

		// Stays empty when the fAnnotations field is null or holds no Ignore annotation.
		String ignored = "";
		final Annotation[] fAnnotations = (Annotation[]) BuildToolReflection.getField(description, "fAnnotations");
		if (fAnnotations != null) {
			for (final Annotation a : fAnnotations) {
				if (a.annotationType().getName().equals("org.junit.Ignore")) {
					ignored = BuildToolReflection.callForText(a, "value");
					break;
				}
			}
		}

		final EventWriter w = EventWriter.getInstance();
		w.startEvent(JUnitTests.TEST_METHOD).append("class", className).append("method", methodName).flush();
		w.endEvent(JUnitTests.TEST_METHOD).append("ignored", ignored).flush();
	}
}
