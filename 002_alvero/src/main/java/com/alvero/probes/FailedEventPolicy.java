package com.alvero.probes;

/**
 * What {@link ResourceRegistry} does with an open event whose call threw.
 */
public enum FailedEventPolicy
{
	/** The event and its resource row are dropped. */
	DISCARD,
	/** The event is recorded together with the exception. */
	RECORD
}
