/*
 * Empty base type for result payloads and the bound on Response's parameter.
 */
package com.alvero.clr.protocol;

import com.alvero.clr.ProfilerMarker;

@ProfilerMarker
public class Result {}
