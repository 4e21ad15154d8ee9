/*
 * Builds a tree table of the snapshot files already stored locally, with Name, Annotation, Time
 * and Size columns. buildRows reads the repository, indexes the entries by their header guid in
 * filesByApp, and emits either plain entries or one SnapshotGroup per application. childrenOf,
 * sizeOf and creationTimeOf look groups up in that same map, so they rely on buildRows having run
 * first. Groups and entries get stable keys through keyOf, and the renderers and comparators
 * accept only these two node kinds, throwing UnexpectedValueException on anything else.
 */
package com.alvero.ae.download;

import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ui.tree.ElementSpec;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.sessions.AgentRegistry;
import com.alvero.injection.ServiceComponent;
import com.alvero.support.CollectionUtils;
import com.alvero.support.FileUtils;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.IconSet;
import com.alvero.tree.model.Spacing;
import com.alvero.ui.TextStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

final class SnapshotFileTable extends ElementTreeModel2<SnapshotItem> {
  @NotNull private final AgentRegistry openedFiles;
  @NotNull private final SnapshotManager repository;
  @NotNull private final IconSet icons;

  /**
   * Rebuilt on every buildRows call; maps a header guid to all local entries with that guid,
   * including the empty guid.
   */
  @NotNull private final HashMap<String, ArrayList<SnapshotEntry>> filesByApp = new HashMap<>();

  /**
   * When false, every entry is a top-level row; it is read on each rebuild, so a change takes
   * effect at the next buildRows.
   */
  boolean groupByApp;

  public SnapshotFileTable(@NotNull ServiceComponent service, boolean groupByApp) {
    super(SnapshotItem.EMPTY_ARRAY);
    openedFiles = service.getAgentRegistry();
    repository = service.getSnapshotManager();
    icons = service.getIcons();
    this.groupByApp = groupByApp;

    addColumn(new TreeColumn<>("Name", new FileNameComparator(), new FileNameRenderer()));
    addColumn(new TreeColumn<>("Annotation", new AnnotationComparator(), new AnnotationRenderer(), "Free-form text description stored directly in the snapshot file"));
    // Time is the column the table starts sorted by.
    addSortedColumn(new TreeColumn<>("Time", Comparator.comparingLong(this::creationTimeOf), new CreationTimeRenderer(),
        "Snapshot creation date/time"));
    addColumn(new TreeColumn<>("Size", Comparator.comparingLong(this::sizeOf),
        new ElementBuilder<SnapshotItem>() {
          {
            setAlignment(ElementSpec.Alignment.RIGHT);
          }

          @Override
          protected void configure(@NotNull ActionContext<? extends SnapshotItem> context) {
            long size = sizeOf(context.value);
            // Sizes below 1,048,576 bytes show as "< 1 MB", so a 500,000-byte file reads "< 1 MB"
            // while larger ones go through formatMegabytes; a group shows the sum of its files.
            appendText(size < 1_048_576L ? "< 1 MB" : TimeLabels.formatMegabytes(size));
          }
        }, "Snapshot file size"));
  }

  @NotNull
  protected SnapshotItem[] buildRows() {
    // Clearing first drops guids whose files have disappeared since the previous rebuild.
    filesByApp.clear();
    for (SnapshotEntry entry : repository.getExistingSnapshots()) {
      String guid = entry.data.header.getGuid();
      CollectionUtils.getOrCreateListInMap(filesByApp, guid).add(entry);
    }

    ArrayList<SnapshotItem> rows = new ArrayList<>();
    filesByApp.forEach((guid, entries) -> {
      // A group row is made only when grouping is on, the guid is non-empty and at least two files
      // share it; e.g. three files with guid A, one with guid B and one with an empty guid give
      // one group A plus two plain rows.
      if (!groupByApp || guid.isEmpty() || entries.size() <= 1) {
        CollectionUtils.addAll(rows, entries);
      } else {
        // The group carries the guid, which childrenOf and the size and time columns use to find
        // its files again in filesByApp.
        rows.add(new SnapshotGroup(entries.getFirst().data.header.getGuid(), appNameOf(entries)));
      }
    });

    SnapshotItem[] snapshots = rows.toArray(SnapshotItem.EMPTY_ARRAY);
    if (snapshots == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return snapshots;
  }

  @NotNull
  protected SnapshotItem[] childrenOf(@NotNull SnapshotItem node) {
    if (node instanceof SnapshotGroup group) {
      ArrayList<SnapshotEntry> files = filesByApp.get(group.guid);
      // buildRows only makes groups for two or more files, so a shorter list means the map changed
      // after the row was built.
      Preconditions2.requireTrue(files.size() > 1);

      SnapshotItem[] array = files.toArray(new SnapshotEntry[0]);
      if (array != null) {
        return array;
      }
    } else if (node instanceof SnapshotEntry) {
      // Entries are always leaves.
      SnapshotItem[] empty = SnapshotEntry.EMPTY_ARRAY;
      if (empty != null) {
        return empty;
      }
    } else {
      throw new UnexpectedValueException(node);
    }

    throw new IllegalStateException("Method must not return null");
  }

  @NotNull
  public Object keyOf(@NotNull SnapshotItem node) {
    // Groups are keyed by guid and entries by their File, so rows rebuilt as new objects still
    // match the keys from the previous build.
    if (node instanceof SnapshotGroup magicFiles) {
      String guid = magicFiles.guid;
      if (guid != null) {
        return guid;
      }
    } else if (node instanceof SnapshotEntry entry) {
      File file = entry.file;
      if (file != null) {
        return file;
      }
    } else if (node != null) {
      return node;
    }

    throw new IllegalStateException("Method must not return null");
  }

  @NotNull
  private static String appNameOf(@NotNull ArrayList<SnapshotEntry> entries) {
    // The group's name comes from the first entry's header; requireNonEmpty guards the getFirst
    // call.
    String appName = Preconditions2.requireNonEmpty(entries).getFirst().data.header.getAppName();
    if (appName == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return appName;
  }

  private long sizeOf(@NotNull SnapshotItem node) {
    if (node instanceof SnapshotEntry entry) {
      // File.length reads the disk on each call and returns 0 for a file that no longer exists.
      return entry.file.length();
    }

    if (node instanceof SnapshotGroup group) {
      long size = 0L;
      // Sums the lengths of all files in the group, read fresh from disk each time.
      for (SnapshotEntry entry : filesByApp.get(group.guid)) {
        size += entry.file.length();
      }
      return size;
    }

    return 0L;
  }

  private long creationTimeOf(@NotNull SnapshotItem node) {
    if (node instanceof SnapshotEntry entry) {
      return entry.creationTime;
    }

    if (node instanceof SnapshotGroup group) {
      // Zero here stands for "no time taken yet".
      long max = 0L;
      for (SnapshotEntry entry : filesByApp.get(group.guid)) {
        long time = entry.creationTime;
        // Keeps the smallest time, so a group shows its earliest snapshot; times 300, 100, 200
        // give 300, then 100, and 200 is skipped. A held value of 0 counts as unset, so the next
        // entry's time replaces it.
        if (max == 0L || max > time) {
          max = time;
        }
      }
      return max;
    }

    return 0L;
  }

  @Override
  @NotNull
  public Object getKey(@NotNull Object o) {
    // The table holds only SnapshotItem nodes, so the cast is expected to succeed.
    Object key = keyOf((SnapshotItem) o);
    if (key == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return key;
  }

  @Override
  @NotNull
  protected Object[] getChildren(@NotNull Object o) {
    SnapshotItem[] children = childrenOf((SnapshotItem) o);
    if (children == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return children;
  }

  @Override
  @NotNull
  protected Object[] getRootItems() {
    SnapshotItem[] rows = buildRows();
    if (rows == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return rows;
  }

  private final class FileNameRenderer extends ElementBuilder<SnapshotItem> {
    /**
     * Each icon is fetched from the system on first use for that file kind and then reused for
     * every later file of the same kind.
     */
    @Nullable private Icon directoryIcon;
    @Nullable private Icon archiveIcon;
    @Nullable private Icon heapDumpIcon;

    @Override
    protected void configure(@NotNull ActionContext<? extends SnapshotItem> context) {
      SnapshotItem node = context.value;
      if (node instanceof SnapshotGroup group) {
        appendIcon(icons.directoryIcon);
        addSpacing(Spacing.GAP);
        appendStyled(group.displayName, TextStyle.PRIMARY);
      } else if (node instanceof SnapshotEntry entry) {
        File file = entry.file;
        // Files that already have an open session get an "[Opened]" prefix before the icon.
        if (openedFiles.hasSessionForFile(file)) {
          appendStyled("[Opened]", TextStyle.HIGHLIGHT);
          addSpacing(Spacing.GAP);
        }

        // Checks run in order: directory first, then archive, then heap dump; only files matching
        // none of these use the snapshot data's own icon.
        if (FileUtils.isDirectoryFile(file)) {
          Icon icon = directoryIcon;
          if (icon == null) {
            directoryIcon = icon = FileSystemView.getFileSystemView().getSystemIcon(file);
          }
          appendIcon(icon);
        } else if (FileUtils.isArchiveFile(file)) {
          Icon icon = archiveIcon;
          if (icon == null) {
            archiveIcon = icon = FileSystemView.getFileSystemView().getSystemIcon(file);
          }
          appendIcon(icon);
        } else if (FileUtils.isHeapDumpFile(file)) {
          Icon icon = heapDumpIcon;
          if (icon == null) {
            heapDumpIcon = icon = FileSystemView.getFileSystemView().getSystemIcon(file);
          }
          appendIcon(icon);
        } else {
          appendIcon(entry.data.getIcon(icons));
        }
        addSpacing(Spacing.GAP);
        appendText(FileUtils.toDisplayName(entry.file));

        // The tooltip text is built only when context.active is set, not for every rendered cell.
        if (context.active) {
          context.userData = FileUtils.tooltipFor(file);
        }
      } else {
        throw new UnexpectedValueException(node);
      }
    }
  }

  private final class CreationTimeRenderer extends ElementBuilder<SnapshotItem> {
    public CreationTimeRenderer() {
      setAlignment(ElementSpec.Alignment.RIGHT);
    }

    @Override
    protected void configure(@NotNull ActionContext<? extends SnapshotItem> context) {
      appendText(TimeLabels.formatDateTime(creationTimeOf(context.value)));
    }
  }

  private static final class FileNameComparator implements Comparator<SnapshotItem> {
    private String nameOf(SnapshotItem node) {
      if (node instanceof SnapshotGroup group) {
        return group.displayName;
      } else if (node instanceof SnapshotEntry entry) {
        return entry.getFileName();
      } else {
        throw new UnexpectedValueException(node);
      }
    }

    @Override
    public int compare(SnapshotItem item1, SnapshotItem item2) {
      // Compares the group's display name or the entry's file name case-insensitively, so groups
      // and entries sort together by name.
      return nameOf(item1).compareToIgnoreCase(nameOf(item2));
    }
  }

  private static final class AnnotationRenderer extends ElementBuilder<SnapshotItem> {
    @Override
    protected void configure(@NotNull ActionContext<? extends SnapshotItem> context) {
      SnapshotItem node = context.value;
      if (node instanceof SnapshotGroup) {
        // Groups have no annotation and render an empty cell.
        Utils.noOp();
      } else if (node instanceof SnapshotEntry entry) {
        String annotation = entry.getAnnotation();
        // Empty annotations append nothing.
        if (!annotation.isEmpty()) {
          appendText(annotation);
        }
      } else {
        throw new UnexpectedValueException(node);
      }
    }
  }

  private static final class AnnotationComparator implements Comparator<SnapshotItem> {
    @NotNull
    private String annotationOf(SnapshotItem node) {
      if (node instanceof SnapshotGroup) {
        // Groups compare as an empty annotation, so they sort before any entry that has annotation
        // text.
        return "";
      } else if (node instanceof SnapshotEntry entry) {
        String annotation = entry.getAnnotation();
        if (annotation == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return annotation;
      } else {
        throw new UnexpectedValueException(node);
      }
    }

    @Override
    public int compare(SnapshotItem item1, SnapshotItem item2) {
      return annotationOf(item1).compareToIgnoreCase(annotationOf(item2));
    }
  }
}
