package com.alvero.probes.triggers;

/**
 * Trigger listener for the JVM's exit, labelled "JVM Exit" in the editor.
 */
@UiLabel("JVM Exit")
public class JvmExitListener<ActionType> extends TriggerListener<ActionType> {
}
