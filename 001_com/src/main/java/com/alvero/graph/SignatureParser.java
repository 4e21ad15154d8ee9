/*
 * Splits a parenthesized, comma-separated list into trimmed items and passes each one to add,
 * which forwards to onParameterType unless a subclass overrides it. onParameterType throws unless
 * overridden, so subclasses must override one of the two. splitParameterTypes performs the same
 * split.
 */
package com.alvero.graph;

import com.alvero.annotations.Assertions;

public abstract class SignatureParser {
  /**
   * Splits a parenthesized list at top-level commas; commas inside {@code <>} or {@code []} are kept.
   */
  public final void parseSignature(final String signature) {
    if (!signature.startsWith("(")) {
      Assertions.fail();
    }
    if (!signature.endsWith(")")) {
      Assertions.fail();
    }
    int start = 1;
    int end = signature.length() - 1;

    // Depth counters for <> and []: a comma separates items only when both are zero, so "(Map<K,
    // V>, int)" yields "Map<K, V>" and "int".
    int angleBrackets = 0;
    int brackets = 0;
    StringBuilder sb = new StringBuilder();
    for (int i = start; i < end; ++i) {
      final char ch = signature.charAt(i);
      if (ch == '<') {
        ++angleBrackets;
      } else if (ch == '>') {
        --angleBrackets;
      } else if (ch == '[') {
        ++brackets;
      } else if (ch == ']') {
        --brackets;
      } else if (ch == ',' && angleBrackets == 0 && brackets == 0) {
        add(sb.toString().trim());
        sb.setLength(0);
        continue;
      }
      sb.append(ch);
    }
    // The last item is emitted if any character was collected, so "()" emits nothing, while "(a,
    // )" yields "a" and then an empty string.
    if (sb.length() != 0) {
      add(sb.toString().trim());
    }

  }

  public final void splitParameterTypes(final String signature) {
    parseSignature(signature);
  }

  /**
   * Subclasses override either this or {@link #onParameterType}.
   */
  protected void add(String signature) {
    onParameterType(signature);
  }

  public void onParameterType(String type) {
    throw new UnsupportedOperationException("override add or onParameterType");
  }
}
