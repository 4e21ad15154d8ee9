/*
 * Asks for a class through a filter dialog and opens a tab listing its instances. The dialog's
 * callback marks the instances of that class, or of the class and its subclasses, on a heap
 * marker, then unmarks entries that fail a check against the selected levels. If nothing is left
 * marked, an information message is shown. Otherwise a memory view over the marker is added to the
 * selection's tabs.
 */
package com.alvero.actions;

import com.alvero.index.ClassIndex;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.TypeNames;
import com.alvero.allocation.Heap;
import com.alvero.allocation.InstanceSelector;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.ArrayUtil;
import com.alvero.support.Dialogs;
import com.alvero.ag.log.Logger2;
import com.alvero.ui.MemoryView;
import com.alvero.ui.ViewSettings;
import com.alvero.ui.ViewUtils;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ContextQueries;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.filter.InstanceFilterDialog;
import com.alvero.ui.view.ViewContext;

import javax.swing.JComponent;

/**
 * Shown views:
 * <ol>
 * <li>Instances</li>
 * </ol>
 */
public final class InstancesByClassAction extends AppAction {
  @NotNull
  private final ServiceComponent snapshot;

  public InstancesByClassAction(@NotNull ServiceComponent snapshot) {
    this.snapshot = snapshot;
    setName("Instances by Class...{I}");
    setDescription("View instances of class specified by its name");
    setAcceleratorFromText("control N");
  }

  @Override
  public void perform(@NotNull ActionContext ctx) {
    ViewSettings viewSettings = snapshot.getViewFactory().getViewSettings();
    ViewContext selection = ctx.get(MenuKeys.SELECTION);
    Database database = selection.getDatabase();
    Heap heap = database.requireMemPart();
    String className = ContextQueries.getClassName(ctx);
    // A context without a class name passes null to the dialog; otherwise the dialog receives only
    // the simple name.
    if (className != null) {
      className = TypeNames.simpleName(className);
    }

    // Captured before the dialog opens, so the callback can refresh the component that was active
    // when the action ran.
    JComponent activeComponent = ctx.getComponent();
    InstanceFilterDialog.showDialog(heap,
        viewSettings,
        className,
        "Instances by Class",
        "Include instances of subclasses{I}",
        true, false,
        (panel, descriptor) -> {
          InstanceFilterDialog.FilterPanel filterPanel = (InstanceFilterDialog.FilterPanel) panel;
          boolean searchForSubclassed = filterPanel.includeSubclassesBox.isSelected();

          int targetClassId = descriptor.classId;
          ClassMetadata targetMetadata = heap.getClassMetadata(targetClassId);
          String classNameDescriptor = targetMetadata.getDescriptor();

          MemPartMarker selectedInstances;

          // When an instance index exists and collectSubclasses yields a set of cardinality one,
          // the class index marks instances by descriptor, and the subclasses checkbox plays no
          // part on this path. Otherwise selectInstances marks them and honours the checkbox.
          if (heap.instanceIndex != null && InstanceSelector.collectSubclasses(heap, targetClassId).getCardinality() == 1) {
            selectedInstances = ClassIndex.markClass(heap.getMemPartMarker(), classNameDescriptor);
          } else {
            selectedInstances = InstanceSelector.selectInstances(heap.getMemPartMarker(), searchForSubclassed, targetClassId);
          }

          ReachabilityLevel[] levels = Checks.requireNonNull(filterPanel.levelsSource).toArray();

          // The loop starts at 1, so index 0 is never unmarked. Unmarking changes the marker
          // chosen above in place, before the emptiness check runs.
          for (int i = 1; i < selectedInstances.getCapacity(); i++) {
            if (selectedInstances.get(i) && !ArrayUtil.contains(levels, heap.getClassIdAt(i))) {
              selectedInstances.unmark(i);
            }
          }

          // The check comes after filtering, so a class whose instances were all unmarked by the
          // loop also gets this message and no tab.
          if (selectedInstances.isEmpty()) {
            Logger2.info("The class has no instances: " + descriptor.className + " " + classNameDescriptor);
            Dialogs.showInformationMessage("The class has no instances");
            return;
          }

          String shortClassName = targetMetadata.getClassName();
          ViewUtils.refresh(activeComponent);
          // The tab title uses the short class name, while the view's own title uses the
          // descriptor; both append "and subclasses" only when the checkbox was ticked.
          selection.getTabs().addTab(
              searchForSubclassed
                  ? "Instances of " + shortClassName + " and subclasses"
                  : "Instances of " + shortClassName,
              new MemoryView(snapshot, database, selectedInstances,
                  searchForSubclassed ? "Instances of " + classNameDescriptor + " and subclasses" : "Instances of " + classNameDescriptor,
                  MemoryView.InitialSelection.SELECT_REF_EXPLORER));
        }, snapshot.getIcons(), snapshot.getRegistry());
  }

  @Override
  public void prepare(@NotNull ActionContext ctx) {
    // Enabled whenever the context yields an allocation node; no selection or heap check is made
    // here.
    setEnabled(ContextQueries.getAllocationNode(ctx) != null);
  }
}
