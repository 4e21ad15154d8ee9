/*
 * Maps each numeric node-type code in the node records to a constant. The parser uses its name as
 * the class name for value-type nodes and in the "Node_" class names.
 */
package com.alvero.heapsnapshot;

import com.alvero.annotations.NotNull;

import lombok.SneakyThrows;

public enum NodeType {

  Hidden(0, "Hidden"),
  Array(1, "Array"),
  String(2, "String"),
  Object(3, "Object"),
  Code(4, "Code"),
  Closure(5, "Closure"),
  RegExp(6, "RegExp"),
  HeapNumber(7, "HeapNumber"),
  Native(8, "Native"),
  Synthetic(9, "Synthetic"),
  ConsString(10, "ConsString"),
  SlicedString(11, "SlicedString"),
  Symbol(12, "Symbol"),
  BigInt(13, "BigInt");

  int code;

  @NotNull
  String myName;

  @SneakyThrows
  static NodeType fromCode(int code) {
    for (NodeType nodeType : NodeType.values()) {
      if (nodeType.code == code) return nodeType;
    }
    throw new SnapshotFormatException("unexpected node type: " + code);
  }

  NodeType(int code, @NotNull String name) {
    this.code = code;
    myName = name;
  }

  @NotNull
  public String getName() {
    return myName;
  }

}
