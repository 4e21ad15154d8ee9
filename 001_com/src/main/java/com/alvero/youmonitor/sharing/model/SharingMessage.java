package com.alvero.youmonitor.sharing.model;

/**
 * Marker interface for outgoing and incoming messages for sharing service calls.
 */
public interface SharingMessage {
}
