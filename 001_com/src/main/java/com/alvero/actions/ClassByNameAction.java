/*
 * Lets the user pick a class by name and opens a memory view of the java.lang.Class objects for
 * it. prepare enables the action only when the context yields a heap root. perform pre-fills the
 * lookup dialog with the simple name of any label in the context. The dialog's callback then marks
 * the chosen class, or the class and its subclasses, compacts the marker and shows it in a new
 * tab.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.InstanceSelector;
import com.alvero.allocation.TypeNames;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.FocusSnapshot;
import com.alvero.ui.MainFrame;
import com.alvero.ui.MemoryView;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.classlookup.ClassLookupDialogs;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.context.ContextQueries;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.welcome.SessionPanel;

public final class ClassByNameAction extends AppAction {

  /**
   * Supplies the main frame, theme and registry that perform uses.
   */
  @NotNull
  private final ServiceComponent session;

  public ClassByNameAction(@NotNull ServiceComponent session) {
    this.session = session;
    setName("Class Itself (java.lang.Class) by Name...");
    setDescription("View java.lang.Class instances which correspond to specified class; use to explore static fields");
    setAcceleratorFromText("control shift C");
  }

  @Override
  public void prepare(@NotNull ActionContext context) {
    setEnabled(ContextQueries.findRoot(context) != null);
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    MainFrame frame = session.getEq().getModel();
    SessionPanel sessionPanel = context.require(MenuKeys.tabbedPane);
    Database info = sessionPanel.getInfo();
    Heap heap = info.requireMemPart();
    String className = ContextQueries.findLabel(context);
    // With no label in the context, className stays null and the dialog opens without a preset
    // name.
    if (className != null) className = TypeNames.simpleName(className);
    // The callback receives the options panel and the chosen result; the panel is cast to
    // ClassLookupOptionsPanel so the subclass check box can be read.
    ClassLookupDialogs.show(
        heap,
        frame,
        className,
        "Open Classes (java.lang.Class)",
        "Include subclasses{I}",
        false,
        true,
        ((panel, res) -> {
      boolean includeChildren = ((ClassLookupDialogs.ClassLookupOptionsPanel) panel).includeSubclassesCheckBox.isSelected();
      int cls = res.index;
      ClassMetadata classInfo = heap.classAt(cls);
      String clsName = classInfo.getDescriptor();
      MemPartMarker marker;
      // With the box ticked, collectSubclasses builds the marker from class index cls; otherwise a
      // fresh marker holds only cls.
      if (includeChildren) {
        marker = InstanceSelector.collectSubclasses(heap, cls);
      } else {
        marker = heap.newMarker();
        marker.mark(cls);
      }
      marker.compact();
      String viewNameEnd = classInfo.getClassName();
      FocusSnapshot.focus(context);
      // The tab title uses getClassName and the view description uses getDescriptor; with the
      // subclass option both end in " and subclasses".
      sessionPanel.getTabs().attachTab(
          includeChildren ? "Class " + viewNameEnd + " and subclasses" : "Class " + viewNameEnd,
          new MemoryView(
              session,
              info,
              marker,
              includeChildren ? "Class " + clsName + " and subclasses" : "Class " + clsName,
              MemoryView.SelectMode.SELECT_REF_EXPLORER
          )
      );
    }),
        session.getTheme(),
        session.getRegistry()
    );
  }
}
