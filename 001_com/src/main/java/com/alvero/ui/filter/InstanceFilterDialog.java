package com.alvero.ui.filter;

import com.alvero.ae.classlookup.ClassLookupDialogs;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.registry.PreferenceStore;
import com.alvero.ui.IconSet;
import com.alvero.ui.MainFrame;
import com.alvero.ui.ViewSettings;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The class lookup of "Instances by Class" (ae.classlookup.ClassLookupDialogs under the names that
 * action uses): the handler gets the lookup's options as a FilterPanel and the picked class.
 */
public final class InstanceFilterDialog {
  /**
   * Only static members; never instantiated.
   */
  private InstanceFilterDialog() {
  }

  /** The picked class: its id and name. */
  public static final class ClassDescriptor {
    public final int classId;
    @NotNull
    public final String className;

    /**
     * Package-private: only showDialog creates descriptors.
     */
    ClassDescriptor(int classId, @NotNull String className) {
      this.classId = classId;
      this.className = className;
    }
  }

  /** The reachability scopes ticked in the lookup. */
  public interface LevelSource {
    @NotNull
    ReachabilityLevel[] toArray();
  }

  /** The lookup's options: the subclass checkbox and, for a scoped lookup, the reachability scopes. */
  public static final class FilterPanel extends JPanel {
    @NotNull
    public final JCheckBox includeSubclassesBox;
    @Nullable
    public final LevelSource levelsSource;

    FilterPanel(@NotNull ClassLookupDialogs.ClassLookupOptionsPanel options) {
      includeSubclassesBox = options.includeSubclassesCheckBox;
      // Null when the options have no reachability panel. The method reference binds the panel
      // present at construction.
      levelsSource = options.reachabilityPanel != null ? options.reachabilityPanel::getSelectedReachabilities : null;
    }
  }

  public interface SelectionHandler {
    void classSelected(@NotNull JPanel panel, @NotNull ClassDescriptor descriptor);
  }

  /** Opens the lookup over the main frame (the window the ViewSettings stands for). */
  public static void showDialog(@NotNull Heap heap, @NotNull ViewSettings window, @Nullable String className, @NotNull String title,
                                @NotNull String includeSubclassesText, boolean scoped, boolean includeZeroCount,
                                @NotNull SelectionHandler handler, @NotNull IconSet icons, @NotNull PreferenceStore preferences) {
    // Both casts throw ClassCastException when the window is not a MainFrame or the options panel
    // is not a ClassLookupOptionsPanel. The class name is looked up from the heap by id, in
    // getDescriptor's form.
    ClassLookupDialogs.show(heap, (MainFrame) window, className, title, includeSubclassesText, scoped, includeZeroCount,
        (panel, entry) -> handler.classSelected(new FilterPanel((ClassLookupDialogs.ClassLookupOptionsPanel) panel),
            new ClassDescriptor(entry.classId, heap.getClassMetadata(entry.classId).getDescriptor())),
        icons, preferences);
  }
}
