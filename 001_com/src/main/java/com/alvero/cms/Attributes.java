/*
 * Name-to-Attribute map with typed accessors. find returns null for a missing name, while require
 * throws AttributeException. The numeric getters fall back to 0 or a given default, and the int
 * variants reject values outside the int range. A wrong attribute type surfaces as
 * ClassCastException.
 */
package com.alvero.cms;

import com.alvero.cms.attributes.Attribute;
import com.alvero.cms.attributes.BooleanAttribute;
import com.alvero.cms.attributes.LongAttribute;
import com.alvero.cms.attributes.StringAttribute;
import com.alvero.cms.e.AttributeException;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;

/**
 * Map of attributes for every event.
 */
public class Attributes extends HashMap<String,Attribute> {
    /**
     * The cast to T is unchecked, so a wrong T fails with ClassCastException only where the caller
     * uses the result.
     */
    public <T extends Attribute> T find(@NotNull String name) {
        Attribute myResult1 = get(name);
        if (myResult1 == null) {
            return null;
        }
        return (T)myResult1;
    }

    public <T extends Attribute> T require(@NotNull String name) {
        Attribute attribute = find(name);
        if (attribute == null) {
            throw new AttributeException("missing attribute " + name);
        }
        return (T)attribute;
    }

    /**
     * Identity comparison: only the shared BooleanAttribute.TRUE instance counts as true, and a
     * missing attribute gives false.
     */
    public boolean isTrue(@NotNull String name) {
        return find(name) == BooleanAttribute.TRUE;
    }

    /**
     * A missing name throws AttributeException, a non-string attribute throws ClassCastException,
     * and a null string value throws IllegalStateException.
     */
    public String requireString(@NotNull String name) {
        String requireString = ((StringAttribute)require(name)).value;
        if (requireString != null) {
            return requireString;
        }
        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Returns null, if there is no such attribute
     */
    public String findString(@NotNull String name) {
        StringAttribute stringAttribute = (StringAttribute)find(name);
        return stringAttribute != null ? stringAttribute.value : null;
    }

    /**
     * Return 0, if there is no such attribute
     */
    public long getLong(@NotNull String name) {
        // A missing attribute yields 0, which callers cannot tell apart from a stored 0; use the
        // two-argument overload to pick another fallback.
        LongAttribute longAttribute = (LongAttribute)find(name);
        return longAttribute != null ? longAttribute.value : 0;
    }

    public long getLong(@NotNull String name, long defaultValue) {
        LongAttribute longAttribute = (LongAttribute)find(name);
        return longAttribute != null ? longAttribute.value : defaultValue;
    }

    /**
     * Missing gives 0; a stored 3000000000 exceeds Integer.MAX_VALUE (2147483647) and throws
     * AttributeException instead of wrapping.
     */
    public int getInt(@NotNull String name) {
        long value = getLong(name);
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new AttributeException("int value " + value + " out of range for the attribute " + name);
        }
        return (int)value;
    }

    public long requireLong(@NotNull String name) {
        return ((LongAttribute)require(name)).value;
    }

    /**
     * Same range check as getInt, but the attribute must exist, otherwise require throws
     * AttributeException first.
     */
    public int requireInt(@NotNull String name) {
        long l = requireLong(name);
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new AttributeException("int value " + l + " out of range for the attribute " + name);
        }
        return (int)l;
    }
}
