package com.alvero.ae.timeline;

import app.hash.IntObjectMap;
import com.alvero.annotations.NotNull;
import com.alvero.marker.PooledMarker;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.HeapPaths;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProfileData;

import java.util.regex.Matcher;

public final class RegexMarker {

  @NotNull private final PooledMarker marks;
  @NotNull final Matcher matcher;

  /**
   * Marks every node whose method signature {@code owner.methodName} is found by the given
   * matcher. Nodes flagged as own are skipped; match results are cached per method index.
   *
   * <p>After the node scan, {@link HeapPaths#markDescendants(ProfileData, PooledMarker)} expands
   * the marks to the descendants of marked nodes.
   *
   * @param record   the parsed profiler snapshot
   * @param matcher  a compiled {@code Pattern.matcher}, reset for each lookup
   */
  public RegexMarker(@NotNull ProfileData record, @NotNull Matcher matcher) {
    marks = record.createSummary();
    this.matcher = matcher;

    final IntObjectMap<Boolean> cached = new IntObjectMap<>();
    final StringBuilder sb = new StringBuilder();
    final FrameTable ts = record.getFrameTable();

    // Index 0 is never scanned or marked. The bound comes from the marker's capacity.
    for (int i = 1, c = marks.getCapacity(); i < c; i++) {
      final MethodInfo fi = ts.requireMethod(i);

      if (fi.isOwn) {
        continue;
      }

      boolean match;

      final Boolean cachedValue = cached.get(fi.getIndex());

      if (cachedValue != null) {
        match = cachedValue;
      } else {
        sb.setLength(0);
        // The builder is reused to avoid an allocation per method.
        sb.append(fi.getOwner().getFullName()).append('.').append(fi.getName());

        // find matches any substring, so "Foo" matches "com.x.Foo.bar". Reset drops any state left
        // from the previous input.
        match = matcher.reset(sb).find();

        cached.put(fi.getIndex(), match);
      }

      if (match) {
        marks.mark(i);
      }
    }

    // This must run after every direct mark is set, or later marks would miss their descendants.
    HeapPaths.markDescendants(record, marks);
  }

  public boolean matches(int frame) {
    return isMarked(frame);
  }

  public boolean isMarked(int nodeIndex) {
    // Zero and negative indices always report unmarked.
    return nodeIndex > 0 && marks.isMarked(nodeIndex);
  }
}
