/*
 * Marker annotation for methods and constructors, kept in class files and shown in Javadoc but not
 * readable through reflection at run time.
 */
package com.alvero.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@Documented
@Retention (RetentionPolicy.CLASS)
public @interface Asserted {
}
