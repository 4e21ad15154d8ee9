/*
 * Holds two separate per-id caches: numbers stored by the caller, and their string forms, which
 * are built on first request and reused.
 */
package com.alvero.allocation;

import app.hash.IntObjectMap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.math.BigDecimal;
import java.math.BigInteger;

public class NumberCache
{
    private final IntObjectMap<Number> numbers = new IntObjectMap<Number>();
    private final IntObjectMap<String> strings = new IntObjectMap<String>();

    @Nullable
    public BigInteger getBigInteger(int id) {
        Number value = numbers.get(id);
        // A value of the other number type, or no value, gives null.
        if (value instanceof BigInteger) {
            return (BigInteger) value;
        }
        else {
            return null;
        }
    }

    @Nullable
    public BigDecimal getBigDecimal(int id) {
        Number value = numbers.get(id);
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        else {
            return null;
        }
    }

    @NotNull
    public <T extends Number> T cacheNumber(int id, @NotNull T value) {
        numbers.put(id, value);
        return value;
    }

    @NotNull
    public String cacheString(int id, @NotNull Number number) {
        String string = strings.get(id);
        // Once an id has a string, later calls return it even if a different number is passed.
        if (string == null) {
            try {
                // because BigDecimal.toString sometimes prefers exponent notation
                String repr = (number instanceof BigDecimal) ? ((BigDecimal) number).toPlainString() : number.toString();
                string = repr;
            }
            catch (Exception ex) {
                // A failed conversion caches the exception text, so it is not retried.
                string = ex.toString();
            }
            strings.put(id, string);
        }
        return string;
    }
}
