/*
 * An immutable filter set built from ScriptSource groups. Each enabled group's lines are parsed
 * into include and exclude rules made of package, class and argument wildcard patterns, and
 * isExcluded reports a name as filtered when an exclude rule matches and no include rule does. The
 * same groups are passed to ColumnModel as NamedText, and the collapse flag is copied into several
 * fields that are read under different names. Changes produce new instances through withRules and
 * withCollapse, and the static helpers combine marker checks into visibility tests.
 */
package com.alvero.ui;

import com.alvero.ae.methodlist.MethodState;
import com.alvero.annotations.NotNull;
import com.alvero.graph.NamedText;
import com.alvero.annotations.Nullable2;
import com.alvero.marker.Markers;
import com.alvero.marker.PooledMarker;
import com.alvero.snapshot.ScriptSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Include rules always override exclude rules. Disabled groups stay in entries, so they are saved
 * and shown, but they add no rules. The graph views know the same filter set as the ColumnModel
 * this extends (both parse the same filter groups; collapse is ColumnModel.inverted).
 */
public final class MethodMatcher extends ColumnModel {
  /**
   * Has no groups and no rules, so isExcluded returns false for every name; ALL is this same
   * instance.
   */
  public static final @NotNull MethodMatcher EMPTY = new MethodMatcher(new ArrayList<>(), false);
  public static final @NotNull MethodMatcher ALL = EMPTY;

  /**
   * A null pattern matches any string, so each field narrows the rule only when it is set.
   */
  private static final class FilterRule {
    private final @Nullable2 String packagePattern;
    private final @Nullable2 String classPattern;
    private final @Nullable2 String argsPattern;

    public FilterRule(@Nullable2 String packagePattern, @Nullable2 String classPattern, @Nullable2 String argsPattern) {
      this.packagePattern = nullIfWildcard(packagePattern);
      this.classPattern = nullIfWildcard(classPattern);
      this.argsPattern = nullIfWildcard(argsPattern);
    }

    boolean matches(@NotNull String packageName, @NotNull String className, @NotNull String args) {
      return MethodMatcher.matches(packagePattern, packageName) &&
             MethodMatcher.matches(classPattern, className) &&
             MethodMatcher.matches(argsPattern, args);
    }

    private static @Nullable2 String nullIfWildcard(@Nullable2 String s) {
      // "*" and "**" match every string anyway, so they become null and skip the wildcard walk.
      return "*".equals(s) || "**".equals(s) ? null : s;
    }
  }

  /**
   * Copied from the given list, in order, for use by getRules, equals and withCollapse.
   */
  private final @NotNull List<ScriptSource> entries;

  private final @NotNull ArrayList<FilterRule> includeRules = new ArrayList<>();
  private final @NotNull ArrayList<FilterRule> excludeRules = new ArrayList<>();

  public final boolean collapse;
  /**
   * Filtered methods are collapsed, so the frame marks apply: the callers' names for collapse.
   */
  public final boolean cacheable;
  public final boolean marksEnabled;
  /** collapse under the names the call trees read to know whether filtering is on. */
  public final boolean filteringEnabled, filterEnabled;

  public MethodMatcher(@NotNull List<ScriptSource> rules, boolean collapse) {
    super(rules.stream().map(rule -> new NamedText(rule.getName(), rule.getContent(), rule.isEnabled())).toList(), collapse);
    entries = new ArrayList<>();
    this.collapse = collapse;
    // All five flags hold the same collapse value.
    this.cacheable = collapse;
    this.marksEnabled = collapse;
    this.filteringEnabled = collapse;
    this.filterEnabled = collapse;

    for (ScriptSource filter : rules) {
      entries.add(filter);
      if (!filter.isEnabled()) continue;
      for (String s : filter.getLines()) {
        parseRule(s, includeRules, excludeRules);
      }
    }
  }

  /** isVisible under the name the call tree providers use. */
  public static boolean matches(@Nullable2 PooledMarker localMarks, @Nullable2 MethodState filtered, int cost) {
    return isVisible(localMarks, filtered, cost);
  }

  public static boolean isVisible(@Nullable2 PooledMarker localMarks, @Nullable2 MethodState filtered, int cost) {
    return Markers.hasMarker(localMarks, cost) && !MethodState.isMarked(filtered, cost);
  }

  public static boolean isVisibleByMarker(@Nullable2 PooledMarker localMarks, @NotNull PooledMarker filtered, int cost) {
    return isVisibleTo(localMarks, filtered, cost);
  }

  public static boolean isVisibleTo(@Nullable2 PooledMarker localMarks, @NotNull PooledMarker filtered, int cost) {
    return Markers.hasMarker(localMarks, cost) && !filtered.isSet(cost);
  }

  /**
   * Parses one filter line: lines starting with '#' are ignored, a leading '+' marks an include rule,
   * and an optional "class(args)" part follows a ':' separator.
   */
  private void parseRule(
      @NotNull String line,
      @NotNull ArrayList<FilterRule> includes,
      @NotNull ArrayList<FilterRule> excludes
  ) {
    // Only a '#' in the first column makes a comment; the '+' is stripped before trimming, so "+
    // org.x.*" is also an include rule.
    if (line.startsWith("#")) return;
    final boolean include;
    final String text;
    if (line.startsWith("+")) {
      include = true;
      text = line.substring(1).trim();
    } else {
      include = false;
      text = line.trim();
    }
    if (text.isEmpty()) {
      return;
    }
    final String packagePattern;
    String className = null;
    String argsPattern = null;
    // For example, "+com.foo.*:Bar(int)" gives package "com.foo.*", class "Bar" and args "(int)",
    // with the parentheses kept. After a ':', the class part must contain '(' and end with ')', or
    // the line adds no rule.
    final int separatorPos = text.indexOf(':');
    if (separatorPos == -1) {
      packagePattern = text.trim();
    } else {
      packagePattern = text.substring(0, separatorPos).trim();
      final String suffix = text.substring(separatorPos + 1);
      final int argsPos = suffix.indexOf('(');
      if (argsPos == -1 || !suffix.endsWith(")")) {
        return;
      }
      className = suffix.substring(0, argsPos).trim();
      argsPattern = suffix.substring(argsPos).trim();
    }
    final FilterRule rule = new FilterRule(packagePattern, className, argsPattern);
    if (include) {
      includes.add(rule);
    } else {
      excludes.add(rule);
    }
  }

  public boolean isFilteredName(@NotNull String name) {
    // The name is tested against package patterns, with "!" and "(!)" passed as class and args, so
    // rules with a class part match only if their patterns accept these. For a package-only rule,
    // "org.apache.*" filters "org.apache.Foo".
    return isExcluded(name, "!", "(!)");
  }

  public boolean matches(@NotNull String name) {
    return isFilteredName(name);
  }

  /** Whether the filter marks the method (class, method name, descriptor), as isExcluded. */
  public boolean matches(@NotNull String className, @NotNull String methodName, @NotNull String descriptor) {
    // The class name is tested against the package pattern, the method name against the class
    // pattern, and the descriptor against the args pattern.
    return isExcluded(className, methodName, descriptor);
  }

  public boolean isExcluded(@NotNull String packageName, @NotNull String className, @NotNull String args) {
    if (anyMatch(includeRules, packageName, className, args)) {
      return false;
    }
    return anyMatch(excludeRules, packageName, className, args);
  }

  public @NotNull ScriptSource[] getRules() {
    // Returns a new array holding every group in the order given.
    return entries.toArray(new ScriptSource[0]);
  }

  public static boolean anyMatch(
      @NotNull List<? extends FilterRule> rules, @NotNull String packageName, @NotNull String className, @NotNull String args) {
    for (FilterRule rule : rules) {
      // Stops at the first matching rule; an empty list gives false.
      if (rule.matches(packageName, className, args)) {
        return true;
      }
    }
    return false;
  }

  public @NotNull MethodMatcher withRules(@NotNull List<ScriptSource> rules) {
    return new MethodMatcher(rules, collapse);
  }

  public @NotNull MethodMatcher withCollapse(boolean collapse) {
    // Reuses the entries, but the constructor copies them into a new list, so the two instances
    // share no list.
    return new MethodMatcher(entries, collapse);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    //noinspection SimplifiableIfStatement
    if (o == null || getClass() != o.getClass()) return false;

    MethodMatcher that = (MethodMatcher) o;

    // Rules are derived from the entries, so only entries and collapse are compared; hashCode uses
    // the same two.
    return collapse == that.collapse && entries.equals(that.entries);
  }

  @Override
  public int hashCode() {
    return 31 * entries.hashCode() + (collapse ? 1 : 0);
  }

  public static boolean matches(@Nullable2 String pattern, @NotNull String s) {
    // A null pattern, set for a missing, "*" or "**" pattern, accepts any string.
    return pattern == null || wildcardMatch(pattern, s, 0, 0);
  }

  // '*' in the pattern matches any run of characters, including an empty one
  private static boolean wildcardMatch(@NotNull String pattern, @NotNull String text, int pPos, int tPos) {
    // Literal characters must match one to one. At a '*', a run of stars is skipped and the rest
    // of the pattern is tried from each later text position, so "org.*Test" matches "org.FooTest"
    // once the tail is tried at "Test".
    final int pLen = pattern.length();
    final int tLen = text.length();
    while (tPos < tLen) {
      if (pPos < pLen && pattern.charAt(pPos) == '*') {
        ++pPos;
        while (pPos < pLen && pattern.charAt(pPos) == '*') {
          ++pPos;
        }
        // A trailing '*' accepts whatever text is left, so "c8*" matches "c8x".
        if (pPos == pLen) {
          return true;
        }
        while (tPos < tLen) {
          if (wildcardMatch(pattern, text, pPos, tPos++)) {
            return true;
          }
        }
        return false;
      }
      if (pPos == pLen || text.charAt(tPos) != pattern.charAt(pPos)) {
        return false;
      }
      ++tPos;
      ++pPos;
    }
    // Once the text is used up, the match holds only if all that remains of the pattern is stars,
    // so "a*" matches "a" but "ab" does not match "a".
    while (pPos < pLen && pattern.charAt(pPos) == '*') {
      ++pPos;
    }
    return pPos >= pLen;
  }
}
