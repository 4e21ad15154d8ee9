/*
 * Turns the text lines of the enabled NamedText entries into include and exclude rules, and
 * answers whether a class or method is matched by them. Each rule has a class pattern and may also
 * have a method pattern and a signature pattern, where '*' matches any run of characters. A method
 * is matched only when no include rule matches it and at least one exclude rule does. Instances
 * never change: withEntries and withInverted reparse into a new model. Static helpers test one
 * index against a pair of bit markers.
 */
package com.alvero.ui;

import com.alvero.core.snapshot.BitMarkers;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.graph.NamedText;
import com.alvero.ak.alloc.AllocationContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ColumnModel {
  @NotNull
  private final List<NamedText> entries;
  public final boolean inverted;
  /**
   * Filtered methods are collapsed, so the frame marks apply: the callers' name for inverted.
   */
  public final boolean filterEnabled;
  @NotNull
  private final ArrayList<Rule> includeRules = new ArrayList<>();
  @NotNull
  private final ArrayList<Rule> excludeRules = new ArrayList<>();

  public ColumnModel(@NotNull List<NamedText> entries, boolean inverted) {
    this.entries = new ArrayList<>();
    this.inverted = inverted;
    // filterEnabled is always set to the same value as inverted.
    this.filterEnabled = inverted;
    for (NamedText entry : entries) {
      this.entries.add(entry);
      if (!entry.isEnabled()) continue;
      String[] lines = entry.getLines();
      for (String line : lines) {
        // Rules keep the order of the entries and of their lines, though matching only asks
        // whether any rule hits.
        parseRule(line, includeRules, excludeRules);
      }
    }
  }

  /**
   * Syntax is "[+]class" or "[+]class:method(signature)". For example "+ com.foo.*:bar(*)" gives
   * an include rule with class "com.foo.*", method "bar" and signature "(*)", and a line without
   * '+' gives an exclude rule.
   */
  private void parseRule(
      @NotNull String line,
      @NotNull ArrayList<Rule> includeRules,
      @NotNull ArrayList<Rule> excludeRules) {
    // '#' marks a comment only as the very first character, before any trimming.
    if (line.startsWith("#")) return;
    final boolean include;
    if (line.startsWith("+")) {
      include = true;
      line = line.substring(1).trim();
    } else {
      include = false;
      line = line.trim();
    }
    // Blank lines, and a lone "+", produce no rule.
    if (line.isEmpty()) return;

    final String classWildcard;
    final String methodWildcard;
    final String signatureWildcard;
    int colonIndex = line.indexOf(':');
    // With no colon, method and signature stay null, so the rule matches every method of the
    // matched classes.
    if (colonIndex == -1) {
      classWildcard = line.trim();
      methodWildcard = null;
      signatureWildcard = null;
    } else {
      classWildcard = line.substring(0, colonIndex).trim();
      String rest = line.substring(colonIndex + 1);
      int parenIndex = rest.indexOf('(');
      // A line with a colon but no '(' or no closing ')' is dropped without any error.
      if (parenIndex == -1 || !rest.endsWith(")")) return;
      methodWildcard = rest.substring(0, parenIndex).trim();
      // The signature keeps its parentheses, so "bar(int)" gives method "bar" and signature
      // "(int)".
      signatureWildcard = rest.substring(parenIndex).trim();
    }

    Rule rule = new Rule(classWildcard, methodWildcard, signatureWildcard);
    if (include) {
      includeRules.add(rule);
    } else {
      excludeRules.add(rule);
    }
  }

  public boolean matchesClass(@NotNull String className) {
    // Uses the placeholders "!" and "(!)", so a rule counts for a class only if its method and
    // signature patterns are null or accept them. "com.*:*(*)" applies, because "(*)" matches
    // "(!)", while "com.*:foo(*)" does not.
    return matchesMethod(className, "!", "(!)");
  }

  /** Whether the method falls under the filters (is filtered), as matchesMethod. */
  public boolean isIncluded(@NotNull String className, @NotNull String methodName, @NotNull String signature) {
    return matchesMethod(className, methodName, signature);
  }

  public boolean isFiltered(@NotNull String className) {
    return matchesClass(className);
  }

  public boolean matchesMethod(
      @NotNull String className,
      @NotNull String methodName,
      @NotNull String signature) {
    // Include rules take precedence: any include match returns false at once, whatever the exclude
    // rules say. With no rules at all the result is false.
    if (anyMatch(includeRules, className, methodName, signature)) return false;
    return anyMatch(excludeRules, className, methodName, signature);
  }

  public static boolean isAllowed(
      @Nullable PooledBitMarker selectedItems,
      @Nullable AllocationContext selectedGroup,
      int index) {
    // True when the index is marked in selectedItems and not marked in selectedGroup.
    return BitMarkers.isMarked(selectedItems, index) && !AllocationContext.isMarkedIn(selectedGroup, index);
  }

  public static boolean matches(
      @Nullable PooledBitMarker selectedItems,
      @Nullable AllocationContext selectedGroup,
      int index) {
    return isAllowed(selectedItems, selectedGroup, index);
  }

  public static boolean isAllowedWith(
      @Nullable PooledBitMarker selectedItems,
      @NotNull PooledBitMarker selectedGroup,
      int index) {
    // Same test as isAllowed, but the group is a non-null marker read directly.
    return BitMarkers.isMarked(selectedItems, index) && !selectedGroup.isMarked(index);
  }

  @NotNull
  public static final ColumnModel EMPTY;

  static {
    EMPTY = new ColumnModel(new ArrayList<>(), false);
  }

  @NotNull
  public static final ColumnModel DEFAULT = EMPTY;
  @NotNull
  public static final ColumnModel NO_FILTERS = EMPTY;

  public @NotNull NamedText[] getEntries() {
    // Returns a fresh array, so a caller that changes it does not change the model.
    NamedText[] entries = this.entries.toArray(new NamedText[0]);
    if (entries == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return entries;
  }

  public static boolean anyMatch(
      @NotNull ArrayList<? extends Rule> rules,
      @NotNull String className,
      @NotNull String methodName,
      @NotNull String signature) {
    // Stops at the first rule that matches. An empty list gives false.
    for (Rule rule : rules) {
      if (rule.matches(className, methodName, signature)) {
        return true;
      }
    }
    return false;
  }

  @NotNull
  public ColumnModel withEntries(@NotNull List<NamedText> entries) {
    return new ColumnModel(entries, inverted);
  }

  @NotNull
  public ColumnModel withInverted(boolean inverted) {
    // Rebuilds the rules from the same entries under the new inverted value.
    return new ColumnModel(entries, inverted);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ColumnModel that = (ColumnModel) o;
    // The rule lists are left out because they are derived from entries, and filterEnabled always
    // follows inverted.
    return inverted == that.inverted && entries.equals(that.entries);
  }

  @Override
  public int hashCode() {
    return 31 * entries.hashCode() + (inverted ? 1 : 0);
  }

  /**
   * A null pattern matches any target. Only '*' is special, and all other characters must match
   * exactly, case included. For example, "com.*.Foo" matches "com.a.b.Foo".
   */
  public static boolean wildcardMatch(
      @Nullable String pattern,
      @NotNull String target) {
    if (pattern == null) {
      return true;
    }
    return wildcardMatchAt(pattern, target, 0, 0);
  }

  /**
   * Backtracks over each '*'. For pattern "a*c" and target "abc": 'a' matches, the star is
   * skipped, then the rest "c" is tried at "bc" (fails) and at "c" (succeeds).
   */
  private static boolean wildcardMatchAt(@NotNull String pattern, @NotNull String target, int p, int t) {
    int pn = pattern.length();
    int tn = target.length();

    while (t < tn) {
      if (p < pn && pattern.charAt(p) == '*') {
        do {
          p++;
        } while (p < pn && pattern.charAt(p) == '*');

        // A trailing run of stars accepts whatever is left of the target.
        if (p == pn) return true;

        while (t < tn) {
          if (wildcardMatchAt(pattern, target, p, t++)) {
            return true;
          }
        }
        return false;
      }

      // Fails when the pattern is used up while target characters remain, or when two literal
      // characters differ.
      if (p == pn || target.charAt(t) != pattern.charAt(p)) {
        return false;
      }
      p++;
      t++;
    }

    while (p < pn && pattern.charAt(p) == '*') p++;

    // The target is used up, so the pattern matches only if nothing but '*' was left; "ab**"
    // against "ab" is true.
    return p >= pn;
  }

  private static final class Rule {
    @Nullable
    private final String classPattern;
    @Nullable
    private final String methodPattern;
    @Nullable
    private final String signaturePattern;

    public Rule(@Nullable String classPattern, @Nullable String methodPattern, @Nullable String signaturePattern) {
      // A pattern of "*" or "**" becomes null, which matches without scanning.
      this.classPattern = nullIfWildcard(classPattern);
      this.methodPattern = nullIfWildcard(methodPattern);
      this.signaturePattern = nullIfWildcard(signaturePattern);
    }

    boolean matches(@NotNull String className, @NotNull String methodName, @NotNull String signature) {
      // All three parts must match. A null part matches anything.
      return
          wildcardMatch(classPattern, className) &&
          wildcardMatch(methodPattern, methodName) &&
          wildcardMatch(signaturePattern, signature);
    }

    @Nullable
    private static String nullIfWildcard(@Nullable String pattern) {
      if ("*".equals(pattern) || "**".equals(pattern)) {
        return null;
      }
      return pattern;
    }
  }
}
