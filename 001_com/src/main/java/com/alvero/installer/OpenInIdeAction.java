/*
 * Turns what the current UI context points at (a selected field, a heap reference, a source line,
 * a call-tree method or a class label) into at most two targets and opens one in the IDE. prepare
 * resolves the targets to set the menu name and enabled state. perform resolves them again, picks
 * one with selectTarget (the first here, overridable) and passes the thread's profiling session to
 * its navigate. gatherTargets collects candidates in a fixed order and resolveTargets prunes them,
 * so collection order decides which target is primary.
 */
package com.alvero.installer;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.context.ContextQueries;
import com.alvero.ui.context.MenuKeys;
import com.alvero.roots.view.OutgoingRefsExplorer;
import com.alvero.ae.methodlist.CallTreeRenderer;
import com.alvero.ae.methodlist.SourcePoint;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapReference;
import com.alvero.allocation.TypeNames;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.FieldRef;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProfilingSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class OpenInIdeAction extends AppAction {

  @NotNull
  static final String OPEN_IN_IDE_LABEL = "Open in IDE";

  @NotNull
  static final String SEPARATOR = " – ";

  @NotNull
  private final ServiceComponent session;

  public OpenInIdeAction(@NotNull ServiceComponent session) {
    this.session = session;
    setName("Open in IDE{O}");
    setDescription("<html>Open selected class, field or method in your IDE.<br>If there are two targets, opens the primary one.</html>");
    setAcceleratorFromText("F7");
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    // Targets are resolved here again rather than reused from prepare, so navigation uses the
    // context at the moment of the call.
    this.session.getIdeNavigator().dismissNotice();
    ArrayList<Target> targets = Preconditions2.requireNonEmpty(resolveTargets(this.session, context));
    Database database = ContextQueries.requireThread(context);
    Target target = selectTarget(targets);
    ProfilingSession profile = database.getState();
    target.navigate(profile);
  }

  @NotNull
  protected Target selectTarget(@NotNull ArrayList<Target> targets) {
    Target first = targets.getFirst();
    return first;
  }

  /**
   * Shared with OpenInIdeGroup, which counts the result to decide whether to offer the alternate
   * action. Throws when more than two targets survive pruning.
   */
  @NotNull
  static ArrayList<Target> resolveTargets(@NotNull ServiceComponent session, @NotNull ActionContext context) {
    ArrayList<Target> all = gatherTargets(session, context);
    if (all.isEmpty()) return all;

    // Removals are collected and applied after both loops, so the list is not modified while it is
    // iterated. Target does not override equals, so the set and removeAll match exact instances.
    Set<Target> toRemove = new HashSet<>();
    Map<String, Target> classTargets = new HashMap<>();

    // keep one class target per name; duplicates and names rejected by IdeIntegration are dropped
    for (Target target : all) {
      if (target instanceof ClassTarget) {
        String name = ((ClassTarget) target).className;
        // Example: two ClassTargets for Foo keep only the first; keys are the names stored after
        // ClassTarget's constructor normalized them.
        if (!classTargets.containsKey(name) && !IdeIntegration.isPrimitiveType(name)) {
          classTargets.put(name, target);
        } else {
          toRemove.add(target);
        }
      }
    }

    // a class already reachable through a field or method target is not offered separately
    for (Target target : all) {
      if (target instanceof FieldTarget) {
        String holderType = ((FieldTarget) target).field.getOwner().getClassName();
        // Example: addTargets adds a field Foo.bar together with a ClassTarget for Foo; that class
        // target is dropped here, leaving only the field.
        Target cls = classTargets.get(holderType);
        if (cls != null) toRemove.add(cls);
      } else if (target instanceof LineTarget) {
        String holderType = ((LineTarget) target).sourceFile.getOwner().getClassName();
        Target cls = classTargets.get(holderType);
        if (cls != null) toRemove.add(cls);
      }
    }

    all.removeAll(toRemove);
    // Callers are built around one or two targets: a primary and an optional alternate.
    if (all.size() > 2) {
      StringBuilder s = new StringBuilder();
      s.append("too many targets:\n");
      for (Target item : all) {
        s.append("  ").append(item).append('\n');
      }
      throw new RuntimeException(s.toString());
    }

    return all;
  }

  @NotNull
  private static ArrayList<Target> gatherTargets(@NotNull ServiceComponent session, @NotNull ActionContext context) {
    // Field and heap-reference targets come first, then a source line, then the call-tree method,
    // then the class label; this order fixes which target is primary.
    ArrayList<Target> all = new ArrayList<>();
    addTargets(session, context, all);

    MethodInfo method = null;

    SourcePoint point = context.get(MenuKeys.dataView);
    if (point != null) {
      // Only a positive line yields a target; zero leaves method unset so the call-frame path
      // below can still supply one.
      if (point.line > 0) {
        all.add(new LineTarget(session, point.method, point.line));
        method = point.method;
      }
    }

    // The call-frame lookup is a fallback used only when the data view gave no line target.
    if (method == null) {
      CallFrame frame = context.get(MenuKeys.selection);
      if (frame != null) {
        ProfilingSession threadState = ContextQueries.requireThread(context).getState();
        int stackIndex = threadState.getStackTable().findStack(frame.getIndex());
        // Both the stack index and the event end must be positive before a line target is built.
        if (stackIndex > 0) {
          MethodInfo topMethod = threadState.findEvent(stackIndex);
          if (topMethod != null) {
            int eventIndex = threadState.getEventEnd(frame.getIndex());
            if (eventIndex > 0) {
              all.add(new LineTarget(session, topMethod, eventIndex));
              method = topMethod;
            }
          }
        }
      }
    }

    MethodInfo root = ContextQueries.findTree(context, false);
    if (root != null) {
      if (!root.isSpecialRoot && !root.isInit && !root.isOwn) {
        if (!root.isNonJava() && root != method) {
          all.add(new LineTarget(session, root, 0));
        }
      }
    }

    String cls = ContextQueries.findLabel(context);
    if (cls != null) {
      all.add(new ClassTarget(session, cls));
    }

    return all;
  }

  @Override
  public void prepare(@NotNull ActionContext context) {
    ArrayList<Target> targets = resolveTargets(this.session, context);
    // Recomputed on every prepare, so the name shows the target that perform would open.
    setName(buildLabel(targets));
    setEnabled(!targets.isEmpty());
  }

  @NotNull
  protected String buildLabel(@NotNull ArrayList<Target> targets) {
    if (targets.isEmpty()) {
      return OPEN_IN_IDE_LABEL;
    }
    Target target = selectTarget(targets);
    // Example: a single field target gives "Open in IDE – Field bar declared in Foo".
    String label = OPEN_IN_IDE_LABEL + SEPARATOR + target.describe();
    return label;
  }

  private static void addTargets(@NotNull ServiceComponent session, @NotNull ActionContext context, @NotNull ArrayList<Target> out) {
    // A field selected in the UI adds both the field and its owner class; resolveTargets later
    // drops the class.
    FieldRef selectedField = context.get(MenuKeys.info);
    if (selectedField != null) {
      out.add(new FieldTarget(session, selectedField));
      out.add(new ClassTarget(session, selectedField.getOwner().getClassName()));
    }
    // This is the heap-reference FieldRef type, distinct from the config FieldRef used above.
    com.alvero.allocation.FieldRef ref = context.get(MenuKeys.ticks);
    if (ref == null) {
      return;
    }

    int referrer = ref.getReferrerIndex();
    int field = ref.getFieldIndex();
    // A field index of -1 means the reference has no field, so only the earlier targets remain.
    if (field == -1) {
      return;
    }
    Heap root = ContextQueries.findRoot(context);
    if (root == null) {
      return;
    }

    // Array elements have no declaring field.
    if (root.isArray(referrer)) {
      return;
    }
    // Class objects return after this block, so they never reach the instance-field lookup or the
    // class target below.
    if (root.isClassObject(referrer)) {
      // for a class object, field indices from 5 on address its static fields
      if (field >= 5) {
        // Example: field 7 reads static field 2; a null result adds nothing.
        FieldRef selectedField2 = root.getStaticFields(referrer).getStaticField(field - 5);
        if (selectedField2 != null) {
          out.add(new FieldTarget(session, selectedField2));
        }
      } else if (field == 4) {
        // Indices below 4 on a class object add no target.
        out.add(new NamedFieldTarget(session, "java.lang.Class", "classValueMap"));
      }
      return;
    }
    if (field == 0) {
      return;
    }

    // Instance field indices are 1-based here: field 3 reads getField(2), and field 0 has already
    // returned.
    FieldRef selectedField3 = root.getInstanceFields(referrer).getField(field - 1);

    // Fields flagged by isOuterThisField are not offered as field targets, but the class target
    // below is still added.
    if (selectedField3 != null && !selectedField3.isOuterThisField()) {
      out.add(new FieldTarget(session, selectedField3));
    }

    // In the outgoing-references tree the class target is the referenced object's class; elsewhere
    // it is the referrer's own class.
    if ((context.getComponent() instanceof OutgoingRefsExplorer.RefsTree)) {
      referrer = root.followPath(referrer, field);
    }
    // Added even when the field lookup returned null, so a valid reference yields at least a class
    // target.
    out.add(new ClassTarget(session, root.getObjectAt(referrer).getClassName()));
  }

  /**
   * describe supplies the menu label text; navigate receives the profiling session, while each
   * subclass keeps its own ServiceComponent to reach the IDE navigator.
   */
  protected abstract static class Target {
    @NotNull
    public abstract String describe();

    public abstract void navigate(@NotNull ProfilingSession session);
  }

  private static class LineTarget extends Target {

    @NotNull
    private final ServiceComponent session;

    @NotNull
    final MethodInfo sourceFile;
    /**
     * Zero means the whole method rather than a particular line.
     */
    final int line;

    private LineTarget(@NotNull ServiceComponent session, @NotNull MethodInfo sourceFile, int line) {
      this.session = session;
      this.sourceFile = sourceFile;
      this.line = line;
    }

    @Override
    public void navigate(@NotNull ProfilingSession session) {
      // The parameter session shadows the field: this.session is the component, session is the
      // profiling session.
      this.session.getIdeNavigator().openMethod(session, this.sourceFile, this.line);
    }

    @Override
    @NotNull
    public String describe() {
      StringBuilder s = new StringBuilder();
      if (this.line > 0) {
        s.append("Line ").append(this.line).append(" in ");
      }
      CallTreeRenderer.appendMethodName(s, this.sourceFile, true, 50);
      return s.toString();
    }
  }

  private static final class FieldTarget extends Target {

    @NotNull
    private final ServiceComponent session;

    @NotNull
    final FieldRef field;

    private FieldTarget(@NotNull ServiceComponent session, @NotNull FieldRef field) {
      this.session = session;
      this.field = field;
    }

    @Override
    public void navigate(@NotNull ProfilingSession session) {
      this.session.getIdeNavigator().openMember(session, this.field);
    }

    @Override
    @NotNull
    public String describe() {
      return "Field " + this.field.getName() + " declared in " + this.field.getOwner().getDisplayName();
    }
  }

  private static final class NamedFieldTarget extends Target {

    @NotNull
    private final ServiceComponent session;

    @NotNull
    final String className;

    @NotNull
    final String fieldName;

    public NamedFieldTarget(@NotNull ServiceComponent session, @NotNull String className, @NotNull String fieldName) {
      this.session = session;
      this.className = className;
      this.fieldName = fieldName;
    }

    @Override
    public void navigate(@NotNull ProfilingSession session) {
      this.session.getIdeNavigator().openField(session, this.className, this.fieldName);
    }

    @Override
    @NotNull
    public String describe() {
      return "Field " + this.fieldName + " declared in " + this.className;
    }
  }

  private static final class ClassTarget extends Target {

    @NotNull
    private final ServiceComponent session;

    @NotNull
    final String className;

    private ClassTarget(@NotNull ServiceComponent session, @NotNull String name) {
      this.session = session;
      // The stored name is what resolveTargets keys on and what openClass receives.
      this.className = TypeNames.stripArrayBrackets(name);
    }

    @Override
    public void navigate(@NotNull ProfilingSession session) {
      this.session.getIdeNavigator().openClass(session, this.className);
    }

    @Override
    @NotNull
    public String describe() {
      // Generic erasure applies only to the label; navigation uses the stored name unchanged.
      String eraseGenerics = TypeNames.eraseGenerics(this.className);
      return eraseGenerics;
    }
  }
}
