/*
 * Empty final class with no members, named alongside the thread start probe.
 */
package com.alvero.probes.youmonitor;

public final class Threads {}
