package com.alvero.util2;

import com.alvero.support.TimerHolder;

/** The mutable reference cell of {@link TimerHolder} under the name that the EDT scheduler uses. */
public final class AppReference<T> extends TimerHolder<T> {
}
