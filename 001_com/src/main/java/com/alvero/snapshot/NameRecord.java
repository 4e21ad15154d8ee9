/*
 * Column whose value for a row is a string id, fetched from the owning table's owner through
 * sortKeyOf. getValueAt returns the same id widened to long, and getSymbolName resolves it through
 * the profile data's string lookup, then demangles it with the environment.
 */
package com.alvero.snapshot;


import com.alvero.annotations.NotNull;

/**
 * Event column whose values are string ids that can be resolved to their text.
 */
public final class NameRecord extends EventColumn {
  NameRecord(EventTable owner, int index, String name) {
    super(owner, index, name);
  }

  @Override
  public int getKind() {
    return 4;
  }

  @Override
  public boolean isNullable() {
    return true;
  }

  @Override
  public int getSortKey(int i) {
    return owner.owner.sortKeyOf(owner, i, columnIndex);
  }

  @Override
  public long getValueAt(int i) {
    return getSortKey(i);
  }

  @NotNull
  public String getSymbolName(int i) {
    int id = getSortKey(i);
    // An id of 0 or less gives an empty name, and an id with no stored string gives a placeholder
    // such as "<unknown 7>".
    if (id <= 0) {
      return "";
    }
    ProfileData ps = owner.owner.getContext();
    String symbol = ps.lookupString(id);
    if (symbol == null) {
      return "<unknown " + id + ">";
    }
    return ps.getEnvironment().demangle(symbol);
  }
}
