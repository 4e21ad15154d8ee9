/*
 * Marks every object whose generation description fully matches the pattern. Results are cached
 * per generation value, so describeGeneration and the regex run once for each distinct generation.
 */
package com.alvero.query.xml;

import app.hash.IntMap;
import com.alvero.graph.SnapshotData;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.util2.MathUtils;
import com.alvero.util2.PatternUtils;

import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;

final public class StringRegexFilter extends Query {

  @NotNull
  private final Matcher stringMatcher;

  /**
   * @param regexPatternString pattern matched against the generation descriptions of objects
   */
  public StringRegexFilter(@NotNull String regexPatternString) {
    if (regexPatternString == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    stringMatcher = PatternUtils.compileMatcher(regexPatternString);
  }

  @Override
	public HeapMarker evaluate(@NotNull HeapSnapshot g) {
    if (g == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    final HeapMarker result = g.newMarkSet();
    if(g.hasGenerations()){
      SnapshotData d = g.getSnapshotInfo();
      // build cache
      IntMap<Boolean> classNameToMatches = new IntMap<Boolean>();
      // Ids run from 1 to the scratch set's capacity minus one, so id 0 is skipped.
      int n = g.getScratchSet().getCapacity();
      for (int i = 1; i < n; i++) {
        int cl = g.getGenerationOrMax(i);
        Boolean matches = classNameToMatches.get(cl);
        
        // A missing entry means this generation has not been seen yet; matches() then requires the
        // whole description to match, not just a substring.
        if (null == matches) {
          String className = d.describeGeneration(cl);
          matches = !!stringMatcher.reset(className).matches();
          classNameToMatches.put(cl, matches);
        }
        if (matches) {
          result.mark(i);
        }
      }
    } else {
      // Without generations, reportFailure is called and this method marks nothing.
      MathUtils.reportFailure();    
    }
    return result;
  }
}
