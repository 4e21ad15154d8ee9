/*
 * Empty class with no members, named alongside the shutdown exit probe.
 */
package com.alvero.probes.youmonitor;

public class ShutdownHook {}
