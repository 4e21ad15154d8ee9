/*
 * Argument type for commands that need no parameters; it has no fields.
 */
package com.alvero.clr.protocol;

import com.alvero.clr.ProfilerMarker;

@ProfilerMarker
public class EmptyRequest {}
