/*
 * Gives each thread one reusable StringBuilder, one StringBuffer and one Date. The builder and
 * buffer are emptied on every fetch, so a caller must be done with one before anything on the same
 * thread fetches it again, including nested calls. getBuffer and getBuilder are aliases.
 */
package com.alvero;

import com.alvero.annotations.NotNull;

import java.util.Date;

/**
 * Per-thread reusable buffers for internal use.
 */
public final class ThreadLocalBuffers {
    @NotNull
    private static final ThreadLocal<StringBuilder> STRING_BUILDER_TL = new ThreadLocal<StringBuilder>() {
        protected StringBuilder createBuilder() {
            return new StringBuilder();
        }

        public StringBuilder takeBuilder() {
            // super.get() is required here: get() is overridden to call takeBuilder, so calling
            // this.get() would recurse without end.
            StringBuilder sb = super.get();
            // setLength(0) keeps the grown capacity, so a builder stays as large as its biggest
            // use on that thread.
            sb.setLength(0);
            return sb;
        }

        @Override
        public StringBuilder get() {
            return takeBuilder();
        }

        @Override
        protected StringBuilder initialValue() {
            return createBuilder();
        }
    };

    @NotNull
    private static final ThreadLocal<StringBuffer> STRING_BUFFER_TL = new ThreadLocal<StringBuffer>() {
        protected StringBuffer createBuffer() {
            return new StringBuffer();
        }

        public StringBuffer takeBuffer() {
            StringBuffer sb = super.get();
            sb.setLength(0);
            return sb;
        }

        @Override
        public StringBuffer get() {
            return takeBuffer();
        }

        @Override
        protected StringBuffer initialValue() {
            return createBuffer();
        }
    };

    /**
     * Unlike the builders, the Date is not reset: each thread gets back the same object with
     * whatever time it was last set to, starting at its creation time.
     */
    @NotNull
    private static final ThreadLocal<Date> DATE_TL = ThreadLocal.withInitial(Date::new);

    @NotNull
    public static StringBuffer getStringBuffer() {
        StringBuffer sb = STRING_BUFFER_TL.get();
        if (sb == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return sb;
    }

    @NotNull
    public static StringBuilder getStringBuilder() {
        StringBuilder sb = STRING_BUILDER_TL.get();
        if (sb == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return sb;
    }

    @NotNull
    public static StringBuffer getBuffer() {
        return getStringBuffer();
    }

    @NotNull
    public static StringBuilder getBuilder() {
        return getStringBuilder();
    }

    @NotNull
    public static Date getDate() {
        Date d = DATE_TL.get();
        if (d == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return d;
    }
}
