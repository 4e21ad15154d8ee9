/*
 * A stateless notice marking a skipped update.
 */
package com.alvero.update;

public class UpdateSkipped implements Notice {
}
