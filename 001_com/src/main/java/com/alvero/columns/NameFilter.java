/*
 * Keeps two independent sets of names, included and excluded, plus a lazily built list of names
 * that appear in both sets.
 */
package com.alvero.columns;

import java.util.ArrayList;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

public final class NameFilter {
  private ArrayList<String> matchedNames;
  private final HashSet<String> includedNames = new HashSet<>();
  private final HashSet<String> excludedNames = new HashSet<>();

  public void copyFrom(NameFilter from) {
    // clear() runs first, so the cached list is dropped and none of this filter's own names
    // remain; afterwards both sets hold exactly what from holds.
    clear();
    includedNames.addAll(from.includedNames);
    excludedNames.addAll(from.excludedNames);
  }

  public void clear() {
    includedNames.clear();
    excludedNames.clear();
    matchedNames = null;
  }

  public boolean includes(@NotNull String name) {
    return includedNames.contains(name);
  }

  public void include(@NotNull String name) {
    includedNames.add(name);
  }

  public boolean isExcluded(@NotNull String name) {
    return excludedNames.contains(name);
  }

  public void exclude(@NotNull String name) {
    excludedNames.add(name);
  }

  public boolean hasMatches() {
    // Building the cached list happens here if it has not been built yet.
    return !getMatchedNames().isEmpty();
  }

  // Names present in both sets, computed lazily and cached until clear()
  public ArrayList<String> getMatchedNames() {
    if (matchedNames == null) {
      matchedNames = new ArrayList<>();
      for (String name : excludedNames) {
        if (includedNames.contains(name))
          matchedNames.add(name);
      }
    }

    return matchedNames;
  }
}
