/*
 * SharingMessage with no fields; Gson serializes it as an empty JSON object.
 */
package com.alvero.youmonitor.sharing.model;

public class EmptyMessage implements SharingMessage {
}
