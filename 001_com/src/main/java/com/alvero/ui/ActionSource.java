package com.alvero.ui;

import com.alvero.annotations.Nullable;

/** What an action works on: the object of the selected row (see {@link SelectionSourceTracker}). */
public interface ActionSource {

  @Nullable Object getSubject();
}
