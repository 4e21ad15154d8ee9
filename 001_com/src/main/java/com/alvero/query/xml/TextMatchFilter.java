/*
 * Marks the candidates whose text contains a match for the pattern. Text is read in up to four
 * ways, tried in order: the snapshot's string reading, a CharReader with the value key, the id
 * mapper's data and name, and finally the class's ValueDecoder description. The pattern is applied
 * with find, so a substring is enough rather than a full match. Subclasses receive reportProgress
 * calls while candidates are scanned.
 */
package com.alvero.query.xml;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ValueDecoder;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.heapsnapshot.SnapshotView;
import com.alvero.ak.arrayview.CharReader;
import com.alvero.util2.PatternUtils;

import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Matches Strings and Java objects to given pattern.
 */
abstract public class TextMatchFilter extends Query {

  @NotNull
  private final HeapMarker candidates;
  /**
   * One Matcher is reset for every string, so a filter instance must not be evaluated on several
   * threads at once.
   */
  @NotNull
  private final java.util.regex.Matcher pattern;
  private final boolean matchDirect;
  private final boolean matchInherited;
  private final String valueKey;
  private final boolean matchDerived;
  public static final Matcher NEVER_MATCHER = PatternUtils.regexMatcher("$\0^");

  public TextMatchFilter(
    @NotNull HeapMarker candidates,
    @NotNull String pattern,
    boolean isRegEx,
    boolean caseSensitive,
    boolean matchDirect,
    boolean matchInherited,
    String valueKey,
    boolean matchDerived
  ) {
    this(
            candidates,
            PatternUtils.createMatcher(pattern, isRegEx, caseSensitive),
      matchDirect, matchInherited, valueKey, matchDerived
    );
  }

  /**
   * @param candidates objects for possible strings-values
   * @param pattern regular expression
   * @param matchDirect whether objects for which isStringObject holds are matched
   * @param matchInherited whether other objects readable as strings are matched
   * @param valueKey non-null: objects not readable as strings are read as text using this key
   */
  public TextMatchFilter(@NotNull HeapMarker candidates, @NotNull Matcher pattern, boolean matchDirect, boolean matchInherited, @Nullable String valueKey, boolean matchDerived) {
    if (candidates == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (pattern == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.candidates = candidates;
    this.pattern = pattern;
    this.matchDirect = matchDirect;
    this.matchInherited = matchInherited;
    this.valueKey = valueKey;
    this.matchDerived = matchDerived;
  }

  @Override
  @NotNull
	public final HeapMarker evaluate(@NotNull HeapSnapshot g) {
    if (g == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final HeapMarker result = g.newMarkSet();
    // Also caps the characters read through CharReader: for an array of 3,000,000 elements, only
    // the first 1,048,576 are read.
    int eachProgressSteps = 1048576;
    // Created only when a value key is given; the value-key branch below is its only user.
    CharReader cr = valueKey != null
      ? new CharReader(g, eachProgressSteps)
      : null;

    int i = 0;
    for (BitMarkerIterator bmi = candidates.iterator(); bmi.next(); i++) {

      final int id = bmi.current();
      String s = g.readString(id, true);
      boolean matched = false;
      // When readString returns text, the value-key and id-mapper branches are skipped, even if
      // the flags exclude this kind of object.
      if (s != null) {
        // Objects for which isStringObject holds count as direct and other readable ones as
        // inherited; each kind is tried only if its flag is set.
        boolean inherited = !g.isStringObject(id);
        if ((matchDirect && !inherited || matchInherited && inherited) && pattern.reset(s).find()) {
          result.mark(id);
          matched = true;
        }
      } else if (valueKey != null) {

        // Ids that are not readable under a value key get no text match, though the derived check
        // below may still mark them.
        if (cr.isReadable(id)) {
          final int limit = eachProgressSteps;
          final int anArrayLength = g.getArrayLength(id, 0);
          final int len = Math.min(anArrayLength, limit);
          s = cr.readString(valueKey, id, 0L, len);

          if (s != null && pattern.reset(s).find()) {
            result.mark(id);
            matched = true;
          }
        }
      } else {
        // neither a String nor a value key: match the id mapper's data and name of the object
        final SnapshotView v = g.idMapper;
        if (v != null && v.isNode(id)) {
          String data = v.getString(id);
          String name = v.getName(id);
          if (pattern.reset(data).find() || pattern.reset(name).find()) {
            result.mark(id);
            matched = true;
          }
        }
      }

      // The derived description is tried only after every other way has failed, and only for
      // classes that have a ValueDecoder.
      if (!matched && matchDerived) {
        ClassInfo classinfo = g.getClassInfoOf(id);
        ValueDecoder valueDecoder = classinfo.getExtraInfo();
        if (null != valueDecoder) {
          String derived = valueDecoder.describe(g, id);
          if (pattern.reset(derived).find()) {
            result.mark(id);
            matched = true;
          }
        }
      }

      // i counts every candidate, so progress fires at 0, 10000, 20000 regardless of matches.
      if (i % 10000 == 0) {
        reportProgress(i);
      }
    }

    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  protected abstract void reportProgress(int i);
}
