/*
 * Unchecked exception whose message must be non-null; it keeps its own cause, returned by
 * getCause, and an optional Runnable for after the dialog. getAdditionalInfo returns null here,
 * and subclasses may override it.
 */
package com.alvero.runtime;

import com.alvero.util.Asserts;

/**
 * Exception which should be presented to user in dialog box.
 */
public class PresentableException extends RuntimeException {
    private final Throwable myCause;
    private final Runnable myAfterDialogRunnable;
    
    public PresentableException(String message) {
        this(message, (Throwable) null);
    }

    public PresentableException(String message, Throwable cause) {
        this(message, cause, null);
    }

    public PresentableException(String message, Throwable cause, Runnable afterDialogRunnable) {
        super(message);
        Asserts.notNull(message);
        myCause = cause;
        myAfterDialogRunnable = afterDialogRunnable;
    }

    @Override
    public final Throwable getCause() {
        return myCause;
    }

    public final Runnable getAfterDialogRunnable() {
        return myAfterDialogRunnable;
    }

    /**
     * Wraps causeMessage in a nested PresentableException that becomes the cause.
     */
    public PresentableException(String message, String causeMessage) {
        this(message, new PresentableException(causeMessage));
    }
    
    public String getAdditionalInfo() {
        return null;
    }
}
