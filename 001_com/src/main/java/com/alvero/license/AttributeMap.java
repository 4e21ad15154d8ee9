/*
 * Holds string attributes under restricted key names and converts them to and from a line-based
 * key=value text. serialize escapes values and parse undoes that escaping, so parsing serialize
 * output gives back the same entries. The getters differ in how they fail: getRaw and
 * getOptionalString return null, getRequired and getString throw SupportException, and
 * getRequiredMemberValue throws ParseException.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.ParseException;
import com.alvero.support.Strings;
import com.alvero.support.SupportException;
import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class AttributeMap {

    private static final char NEWLINE = '\n';
    private static final char EQUALS = '=';
    private static final char BACKSLASH = '\\';

    @NotNull
    private final HashMap<String, String> entries = new HashMap<>();

    @NotNull
    public static AttributeMap create() {
        return new AttributeMap();
    }

    private enum ParseState {
        KEY,
        VALUE,
        VALUE_QUOTED,
    }

    public boolean hasKey(@NotNull String key) {
        return entries.containsKey(key);
    }

    @NotNull
    public Set<String> keys() {
        return entries.keySet();
    }

    @NotNull
    public Set<Map.Entry<String, String>> entrySet() {
        return entries.entrySet();
    }

    /**
     * Copies every entry of other into this map without the duplicate check of put, so on a shared
     * key the value from other wins.
     */
    @NotNull
    public AttributeMap merge(@NotNull AttributeMap other) {
        entries.putAll(other.entries);
        return this;
    }

    @NotNull
    public AttributeMap put(@NotNull String key, @NotNull String value) {
        // Characters are checked against isKeyChar before anything is stored, so a key such as "a
        // b" fails here and leaves the map unchanged.
        Preconditions2.requireNonEmpty(key);

        for (int i = 0; i < key.length(); i++)
            if (!isKeyChar(key.charAt(i)))
                throw new RuntimeException("Key contains an illegal character; key=" + key + "; character='" + key.charAt(i) + "'");
        Preconditions2.requireNull(entries.put(key, value), "key already used: " + key);
        return this;
    }

    /**
     * Null and empty values are skipped rather than stored, so the key stays absent and getRaw
     * later returns null for it.
     */
    public void putOptional(@NotNull String name, @Nullable String value) {
        if (!Strings.isNullOrEmpty(value)) {
            put(name, value);
        }
    }

    @NotNull
    public AttributeMap putInt(@NotNull String key, int value) {
        return put(key, Integer.toString(value));
    }

    /**
     * Stricter than getRequired: a key that is present with an empty value also throws.
     */
    @NotNull
    @SneakyThrows
    public String getString(@NotNull String key) {
        String str = getRequired(key);
        if (str.isEmpty())
            throw new SupportException("empty attribute " + key);
        return str;
    }

    @NotNull
    @SneakyThrows
    public String getRequired(@NotNull String key) {
        String str = getRaw(key);
        if (str == null)
            throw new SupportException("missing attribute " + key);
        return str;
    }

    @Nullable
    public String getRaw(@NotNull String key) {
        return entries.get(key);
    }

    /**
     * getRequired for a licence server reply: a missing field is a ParseException, which the caller
     * catches as an unreadable reply.
     */
    @NotNull
    public String getRequiredMemberValue(@NotNull String key) throws ParseException {
        String str = getRaw(key);
        if (str == null)
            throw new ParseException("missing attribute " + key);
        return str;
    }

    /**
     * Null when the reply has no such field.
     */
    @Nullable
    public String getOptionalString(@NotNull String key) {
        return getRaw(key);
    }

    /**
     * Goes through getString, so a missing or empty value throws SupportException, while
     * non-numeric text surfaces as the NumberFormatException of Long.parseLong.
     */
    public long getLong(@NotNull String key) {
        return Long.parseLong(getString(key));
    }

    @SneakyThrows
    public int getInt(@NotNull String key) {
        Integer i = getIntOrNull(key);
        if (i == null)
            throw new SupportException("missing attribute " + key);
        return i;
    }

    /**
     * A missing key gives null, but a present value that is not a decimal int, such as "12x" or an
     * empty string, throws SupportException.
     */
    @Nullable
    @SneakyThrows
    public Integer getIntOrNull(@NotNull String key) {
        String str = getRaw(key);
        if (str == null)
            return null;
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            throw new SupportException("invalid int: attribute=" + key + " value=" + str);
        }
    }

    /**
     * Every line, the last one included, must end in a newline, so "a=1" with no trailing newline
     * throws, while an empty string gives an empty map. In a value, a backslash escapes the next
     * backslash or newline. For example, the characters a, =, x, backslash, newline, y, newline
     * give key "a" with the value x, newline, y. Any other character after a backslash is an
     * error.
     */
    @NotNull
    @SneakyThrows
    public static AttributeMap parse(@NotNull String contents) {
        AttributeMap map = new AttributeMap();

        StringBuilder key = new StringBuilder();
        StringBuilder value = new StringBuilder();
        ParseState state = ParseState.KEY;
        for (int i = 0; ; ) {
            if (i == contents.length()) {
                if (state != ParseState.KEY || !key.isEmpty() || !value.isEmpty())
                    throw new SupportException("Unexpected end of string: partially written?");
                break;
            }
            char ch = contents.charAt(i);

            switch (state) {
                case KEY:
                    if (isKeyChar(ch))
                        key.append((char) ch);
                    else if (ch == EQUALS) {
                        // A line that starts with "=" has no key and is rejected. After the first
                        // "=" the rest of the line is value, so "k=a=b" stores "a=b".
                        if (key.isEmpty())
                            throw new SupportException("Empty key");
                        state = ParseState.VALUE;
                    } else if (ch == NEWLINE) {
                        throw new SupportException("Unexpected new line");
                    } else {
                        throw new SupportException("Key cannot contain '" + (char) ch + "'");
                    }
                    break;

                case VALUE:
                    if (ch == NEWLINE) {
                        String k = key.toString();
                        String v = value.toString();
                        // Entries go straight into the backing map, skipping put; keys were
                        // already checked in KEY state, and a repeated key is rejected here.
                        if (map.entries.put(k, v) != null)
                            throw new SupportException("Duplicate value for key " + k);
                        key.setLength(0);
                        value.setLength(0);
                        state = ParseState.KEY;
                    } else if (ch == BACKSLASH)
                        state = ParseState.VALUE_QUOTED;
                    else
                        value.append((char) ch);
                    break;

                case VALUE_QUOTED:
                    if (ch == BACKSLASH || ch == NEWLINE) {
                        value.append((char) ch);
                        state = ParseState.VALUE;
                    } else
                        throw new SupportException("Unexpected quoted character '" + (char) ch + "'");
                    break;
            }
            i++;
        }
        return map;
    }

    /**
     * Allows Java identifier characters plus . [ ] - + # / and :, but never "=", which must stay
     * free to act as the separator.
     */
    private static boolean isKeyChar(int ch) {
        return Character.isJavaIdentifierPart(ch) || ch == '.' || ch == '[' || ch == ']' || ch == '-' || ch == '+' || ch == '#' || ch == '/' || ch == ':';
    }

    public String serialize() {
        StringBuilder result = new StringBuilder();
        ArrayList<String> keys = new ArrayList<>(entries.size());
        keys.addAll(entries.keySet());
        // The case-insensitive sort makes the output independent of HashMap order; keys "b", "A",
        // "c" are written as A, b, c.
        keys.sort(String.CASE_INSENSITIVE_ORDER);
        for (String key : keys) {
            result.append(key);
            result.append(EQUALS);
            result.append(escape(entries.get(key)));
            result.append(NEWLINE);
        }
        return result.toString();
    }

    /**
     * Puts a backslash before each backslash and newline, the inverse of parse. The builder is
     * created only at the first such character, so a value needing no escaping is returned as the
     * same instance.
     */
    @NotNull
    public static String escape(@NotNull String value) {
        StringBuilder result = null;
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == BACKSLASH || ch == NEWLINE) {
                if (result == null) {
                    result = new StringBuilder();
                    result.append(value, 0, i);
                }
                result.append(BACKSLASH);
            }
            if (result != null)
                result.append(ch);
        }
        return result != null ? result.toString() : value;
    }

}
