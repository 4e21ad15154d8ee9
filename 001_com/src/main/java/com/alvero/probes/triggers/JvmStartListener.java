package com.alvero.probes.triggers;

/**
 * Trigger listener for the JVM's start, labelled "JVM Start" in the editor.
 */
@UiLabel("JVM Start")
public class JvmStartListener<ActionType> extends TriggerListener<ActionType> {
}
