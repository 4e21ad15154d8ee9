/*
 * Maps each numeric edge-type code found in the snapshot's edge records to a constant that carries
 * a display name.
 */
package com.alvero.heapsnapshot;

import com.alvero.annotations.NotNull;

import lombok.SneakyThrows;

public enum EdgeType {

  ContextVariable(0, "ContextVariable"), Element(1, "Element"), Property(2, "Property"), Internal(3, "Internal"),
  Hidden(4, "Hidden"), Shortcut(5, "Shortcut"), Weak(6, "Weak");

  @NotNull
  String myName;

  int code;

  EdgeType(int code, @NotNull String name) {
    this.code = code;
    myName = name;
  }

  @SneakyThrows
  static EdgeType fromCode(int code) {
    for (EdgeType edgeType : EdgeType.values()) {
      if (edgeType.code == code) return edgeType;
    }
    throw new SnapshotFormatException("unexpected edge type: " + code);
  }

  @NotNull
  public String getBracketedName() {
    // The brackets set an edge kind apart from an edge name when both are shown.
    return "[" + myName + "]";
  }

  public String getName() {
    return myName;
  }
}
