/*
 * Sets up a class-lookup popup over a heap snapshot. show gives a LookupPopup an options panel, a
 * renderer and a finder, and any change to the options controls schedules a refresh. On each
 * search, the finder reads the checkbox and reachability selection from the options panel. It
 * keeps the classes whose full name the matcher finds, sums their counts and sizes over the chosen
 * reachability levels, ranks and sorts them, and returns them as entries. The renderer writes each
 * entry as a simple name followed by a bracketed count and size, using the counters the finder
 * filled.
 */
package com.alvero.ae.classlookup;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.config.ClassName;
import com.alvero.heapsnapshot.SnapshotView;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.allocation.RetainedSizeCalculator;
import com.alvero.registry.BooleanPreference;
import com.alvero.registry.PreferenceStore;
import com.alvero.support.Utils;
import com.alvero.ui.Anchor;
import com.alvero.ui.CheckBoxBinder;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.ListItemRenderer;
import com.alvero.ui.MainFrame;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TextStyle;
import com.alvero.ae.inspect.ReachabilityPanel;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public final class ClassLookupDialogs {
  private ClassLookupDialogs() {
  }

  /**
   * When scoped is true a reachability selector is added; when it is false all reachability levels
   * are summed. includeZeroCount keeps classes whose summed count is 0.
   */
  public static void show(
          @NotNull final Heap snapshot,
          @NotNull final MainFrame mainFrame,
          final String searchString,
          final String title,
          final String includeSubclassesText,
          final boolean scoped,
          final boolean includeZeroCount,
          final SelectionHandler<ClassCountEntry> selectionHandler,
          @NotNull final IconSet icons,
          @NotNull final PreferenceStore preferences) {
    final LookupPopup<ClassCountEntry> popup = new LookupPopup<>(mainFrame, selectionHandler);

    popup.setSearchText(searchString);
    popup.setTitle(title);
    popup.setHint("Enter class name:");
    popup.setCellRenderer(new ClassEntryRenderer(snapshot, icons));

    final ClassLookupOptionsPanel optionsPanel = new ClassLookupOptionsPanel(includeSubclassesText, scoped, preferences);

    popup.setAnchorPanel(optionsPanel);
    // One listener serves both controls, so toggling either one reruns the search with the new
    // settings.
    final ActionListener listener = e -> popup.scheduleRefresh();
    optionsPanel.includeSubclassesCheckBox.addActionListener(listener);
    // reachabilityPanel is created only when scoped is true, which is the same condition that
    // guards this call.
    if (scoped) {
      Preconditions.requireNonNull(optionsPanel.reachabilityPanel).addActionListener(listener);
    }

    // The finder receives the options panel as a plain JPanel and casts it back, so the anchor
    // panel set above must be a ClassLookupOptionsPanel.
    popup.setMatchProvider(new ClassEntryFinder(snapshot, includeZeroCount));
  }

  /**
   * One row of lookup results. Its counters are mutable so that entries with the same class name
   * can be merged during a search.
   */
  public static final class ClassCountEntry {
    public final int classId;
    /** The class id, under the name the lookup's callers read. */
    public final int index;
    /**
     * Lower ranks sort first: 0 is the best match and 2 the weakest.
     */
    public final int rank;
    public final ValueCounter instanceCount;
    public final ValueCounter byteCount;
    /** The class's name, when the finder knew it (callers log it); null otherwise. */
    @Nullable
    public final ClassName className;

    /**
     * Leaves className null.
     */
    public ClassCountEntry(final int classId, final int rank, final int instanceCount, final long byteCount) {
      this(classId, rank, instanceCount, byteCount, null);
    }

    public ClassCountEntry(final int classId, final int rank, final int instanceCount, final long byteCount, @Nullable final ClassName className) {
      this.className = className;
      this.classId = classId;
      this.index = classId;
      this.rank = rank;
      this.instanceCount = new ValueCounter(instanceCount);
      this.byteCount = new ValueCounter(byteCount);
    }

    /**
     * Equality and hash use classId only, so two entries for the same id are equal even when their
     * rank or counts differ.
     */
    @Override
    public boolean equals(final Object obj) {
      return obj instanceof ClassCountEntry && classId == ((ClassCountEntry) obj).classId;
    }

    @Override
    public int hashCode() {
      return classId;
    }
  }

  /**
   * reachabilityPanel is null unless the panel was built with scoped set to true.
   */
  public static final class ClassLookupOptionsPanel extends JPanel {
    public final JCheckBox includeSubclassesCheckBox;
    public final ReachabilityPanel reachabilityPanel;

    public ClassLookupOptionsPanel(
            final String includeSubclassesText,
            final boolean scoped,
            @NotNull final PreferenceStore preferences) {
      super(new GridBagLayout());
      includeSubclassesCheckBox = SwingUtils.createCheckBox(includeSubclassesText);
      // The checkbox state is stored under the "class-lookup.include-subclasses" preference and
      // starts checked when nothing is stored.
      CheckBoxBinder.bindCheckBoxWithoutCallback(includeSubclassesCheckBox, new BooleanPreference(preferences, "class-lookup.include-subclasses", true));
      add(includeSubclassesCheckBox, new GridConstraints(0, 0, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 10, 0)));
      if (scoped) {
        reachabilityPanel = new ReachabilityPanel(preferences, "class-lookup", "Reachability from GC roots:");
        add(reachabilityPanel, new GridConstraints(0, 1, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 5, 0)));
      } else {
        reachabilityPanel = null;
      }
    }
  }

  private static final class ClassEntryFinder implements MatchProvider {
    private final Heap snapshot;
    private final boolean includeZeroCount;

    public ClassEntryFinder(final Heap snapshot, final boolean includeZeroCount) {
      this.snapshot = snapshot;
      this.includeZeroCount = includeZeroCount;
    }

    @NotNull
    public ClassCountEntry[] findEntries(@NotNull final Matcher matcher, @NotNull final String searchString, final JPanel optionsPanel) {
      final ClassLookupOptionsPanel options = (ClassLookupOptionsPanel) optionsPanel;
      final boolean includeSubclasses = options.includeSubclassesCheckBox.isSelected();
      final ReachabilityLevel[] reachabilityLevels;
      if (options.reachabilityPanel != null) {
        reachabilityLevels = options.reachabilityPanel.getSelectedReachabilities();
      } else {
        // With no reachability panel, every ReachabilityLevel is summed.
        reachabilityLevels = ReachabilityLevel.values();
      }
      final List<ClassCountEntry> list = new ArrayList<>();
      final RetainedSizeCalculator retainedSizeCalculator = snapshot.getRetainedSizeCalculator();
      final SnapshotView snapshotView = snapshot.snapshotView;
      final Map<String, ClassCountEntry> addedClassNames;
      final int heapNodeClassId;
      // The merge map and the HeapNode id are needed only when a snapshot view exists. Otherwise
      // heapNodeClassId stays 0 and is never read.
      if (snapshotView != null) {
        addedClassNames = new HashMap<>();
        heapNodeClassId = snapshot.classIdOf("HeapNode");
      } else {
        addedClassNames = null;
        heapNodeClassId = 0;
      }

      for (final int classId : snapshot.objectIds()) {
        final ClassName className = snapshot.getObject(classId).getHeapClass().getClassName();
        if (snapshotView != null) {
          // with a snapshot view, only ids whose chain reaches the HeapNode class are listed
          boolean chainInside = false;
          // Walks getNextId from the id itself until it reaches 0. For example, a chain 7 → 12 → 0
          // with HeapNode id 12 keeps id 7, while a chain 7 → 0 skips it.
          for (int childId = classId; childId != 0; childId = snapshot.getNextId(childId)) {
            if (childId == heapNodeClassId) {
              chainInside = true;
              break;
            }
          }
          if (!chainInside) {
            continue;
          }
        }

        // find() accepts a match anywhere in the full name, so a partial match is enough to list
        // the class.
        if (matcher.reset(className.getFullName()).find()) {
          int count = 0;
          long size = 0;
          for (ReachabilityLevel reachabilityLevel : reachabilityLevels) {
            count += retainedSizeCalculator.getCount(classId, includeSubclasses, reachabilityLevel);
            size += retainedSizeCalculator.getSize(classId, includeSubclasses, reachabilityLevel);
          }
          // A class whose levels all sum to zero is dropped unless includeZeroCount is set.
          if (count != 0 || includeZeroCount) {
            // Rank 2 means the pattern was found only in the full name. Rank 1 means the whole
            // simple name matches the pattern. Rank 0 also requires the literal search text inside
            // the simple name. For example, if the pattern matches all of "HashMap", search text
            // "Map" gives 0 and "HM" gives 1.
            int rank = 2;
            if (matcher.reset(className.getSimpleName()).matches()) {
              rank = 1;
              if (className.getSimpleName().contains(searchString)) {
                rank = 0;
              }
            }

            final ClassCountEntry entry;
            if (snapshotView != null) {
              // entries with the same full class name are merged
              final String fullClassName = className.getFullName();
              // When a later id has the same full name, only its count and size are added. The
              // first entry keeps its classId and rank.
              final ClassCountEntry existingEntry = addedClassNames.get(fullClassName);
              if (existingEntry != null) {
                existingEntry.instanceCount.add(count);
                existingEntry.byteCount.add(size);
                continue;
              }

              entry = new ClassCountEntry(classId, rank, count, size, className);
              addedClassNames.put(fullClassName, entry);
            } else {
              entry = new ClassCountEntry(classId, rank, count, size, className);
            }

            list.add(entry);
          }
        }
      }

      // Entries are sorted by rank first; names break ties. List.sort is stable, so entries whose
      // rank and name compare equal stay in iteration order.
      list.sort((o1, o2) -> {
        if (o1.rank != o2.rank) {
          return Utils.compare(o1.rank, o2.rank);
        }

        return snapshot.getObject(o1.classId).getHeapClass().getClassName().getSimpleNameNonNull()
                .compareToIgnoreCase(snapshot.getObject(o2.classId).getHeapClass().getClassName().getSimpleNameNonNull());
      });
      return list.toArray(new ClassCountEntry[0]);
    }

    public boolean accepts(@NotNull final ClassCountEntry entry) {
      return false;
    }

    @NotNull
    @Override
    public Object[] findMatches(@NotNull final Matcher matcher, @NotNull final String searchString, final JPanel optionsPanel) {
      return findEntries(matcher, searchString, optionsPanel);
    }

    @Override
    public boolean acceptsItem(@NotNull final Object entry) {
      return accepts((ClassCountEntry) entry);
    }
  }

  /**
   * Draws a ClassCountEntry as styled text after the class icon.
   */
  private static final class ClassEntryRenderer extends ListItemRenderer {
    @NotNull
    private final Heap snapshot;
    @NotNull
    private final IconSet icons;

    public ClassEntryRenderer(@NotNull final Heap snapshot, @NotNull final IconSet icons) {
      this.snapshot = snapshot;
      this.icons = icons;
    }

    protected void renderEntry(@NotNull final ClassCountEntry entry) {
      appendText(icons.classLabel);
      setSpacing(DpiScale.SMALL);

      // The name is looked up again from the snapshot by classId, not taken from entry.className.
      final ClassName className = snapshot.getObject(entry.classId).getHeapClass().getClassName();
      applyStyle(className.getSimpleNameNonNull(), TextStyle.activeTab);
      applyStyle(" [", TextStyle.focusedTab);
      final String outerName = className.getOuterName();
      // When there is an outer name, it opens the bracket and is followed by "; " before the
      // count.
      if (!outerName.isEmpty()) {
        applyStyle(outerName, TextStyle.focusedTab);

        applyStyle("; ", TextStyle.focusedTab);
      }

      applyStyle(entry.instanceCount.formatValue(), TextStyle.focusedTab);

      final boolean hasInstances = entry.instanceCount.getMyValue() != 0;
      // With a count of 1 the singular is used and the byte size follows. With 0 the bracket
      // closes right after " instances]" and no size is shown. Any other count gets " instances; "
      // and then the size.
      if (entry.instanceCount.getMyValue() == 1) {
        applyStyle(" instance; ", TextStyle.focusedTab);
      } else {
        applyStyle(hasInstances ? " instances; " : " instances]", TextStyle.focusedTab);
      }

      if (hasInstances) {
        applyStyle(entry.byteCount.formatValue(), TextStyle.focusedTab);
        applyStyle(" bytes]", TextStyle.focusedTab);
      }
    }

    @Override
    protected void bindValue(@NotNull final Object value) {
      // The popup hands the renderer untyped values, so each value must be a ClassCountEntry.
      renderEntry((ClassCountEntry) value);
    }
  }
}
