/*
 * Marker for fields that the compiler discards, so only tools working on source can see it.
 */
package com.alvero.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention (RetentionPolicy.SOURCE)
public @interface FieldMarker {
}
