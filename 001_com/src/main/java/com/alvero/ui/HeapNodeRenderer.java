/*
 * Builds a one-line styled description of a heap snapshot node, or of the reference leading to it,
 * by appending icons and labels through the inherited append and appendLabel calls. describeNode
 * is the main entry. It adds a reachability tag and lets the optional hook add text. It then
 * renders either through the snapshot's idMapper view, when that view knows the node, or through
 * the array, class and instance branches, each of which adds the object id and GC-root flags.
 * appendReference renders an edge label, and the static appendSourceInfo adds class loader and web
 * app details to any IconTarget.
 */
package com.alvero.ui;

import com.alvero.ThreadLocalBuffers;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.GcRootType;
import com.alvero.alloc.HeapClass;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ObjectKind;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.alloc.Reference;
import com.alvero.alloc.ValueDecoder;
import com.alvero.alloc.WebAppGroup;
import com.alvero.heapsnapshot.NodeType;
import com.alvero.heapsnapshot.SnapshotView;
import com.alvero.ak.arrayview.ArrayDescriptions;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;
import com.alvero.support.StringUtils;
import com.alvero.util2.UnsupportedOsException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HeapNodeRenderer extends ColumnHtmlRenderer<Reference> {

    protected final Style normalStyle = Style.PLAIN_TEXT;
    protected final Style mutedStyle = Style.BOLD_TEXT;
    private final Style flagStyle = Style.MUTED_TEXT_BOLD;
    private final Style stateStyle = Style.MUTED_TEXT_BOLD;
    /**
     * Supplies the arrow and icon labels used by the reference and node paths.
     */
    @NotNull
    private final IconSet colorScheme;
    @NotNull
    protected final HeapSnapshot snapshot;
    /**
     * When true the reference arrow label follows the edge text, otherwise it precedes it.
     */
    private final boolean suffixOrder;
    /**
     * Optional hook that writes its own text before each node's icon and, for instances with no
     * string content, takes the place of the class's value decoder.
     */
    @Nullable
    private final EditHook renderHook;

    public HeapNodeRenderer(@NotNull IconSet colorScheme, @NotNull HeapSnapshot snapshot, boolean suffixOrder, @Nullable EditHook renderHook) {
        this.colorScheme = colorScheme;
        this.snapshot = snapshot;
        this.suffixOrder = suffixOrder;
        this.renderHook = renderHook;
    }

    /**
     * Appends the label of edge number index of node edgeType, with the reference arrow on the
     * side chosen by suffixOrder. Index 0 is the class edge, so the edges of ordinary objects
     * reach describeLocal shifted down by one: index 3 names slot 2.
     */
    protected final void appendReference(int edgeType, int index) {
        if (!suffixOrder) {
            append(colorScheme.backReferenceLabel3);
            append(Dimens.SPACING_XS);
        }
        if (index == 0) {
            appendLabel("<class>", mutedStyle);
        } else if (snapshot.isArray(edgeType)) {
            // The range text is built in a per-thread buffer and copied out with toString before
            // it is appended.
            StringBuilder sb = ThreadLocalBuffers.getBuilder();
            ArrayDescriptions.appendRange(sb, snapshot, edgeType, index);
            appendLabel(sb.toString(), normalStyle);
        } else if (snapshot.isClass(edgeType)) {
            appendLabel(snapshot.getClassInfo(edgeType).describeSlot(index), mutedStyle);
        } else {
            // When the snapshot carries this view and it accepts the edge, the edge type label is
            // shown ahead of the field description.
            SnapshotView v2 = snapshot.idMapper;
            if (v2 != null) {
                if (v2.canHaveEdge(edgeType, index)) {
                    appendLabel(v2.getEdgeType(edgeType, index).getLabel(), Style.MUTED_TEXT);
                    append(Dimens.SPACING_XS);
                }
            }
            appendLabel(snapshot.getClassInfoOf(edgeType).describeLocal(snapshot, index - 1, edgeType), mutedStyle);
        }
        if (suffixOrder) {
            append(Dimens.SPACING_XS);
            append(colorScheme.directReferenceLabel3);
        }
    }

    /**
     * Maps each node kind to an icon: arrays and plain objects use the scheme's labels, the rest a
     * bold bracketed tag, and a kind not listed throws.
     */
    private void appendKindIcon(@NotNull NodeType type) {
        Style style = Style.BOLD_TEXT;
        switch (type) {
            case Array:
                append(colorScheme.arrayLabel3);
                break;
            case String:
                appendLabel("[icon S]", style);
                break;
            case RegExp:
                appendLabel("[icon RE]", style);
                break;
            case ConsString:
                appendLabel("[icon CS]", style);
                break;
            case SlicedString:
                appendLabel("[icon SS]", style);
                break;
            case Code:
                appendLabel("[icon Code]", style);
                break;
            case HeapNumber:
                appendLabel("[icon N]", style);
                break;
            case Symbol:
                appendLabel("[icon Sym]", style);
                break;
            case BigInt:
                appendLabel("[icon BI]", style);
                break;
            case Synthetic:
                appendLabel("[icon Syn]", style);
                break;
            case Object:
                append(colorScheme.regularObjectLabel3);
                break;
            case Closure:
                appendLabel("[icon Clo]", style);
                break;
            case Native:
                appendLabel("[icon Nat]", style);
                break;
            case Hidden:
                appendLabel("[icon Hid]", style);
                break;
            default:
                throw new UnsupportedOsException(type);
        }
    }

    /**
     * Appends a description of the object with the given node index
     */
    protected final void describeNode(int node) {
        // A node index of 0 goes to Checks.fail before anything is appended.
        if (node == 0) Checks.fail();
        // Read once up front and passed to each ObjectKind icon call in the fallback branches.
        boolean allocThread = snapshot.hasAllocatorThread(node);
        ReachabilityLevel reachability = snapshot.getReachability(node);
        // Unreachable, finalizer-pending and weak/soft reachable objects get a bracketed tag; any
        // other level gets none.
        if (reachability != ReachabilityLevel.UNREACHABLE) {
            if (reachability == ReachabilityLevel.FINALIZER) {
                appendLabel("[Pending Finalization]", stateStyle);
                append(Dimens.SPACING_XS);
            } else if (reachability == ReachabilityLevel.WEAK_OR_SOFT) {
                appendLabel("[Weak/Soft Reachable]", stateStyle);
                append(Dimens.SPACING_XS);
            } else {
                MathUtils.noop();
            }
        } else {
            appendLabel("[Unreachable]", stateStyle);
            append(Dimens.SPACING_XS);
        }

        // The hook runs after the reachability tag but before the icon, so its text lands between
        // them.
        if (renderHook != null) renderHook.beforeEdit(this, snapshot, node);

        // Nodes known to this view are rendered from its type, name and string and return early,
        // skipping the fallback branches and the PHD object id suffix.
        SnapshotView v2 = snapshot.idMapper;
        if (v2 != null) {
            if (v2.isNode(node)) {
                NodeType type = v2.getType(node);
                String name = v2.getString(node);
                String label = v2.getName(node);
                appendKindIcon(type);
                append(Dimens.SPACING_XS);
                // label comes from getName and is shown for every kind, while name comes from
                // getString and is quoted or left out per kind below.
                appendDefaultText(label);
                append(Dimens.SPACING_XS);
                switch (type) {
                    case Array:
                        String value = ArrayDescriptions.describeDimensions(snapshot, node);
                        // Keeps the text from the first '[' onward, so a description "Foo[3]"
                        // appends "[3]".
                        appendLabel(value.substring(value.indexOf('[')), normalStyle);
                        break;
                    case HeapNumber:
                    case BigInt:
                    case Symbol:
                        break;
                    case String:
                    case RegExp:
                    case Synthetic:
                        appendLabel("\"", normalStyle);
                        appendLabel(name, normalStyle);
                        appendLabel("\"", normalStyle);
                        break;
                    case ConsString:
                        appendLabel("\"", normalStyle);
                        appendLabel("<todo: show concatenation>", normalStyle);
                        appendLabel("\"", normalStyle);
                        break;
                    case SlicedString:
                        appendLabel("\"", normalStyle);
                        appendLabel("<todo: show base string>", normalStyle);
                        appendLabel("\"", normalStyle);
                        break;
                    case Code:
                        // Code nodes quote their string only when it is non-empty.
                        if (!name.isEmpty()) {
                            appendLabel("\"", normalStyle);
                            appendLabel(name, normalStyle);
                            appendLabel("\"", normalStyle);
                        }
                        break;
                    case Object:
                    case Closure:
                    case Native:
                    case Hidden:
                        // Object-like nodes quote their string only when it differs from the name
                        // already shown, so a node named Foo with string Foo shows no quoted text.
                        if (!name.equals(label)) {
                            appendLabel("\"", normalStyle);
                            appendLabel(name, normalStyle);
                            appendLabel("\"", normalStyle);
                        }
                        break;
                    default:
                        throw new UnsupportedOsException(type);
                }
                appendObjectId(node);
                appendFlags(node);
                return;
            }
        }

        // Fallback branches, tried in order: arrays, class objects, then all other instances.
        if (snapshot.isArray(node)) {
            ObjectKind.ARRAY.applyIcon(this, colorScheme, allocThread);
            append(Dimens.SPACING_XS);
            appendLabel(ArrayDescriptions.describeDimensions(snapshot, node), normalStyle);
            appendObjectId(node);
            appendFlags(node);
            // A non-null result means the array has text to show; otherwise a generic summary of
            // its contents is tried.
            String content = snapshot.readString(node, false);
            if (content != null) {
                // When the text is at least MIN_SAME_ELEMENTS long, starts with a char below space
                // and the node is truncated, only that first char is shown in an "all chars" form;
                // otherwise the whole text is quoted as a LongText tied to the node.
                if (content.length() >= ArrayDescriptions.MIN_SAME_ELEMENTS && content.charAt(0) < ' ' && snapshot.isTruncated(node)) {
                    appendLabel(" {all chars = ", normalStyle);
                    appendLabel(content.substring(0, 1), normalStyle);
                    appendLabel("}", normalStyle);
                } else {
                    appendLabel(" \"", normalStyle);
                    appendLabel(new LongText(content, snapshot, node), normalStyle);
                    appendLabel("\"", normalStyle);
                }
            } else {
                String view = ArrayDescriptions.describeContents(snapshot, node);
                if (view != null) {
                    appendLabel(view, normalStyle);
                }
            }
        } else if (snapshot.isClass(node)) {
            ObjectKind.CLASS.applyIcon(this, colorScheme, allocThread);
            append(Dimens.SPACING_XS);
            appendLabel(snapshot.getClassInfo(node).getClassName(), normalStyle);
            appendObjectId(node);
            appendFlags(node);
            appendSourceInfo(this, snapshot, node);
        } else {
            ClassInfo info = snapshot.getClassInfoOf(node);
            // Registered class loaders get the loader icon whatever kind their class has.
            if (snapshot.isLoaderRegistered(node)) {
                ObjectKind.CLASS_LOADER.applyIcon(this, colorScheme, allocThread);
            } else {
                info.getKind().applyIcon(this, colorScheme, allocThread);
            }
            append(Dimens.SPACING_XS);

            appendLabel(info.getClassName(), normalStyle);
            appendObjectId(node);
            appendFlags(node);

            // The value is chosen in priority order: string content, the empty string shown as "",
            // the hook's afterEdit, then the class's value decoder; at most one of them is used.
            ValueDecoder decoder = info.getExtraInfo();
            String content = snapshot.readString(node, false);
            if (content != null) {
                appendLabel(" \"", normalStyle);
                appendLabel(new LongText(content, snapshot, node), normalStyle);
                appendLabel("\"", normalStyle);
            } else if (snapshot.isEmptyString(node)) {
                appendLabel(" \"\"", normalStyle);
            } else if (renderHook != null) {
                renderHook.afterEdit(this, snapshot, node);
            } else if (decoder != null) {
                decoder.writeValue(this, snapshot, node);
            }
        }

        // When the snapshot info reports PHD, the snapshot's own object id description is added,
        // and only on the fallback path.
        if (snapshot.getSnapshotInfo().isPhd()) {
            append(Dimens.SPACING_XS);
            appendLabel(snapshot.describeObjectId(node), Style.MUTED_TEXT);
        }
    }

    /**
     * Static so any IconTarget can use it. When the node has a class loader id other than 0, it
     * adds that loader's name and lets the loader's class object write its value. It then adds the
     * web app label when the node's group is attached to one.
     */
    public static void appendSourceInfo(@NotNull IconTarget target, @NotNull HeapSnapshot snapshot, int node) {
        int loaderId = snapshot.getClassLoaderId(node);
        if (loaderId != 0) {
            HeapClass gen = snapshot.getGenerationInfo(loaderId);
            target.append(Dimens.SPACING_XS);
            target.appendLabel(gen.getLoaderName(), Style.MUTED_TEXT);
            gen.getClassObject().writeValue(target, snapshot, loaderId);
        }
        WebAppGroup webAppGroup = snapshot.getWebAppInfo(node);
        if (!webAppGroup.isUnattached()) {
            target.append(Dimens.SPACING_XS);
            target.appendLabel(StringUtils.toDisplayString(webAppGroup.getLabel()), Style.MUTED_TEXT);
        }
    }

    /**
     * Writes the node's GC-root kinds as a bracketed list with the system-class bit masked out,
     * and writes nothing when no other bit is set. For two non-local root kinds A and B plus a
     * local variable root L, the result is "[A, B, L ← desc]", where desc is L's description, if
     * any.
     */
    private void appendFlags(int node) {
        int flags = snapshot.getFlags(node, false) & ~GcRootType.SYSTEM_CLASS.getMask();
        if (flags == 0) return;
        StringBuilder sb = ThreadLocalBuffers.getBuilder();
        sb.append("[");
        // Set once any name has been written, so later entries and the local variable entry know
        // to add a ", " separator.
        boolean nonLocal = false;
        for (GcRootType rootType : GcRootType.ROOT_TYPES) {
            // Local variable roots are skipped here and added last so their description can follow
            // them.
            if (rootType == GcRootType.LOCAL_VARIABLE) continue;
            if ((flags & rootType.getMask()) != 0) {
                if (nonLocal) {
                    sb.append(", ");
                }
                sb.append(rootType.getName());
                nonLocal = true;
            }
        }
        append(Dimens.SPACING_XS);
        appendLabel(sb.toString(), flagStyle);
        // local variable roots come last, followed by their description
        if ((flags & GcRootType.LOCAL_VARIABLE.getMask()) != 0) {
            if (nonLocal) {
                appendLabel(", ", flagStyle);
            }
            appendLabel(GcRootType.LOCAL_VARIABLE.getName(), flagStyle);
            String localDesc = this.snapshot.rootDescriptions.describe(node);
            if (localDesc != null) {
                appendLabel(" \u2190 ", flagStyle);
                appendLabel(localDesc, Style.MUTED_TEXT);
            }
        }
        appendLabel("]", flagStyle);
    }

    private void appendObjectId(int node) {
        // A source id of 0 means none, and no id is shown.
        int id = snapshot.getSourceId(node);
        if (id == 0) return;
        append(Dimens.SPACING_XS);
        appendLabel("#" + id, normalStyle);
    }
}
