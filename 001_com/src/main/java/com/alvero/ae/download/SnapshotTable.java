/*
 * Supplies the rows and columns for the remote snapshot table: Name, Time and Size. The
 * constructor copies the given source list into snapshots. getRootItems returns a fresh array of
 * that copy, and each row's key is its digest. Name shows a format-specific icon, the file name
 * and its parent folder, and Time is the column the table starts sorted by.
 */
package com.alvero.ae.download;

import com.alvero.ae.ai.svgicons.HiDpiIcon;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.protocol.generated.ProtoDownloadableSnapshot;
import com.alvero.protocol.generated.SnapshotFormat;
import com.alvero.support.Strings;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.IconSet;
import com.alvero.tree.model.Spacing;
import com.alvero.ui.TextStyle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;

final class SnapshotTable extends ElementTreeModel2<ProtoDownloadableSnapshot> {
  /**
   * Kept as given so the dialog's Download All can return exactly the list the table was built
   * with.
   */
  @NotNull final List<? extends ProtoDownloadableSnapshot> source;
  @NotNull private final IconSet iconSet;
  /**
   * Working copy filled by reloadRows; root rows are drawn from here, not from source.
   */
  @NotNull private final ArrayList<ProtoDownloadableSnapshot> snapshots = new ArrayList<>();

  public SnapshotTable(
      @NotNull ServiceComponent service, @NotNull List<? extends ProtoDownloadableSnapshot> source) {
    super(new ProtoDownloadableSnapshot[0]);
    iconSet = service.getIcons();
    this.source = source;
    // Must come after source is assigned, because reloadRows copies from it.
    reloadRows();

    addColumn(new TreeColumn<>("Name", new SnapshotNameComparator(), new NameRenderer()));
    addSortedColumn(new TreeColumn<>("Time", Comparator.comparingLong(ProtoDownloadableSnapshot::getLastModifiedMs),
        new ModifiedTimeRenderer(), "Snapshot creation date/time"));
    addColumn(new TreeColumn<>("Size", Comparator.comparingLong(ProtoDownloadableSnapshot::getFileSize),
        new ElementBuilder<ProtoDownloadableSnapshot>() {
          @Override
          protected void configure(@NotNull ActionContext<? extends ProtoDownloadableSnapshot> context) {
            // Sizes are formatted directly by formatSize, with no "< 1 MB" cut-off.
            appendText(TimeLabels.formatSize(context.value.getFileSize()));
          }
        }, "Snapshot file size"));
  }

  private void reloadRows() {
    snapshots.clear();
    snapshots.addAll(source);
  }

  @NotNull
  protected ProtoDownloadableSnapshot[] copySnapshots() {
    // Builds a new array on each call, so callers cannot change the working list through it.
    ProtoDownloadableSnapshot[] snapshots = this.snapshots.toArray(new ProtoDownloadableSnapshot[0]);
    if (snapshots == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return snapshots;
  }

  @NotNull
  public Object digestOf(@NotNull ProtoDownloadableSnapshot snapshot) {
    // The digest becomes the row key, so two snapshots with equal digests map to the same key.
    Integer integer = snapshot.getDigest();
    if (integer == null) {
        throw new IllegalStateException("Method must not return null");
    }

    return integer;
  }

  @Override
  @NotNull
  public Object getKey(@NotNull Object o) {
    Object key = digestOf((ProtoDownloadableSnapshot) o);
    if (key == null) {
        throw new IllegalStateException("Method must not return null");
    }

    return key;
  }

  @Override
  @NotNull
  protected Object[] getRootItems() {
    ProtoDownloadableSnapshot[] snapshots = copySnapshots();
    if (snapshots == null) {
        throw new IllegalStateException("Method must not return null");
    }

    return snapshots;
  }

  private final class NameRenderer extends ElementBuilder<ProtoDownloadableSnapshot> {
    @Override
    protected void configure(@NotNull ActionContext<? extends ProtoDownloadableSnapshot> context) {
      ProtoDownloadableSnapshot item = context.value;
      String path = item.getPath();
      // The name is the part of the path after the last slash or backslash.
      String name = Strings.afterLastAnyOf(path, "/\\");
      // The parent is the path minus the name, with one trailing backslash removed; e.g.
      // C:\snaps\app.snapshot gives name app.snapshot and parent C:\snaps. Only a backslash is
      // stripped, so a forward-slash path such as /data/a.hprof shows parent /data/.
      String parent = Strings.removeSuffix(Strings.removeSuffix(path, name), "\\");

      appendIcon(iconFor(item.getFormat()));
      addSpacing(Spacing.GAP);
      appendText(name);

      addSpacing(Spacing.GAP);
      appendStyled("(", TextStyle.SECONDARY);
      appendStyled(parent, TextStyle.SECONDARY);
      appendStyled(")", TextStyle.SECONDARY);
    }

    @NotNull
    private Icon iconFor(@NotNull SnapshotFormat format) {
      // Memory and HPROF snapshots share the heap dump icon, JFR recordings get their own icon,
      // and every other format falls back to the generic snapshot icon.
      HiDpiIcon icon = switch (format) {
        case SNAPSHOT_FORMAT_MEMORY, SNAPSHOT_FORMAT_HPROF -> iconSet.heapDumpIcon;
        case SNAPSHOT_FORMAT_JFR -> iconSet.jfrIcon;
        default -> iconSet.snapshotIcon;
      };

      if (icon == null) {
          throw new IllegalStateException("Method must not return null");
      }

      return icon;
    }
  }

  private static final class ModifiedTimeRenderer extends ElementBuilder<ProtoDownloadableSnapshot> {
    private void renderTime(long time) {
      appendText(TimeLabels.formatDateTime(time));
    }

    @Override
    protected void configure(@NotNull ActionContext<? extends ProtoDownloadableSnapshot> context) {
      renderTime(context.value.getLastModifiedMs());
    }
  }

  private static final class SnapshotNameComparator implements Comparator<Object> {
    private String pathOf(Object snapshot) {
      return switch (snapshot) {
        // Accepts SnapshotGroup as well as remote snapshots, comparing group display names and
        // snapshot paths case-insensitively; any other type throws.
        case SnapshotGroup group -> group.displayName;
        case ProtoDownloadableSnapshot downloadableSnapshot -> downloadableSnapshot.getPath();
        default -> throw new UnexpectedValueException(snapshot);
      };
    }

    @Override
    public int compare(Object s1, Object s2) {
      return pathOf(s1).compareToIgnoreCase(pathOf(s2));
    }
  }
}
