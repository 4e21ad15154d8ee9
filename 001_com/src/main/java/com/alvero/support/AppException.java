package com.alvero.support;

import com.alvero.util.CancelledException;

/** Thrown by a {@link WriteGuard} once it is read-only: the task that polls it was cancelled. */
public final class AppException extends CancelledException {
}
