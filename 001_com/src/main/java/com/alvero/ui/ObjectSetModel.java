package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.filter.XmlQuery;

/** The predefined sets of objects as the sets editor changes them (the SetsStore). */
public interface ObjectSetModel extends PredefinedSets {
  /** Replaces the whole list. */
  void setSets(@NotNull XmlQuery[] sets);
}
