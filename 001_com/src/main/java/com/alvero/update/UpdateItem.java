/*
 * Marker interface with no methods, implemented by update check results such as UpdateCheckFailure
 * and MalformedContentError.
 */
package com.alvero.update;

public interface UpdateItem {
}
