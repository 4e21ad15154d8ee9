/*
 * Named set of class-name include and exclude patterns. Each list keeps its entries in insertion
 * order, and duplicates are kept. The getters convert the lists to arrays when called, and
 * getClassName returns the constructor name.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.support.ArrayUtil;

import java.util.ArrayList;

public final class FilterRules {

  private final String name;

  private final @NotNull ArrayList<String> includes;
  private final @NotNull ArrayList<String> excludes;

  /**
   * Both lists start empty. The name is stored as given.
   */
  public FilterRules(@NotNull String name) {
    this.includes = new ArrayList<>();
    this.excludes = new ArrayList<>();

    this.name = name;
  }

  public void addInclude(String className) {
    includes.add(className);
  }

  public void addExclude(String className) {
    excludes.add(className);
  }

  public String[] getIncludes() {
    return ArrayUtil.toStringArray(includes);
  }

  public String[] getExcludes() {
    return ArrayUtil.toStringArray(excludes);
  }

  public String getName() {
    return name;
  }

  /** The class name the rules are for (the name they are created with). */
  public String getClassName() { return getName(); }
}
