/*
 * Visitor taking one Spark and returning a VisitResult that steers the traversal.
 */
package com.alvero.ak.render;

import java.util.function.Function;

@FunctionalInterface
public interface NodeVisitor<ElementType>
extends Function<Spark<ElementType>, VisitResult>
{
}
