/*
 * Annotation carrying an int delay; with no @Retention it keeps the default CLASS retention.
 */
package com.alvero.probes;

@interface OnTimer {
    int delay();
}
