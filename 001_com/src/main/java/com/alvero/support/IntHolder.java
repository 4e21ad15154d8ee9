package com.alvero.support;

/** The mutable int of {@link PortHolder} under the name the snapshot loader uses. */
public final class IntHolder extends PortHolder {
}
