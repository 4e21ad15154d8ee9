package com.alvero.support;

/** The mutable reference cell of {@link TimerHolder} under the name that the mapping readers use. */
public final class Holder<T> extends TimerHolder<T> {
}
