/*
 * Turns parsed JUnit records into events. registerTypes maps four type names to the suite, test,
 * @Before and @After classes. createEvent delegates to createItem, which picks the class by type
 * name and returns null for anything else. For method-level records, the method attribute is cut
 * down to a plain Java identifier before construction. The suite and method constructors reject a
 * null class, name or method with IllegalArgumentException.
 */
package com.alvero.youmonitor.junit;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.ItemFactory;
import com.alvero.youmonitor.attributes.Attributes;

import java.util.function.BiConsumer;

public class JUnitFactory extends ItemFactory {
    @Override
    public void registerTypes(@NotNull BiConsumer registry) {
        if (registry == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        registry.accept("junitSuite", JUnitSuite.class);
        registry.accept("junitTest", JUnitTest.class);
        registry.accept("junitBefore", JUnitBeforeMethod.class);
        registry.accept("junitAfter", JUnitAfterMethod.class);
    }

    @Nullable2
    public JUnitItem createItem(@NotNull String type, @NotNull Attributes attributes, long localId) {
        if (type == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (attributes == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if ("junitSuite".equals(type)) {
            // The suite receives the raw class attribute; JUnitSuite itself decides how the class
            // and name split into a class name and a suite name.
            String classAttr = attributes.getString("class");
            return new JUnitSuite(localId, classAttr, attributes.getString("name"));

        }
        if ("junitTest".equals(type)) {
            return new JUnitTest(localId, attributes.getString("class"), extractIdentifier(attributes.getString("method")));
        }
        if ("junitBefore".equals(type)) {
            return new JUnitBeforeMethod(localId, attributes.getString("class"), extractIdentifier(attributes.getString("method")));
        }
        if ("junitAfter".equals(type)) {
            return new JUnitAfterMethod(localId, attributes.getString("class"), extractIdentifier(attributes.getString("method")));
        }
        return null;
    }

    @NotNull
    private static String extractIdentifier(@NotNull String str) {
        if (str == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        for (int idx = 0; idx < str.length(); idx++) {
            if (!Character.isJavaIdentifierPart(str.charAt(idx))) {
                String substring = str.substring(0, idx);
                if (substring == null)
                    throw new IllegalStateException("Method must not return null");
                return substring;
            }
        }
        if (str == null) throw new IllegalStateException("Method must not return null");
        return str;
    }

    @Override
    @Nullable2
    public Event createEvent(@NotNull String type, @NotNull Attributes attributes, long localId) {
        if (type == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (attributes == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        return createItem(type, attributes, localId);
    }
}
