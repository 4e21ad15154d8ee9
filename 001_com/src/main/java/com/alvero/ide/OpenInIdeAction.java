/*
 * Menu action that gathers IDE navigation targets from the current selection context (fields,
 * reference edges, source lines, code points and classes) and opens one of them through the
 * session's hook manager. collectTargets builds a raw list in a fixed order. resolveTargets then
 * drops class targets that are duplicated, primitive, or covered by a field or line target of the
 * same class, and it refuses more than two survivors. beforeAction runs this resolution to set the
 * menu text and enabled state, and performAction runs it again and navigates to the target chosen
 * by pickTarget. Subclasses override pickTarget and buildTitle to choose another element of the
 * same list.
 */
package com.alvero.ide;

import com.alvero.di.AppComponent2;
import com.alvero.graph.CallFrame;
import com.alvero.graph.CodePoint;
import com.alvero.graph.Database;
import com.alvero.graph.ProfilingContext;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.RefEdge;
import com.alvero.alloc.TypeNames;
import com.alvero.reference.FieldRef;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.alloc.CodePointFormatter;
import com.alvero.ak.alloc.PlainRow;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ContextData;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ak.dominators.OutgoingRefsView.OutgoingRefsTable;
import com.alvero.util2.Checks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

public class OpenInIdeAction extends MenuAction {
    /**
     * Package-visible so AlternateOpenInIdeAction builds its title from the same prefix and
     * separator.
     */
    @NotNull
    static final String openInIdeTitle = "Open in IDE";
    @NotNull
    static final String titleSeparator = " – ";
    
    @NotNull
    private final AppComponent2 session;

    public OpenInIdeAction(@NotNull AppComponent2 session) {
        this.session = session;
        
        setText("Open in IDE{O}");
        setShortDescription("<html>Open selected class, field or method in your IDE.<br>If there are two targets, opens the primary one.</html>");
        setAcceleratorText("F7");
    }

    @Override
    public void performAction(@NotNull ActionContext context) {
        session.getHookManager().clearNotifications();
        // Targets are resolved again here rather than reused from beforeAction, so they match the
        // context at the moment of invocation; beforeAction disables the action when this list is
        // empty.
        ArrayList<Target> targets = resolveTargets(session, context);
        if (targets.isEmpty()) Checks.fail();
        Database data = ContextData.getDatabase(context);
        if (data == null) Checks.fail();
        
        pickTarget(targets).navigate(data.getState());
    }

    @NotNull
    protected Target pickTarget(@NotNull ArrayList<Target> targets) {
        // Priority follows collectTargets' order: field and reference-edge targets first, then
        // line targets, then the selected class.
        return targets.get(0);
    }

    /**
     * Finds the possible targets which may be opened in IDE. Drops class targets
     * that are duplicated, name a primitive type, or whose class already has a field
     * or line target. Throws if more than 2 targets remain.
     */
    @NotNull
    static ArrayList<Target> resolveTargets(@NotNull AppComponent2 session, @NotNull ActionContext context) {
        ArrayList<OpenInIdeAction.Target> targets = collectTargets(session, context);
        if (targets.isEmpty()) return targets;

        // Removal is by Target equality, which none of the Target classes override, so only the
        // exact collected instances are dropped.
        HashSet<OpenInIdeAction.Target> extraClassTargets = new HashSet<OpenInIdeAction.Target>();
        // Maps each class name to its first non-primitive class target; a later target with the
        // same name goes to the drop set. Example: two ClassTargets for one name keep the first
        // and drop the second.
        HashMap<String, OpenInIdeAction.Target> classToTarget = new HashMap<String, OpenInIdeAction.Target>();
        for (OpenInIdeAction.Target target : targets) {
            if (target instanceof ClassTarget) {
                ClassTarget classTarget = (ClassTarget) target;
                String className = classTarget.className;
                if (!classToTarget.containsKey(className) && !IdeIntegration.isPrimitiveType(className)) classToTarget.put(className, target);
                else extraClassTargets.add(target);
            }
        }
        // This pass runs only after the map is complete, so a class target is dropped even when it
        // was collected after the field or line that covers it.
        for (OpenInIdeAction.Target target : targets) {
            if (target instanceof FieldTarget) {
                FieldTarget fieldTarget = (FieldTarget) target;
                // A selected field makes a class target for its declaring class redundant;
                // addTargets adds exactly such a pair.
                OpenInIdeAction.Target classTarget = classToTarget.get(fieldTarget.field.getDeclaringClass().getName());
                if (classTarget != null) {
                    extraClassTargets.add(classTarget);
                }
            } else if (target instanceof LineTarget) {
                LineTarget lineTarget = (LineTarget) target;
                OpenInIdeAction.Target classTarget = classToTarget.get(lineTarget.file.getClassName().getName());
                if (classTarget != null) {
                    extraClassTargets.add(classTarget);
                }
            }
        }
        // ArrayList.removeAll tests each element against the set, so every dropped instance is
        // removed.
        targets.removeAll(extraClassTargets);
        // Only a primary and an alternate menu entry exist, so more than two surviving targets is
        // an error. The exception propagates out of beforeAction and performAction alike.
        if (targets.size() > 2) {
            StringBuilder sb = new StringBuilder();
            sb.append("too many targets:\n");
            for (OpenInIdeAction.Target target : targets) {
                sb.append("  ").append(target).append('\n');
            }
            throw new RuntimeException(sb.toString());
        }
        return targets;
    }

    @NotNull
    private static ArrayList<OpenInIdeAction.Target> collectTargets(@NotNull AppComponent2 session, @NotNull ActionContext context) {
        ArrayList<OpenInIdeAction.Target> result = new ArrayList<OpenInIdeAction.Target>();
        // fields and classes of the selected field or reference
        addTargets(session, context, result);
        
        // line of the selected row
        CodePoint lineCodePoint = null;
        // The plain row's count is read as a line number, so zero or negative means no line.
        // lineCodePoint records the code point so later steps do not add it twice.
        PlainRow plainRow = context.getData(PropertyKeys.PLAIN_ROW);
        if (plainRow != null) {
            int lineNumber = plainRow.count;
            if (lineNumber > 0) {
                result.add(new LineTarget(session, plainRow.codePoint, lineNumber));
                lineCodePoint = plainRow.codePoint;
            }
        }
        
        // line of the selected call frame
        if (lineCodePoint == null) {
            CallFrame callFrame = context.getData(PropertyKeys.CALL_FRAME);
            if (callFrame != null) {
                Database data = ContextData.getDatabase(context);
                if (data == null) Checks.fail();
                ProfilingContext state = data.getState();
                int methodId = state.getMarkers().getMethodId(callFrame.getIndex());
                // A frame without a positive method id, a known code point or a positive line adds
                // nothing.
                if (methodId > 0) {
                    CodePoint methodCodePoint = state.getCodePoint(methodId);
                    if (methodCodePoint != null) {
                        int line = state.getLineNumber(callFrame.getIndex());
                        if (line > 0) {
                            result.add(new LineTarget(session, methodCodePoint, line));
                            lineCodePoint = methodCodePoint;
                        }
                    }
                }
            }
        }
        
        // selected code point, unless already added with a line
        CodePoint selectedCodePoint = ContextData.getCodePoint(context, false);
        if (selectedCodePoint != null &&
                !selectedCodePoint.internal && !selectedCodePoint.constructor && !selectedCodePoint.ownPseudo &&
                !selectedCodePoint.isNonJava() &&
                selectedCodePoint != lineCodePoint)
            result.add(new LineTarget(session, selectedCodePoint, 0));
        
        // selected class
        String className = ContextData.getClassName(context);
        if (className != null)
            result.add(new ClassTarget(session, className));
        return result;
    }

    @Override
    public void beforeAction(@NotNull ActionContext context) {
        // Runs on each menu refresh and may throw when more than two targets remain.
        ArrayList<Target> targets = resolveTargets(session, context);
        setText(buildTitle(targets));
        setEnabled(!targets.isEmpty());
    }

    @NotNull
    protected String buildTitle(@NotNull ArrayList<Target> targets) {
        // Example: a field size whose declaring class has display name X gives "Open in IDE –
        // Field size declared in X".
        return targets.isEmpty() ? openInIdeTitle : (openInIdeTitle + titleSeparator + pickTarget(targets).getText());
    }

    private static void addTargets(@NotNull AppComponent2 session, @NotNull ActionContext context, @NotNull ArrayList<Target> result) {
        FieldRef field = context.getData(PropertyKeys.FIELD);
        // Adds the field and its declaring class; resolveTargets later drops that class target
        // because a field of the same class is present.
        if (field != null) {
            result.add(new FieldTarget(session, field));
            result.add(new ClassTarget(session, field.getDeclaringClass().getName()));
        }
        RefEdge refEdge = context.getData(PropertyKeys.REF_EDGE);
        if (refEdge == null) return;
        
        int ownerId = refEdge.getOwnerId();
        int fieldIdx = refEdge.getFieldIndex();
        // An index of -1 means the edge has no field, so nothing more is added.
        if (fieldIdx == -1) return;

        HeapSnapshot snapshot = ContextData.getHeapSnapshot(context);
        if (snapshot == null) return;
        // Array owners contribute no field or class target.
        if (snapshot.isArray(ownerId)) return;
        
        // fields of a Class object
        if (snapshot.isClass(ownerId)) {
            // Indices from 5 up are static fields offset by 5, so fieldIdx 7 reads static field 2.
            // Index 4 maps to a named field of java.lang.Class, and indices below 4 add nothing.
            if (fieldIdx >= 5) {
                FieldRef fieldRef = snapshot.getClassInfo(ownerId).getStaticField(fieldIdx - 5);
                if (fieldRef != null) result.add(new FieldTarget(session, fieldRef));
            } else if (fieldIdx == 4) {
                result.add(new NamedFieldTarget(session, "java.lang.Class", "classValueMap"));
            }
            return;
        }

        // index 0 refers to no field
        if (fieldIdx == 0) return;
        // Instance field indices are 1-based, so fieldIdx 3 reads field 2 of the owner's class
        // info. Synthetic fields are skipped.
        FieldRef instanceField = snapshot.getClassInfoOf(ownerId).getField(fieldIdx - 1);
        if (instanceField != null && !instanceField.isSynthetic()) {
            result.add(new FieldTarget(session, instanceField));
        }

        // In the outgoing-references table the opened class is that of the referenced object;
        // elsewhere it is the owner's class.
        String classToOpen = snapshot.getClassInfoOfObject(
                context.getComponent() instanceof OutgoingRefsTable ? snapshot.getRef(ownerId, fieldIdx) : ownerId).getTypeName();
        result.add(new ClassTarget(session, classToOpen));
    }

    /**
     * Each target opens one location and describes itself for the menu title.
     */
    protected static abstract class Target {
        public abstract void navigate(@NotNull ProfilingContext context);

        @NotNull
        public abstract String getText();
    }

    /**
     * field is package-visible so resolveTargets can match its declaring class against class
     * targets.
     */
    private static final class FieldTarget extends Target {
        @NotNull
        private final AppComponent2 session;
        @NotNull
        final FieldRef field;

        private FieldTarget(@NotNull AppComponent2 session, @NotNull FieldRef field) {
            this.session = session;
            this.field = field;
        }

        @Override
        public void navigate(@NotNull ProfilingContext context) {
            session.getHookManager().openField(context, field);
        }

        @NotNull
        @Override
        public String getText() {
            return "Field " + field.getName() + " declared in " + field.getDeclaringClass().getDisplayName();
        }
    }

    /**
     * Names a field by strings where no FieldRef exists. resolveTargets does not check this type,
     * so it never removes a class target.
     */
    private static final class NamedFieldTarget extends Target {
        @NotNull
        private final AppComponent2 session;
        @NotNull
        final String ownerClass;
        @NotNull
        final String fieldName;

        public NamedFieldTarget(@NotNull AppComponent2 session, @NotNull String ownerClass, @NotNull String fieldName) {
            this.session = session;
            this.ownerClass = ownerClass;
            this.fieldName = fieldName;
        }

        @Override
        public void navigate(@NotNull ProfilingContext context) {
            session.getHookManager().openFieldOf(context, ownerClass, fieldName);
        }

        @NotNull
        @Override
        public String getText() {
            return "Field " + fieldName + " declared in " + ownerClass;
        }
    }

    /**
     * file holds a code point whose class name resolveTargets uses to drop the matching class
     * target.
     */
    private static class LineTarget extends Target {
        @NotNull
        private final AppComponent2 session;
        @NotNull
        final CodePoint file;
        final int line;

        private LineTarget(@NotNull AppComponent2 session, @NotNull CodePoint file, int line) {
            this.session = session;
            this.file = file;
            this.line = line;
        }

        @Override
        public void navigate(@NotNull ProfilingContext context) {
            session.getHookManager().openMethod(context, file, line);
        }

        @NotNull
        @Override
        public String getText() {
            StringBuilder sb = new StringBuilder();
            if (line > 0) {
                sb.append("Line ");
                sb.append(line);
                sb.append(" in ");
            }
            CodePointFormatter.append(sb, file, true, 50);
            return sb.toString();
        }
    }

    private static final class ClassTarget extends Target {
        @NotNull
        private final AppComponent2 session;

        @NotNull
        final String className;

        private ClassTarget(@NotNull AppComponent2 session, @NotNull String className) {
            this.session = session;
            // Brackets are stripped at construction, so both the classToTarget keys and navigation
            // use the stripped name.
            this.className = TypeNames.stripArrayBrackets(className);
        }

        @Override
        public void navigate(@NotNull ProfilingContext context) {
            session.getHookManager().openClass(context, className);
        }

        @NotNull
        @Override
        public String getText() {
            // Type arguments are stripped only for display; navigation uses className as stored.
            return TypeNames.stripTypeArguments(className);
        }
    }
}
