package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.filter.XmlQuery;

/** The user's predefined sets of objects, as the set choosers list them (the SetsStore). */
public interface PredefinedSets {
  /** A new array on each call. */
  @NotNull
  XmlQuery[] getSets();
}
