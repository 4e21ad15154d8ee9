package com.alvero.ui;

/** What {@link ElementLocator} implements: {@link ElementMap} and {@link ElementHandler} together. */
public interface ElementLookup<UiComponentType, ElementType> extends ElementHandler<UiComponentType, ElementType> {
}
