package com.alvero.af;

public final class Timing {
    private Timing() {
    }

    /**
     * Sleeps for {@code millis} ms. An interrupt ends the sleep early and is kept set on the thread, so
     * the caller's loop goes on and the thread's owner still sees it.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Catching the exception clears the interrupt flag; setting it again keeps it.
            Thread.currentThread().interrupt();
        }
    }
}
