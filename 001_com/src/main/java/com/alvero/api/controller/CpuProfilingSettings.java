package com.alvero.api.controller;

/** The CPU profiling settings string sent with a start request, as the v2 API sends it. */
public class CpuProfilingSettings extends com.alvero.api.controller.v2.CpuProfilingSettings {
}
