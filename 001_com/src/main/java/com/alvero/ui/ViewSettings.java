package com.alvero.ui;

/** The window whose lookups and choosers an action opens (the main frame, ViewFactory.getViewSettings). */
public interface ViewSettings {
}
