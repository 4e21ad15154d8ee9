/*
 * Builds the icon-and-text row that a tree view shows for a heap object, or for the reference that
 * leads to it. appendReferenceName writes the label of one outgoing slot: the class slot, an array
 * element, a class-object slot or an instance field. A direction icon goes before that label, or
 * after it when the renderer is reversed. appendObjectDetails writes a reachability tag, then
 * takes one of two paths. If the snapshot's extension view knows the object as a node, it writes a
 * typed rendering. Otherwise it writes an array, class or instance rendering. Both paths add the
 * object number and the GC-root flags, and the optional RowListener is called around the value
 * text.
 */
package com.alvero.ui;

import com.alvero.ThreadLocalBuffers;
import com.alvero.heapsnapshot.NodeType;
import com.alvero.heapsnapshot.SnapshotView;
import com.alvero.ae.inspect.ObjectNames;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.GcRootType;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapClass;
import com.alvero.allocation.HeapItem;
import com.alvero.allocation.ObjectKind;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.allocation.ValueFormatter;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;

public abstract class HeapObjectRenderer extends ElementBuilder<HeapItem> {

    /**
     * Supplies the direction icons, the array and object icons, and the icon set handed to
     * ObjectKind.applyIcon.
     */
    @NotNull
    private final IconSet colors;

    @NotNull
    protected final Heap snapshot;
    
    /**
     * When false, the left icon goes before a reference name; when true, the right icon goes after
     * it.
     */
    private final boolean reversed;

    /**
     * When set, beforeRow runs for every object passed to appendObjectDetails. On the instance
     * path, afterRow replaces the array-layout value.
     */
    @Nullable2
    private final RowListener extension;

    protected final TextStyle valueStyle = TextStyle.VALUE;

    protected final TextStyle typeStyle = TextStyle.TYPE;

    private final TextStyle metaStyle = TextStyle.META;

    private final TextStyle statusStyle = TextStyle.META;

    /** The row hook under the names the heap renderers override: configure -> renderValue -> renderNode; the last link throws. */
    @Override
    protected void configure(@NotNull com.alvero.ae.tree.ActionContext<? extends HeapItem> context) {
        renderValue(context);
    }

    protected void renderValue(@NotNull com.alvero.ae.tree.ActionContext<? extends HeapItem> context) {
        renderNode(context);
    }

    protected void renderNode(@NotNull com.alvero.ae.tree.ActionContext<? extends HeapItem> context) {
        throw new UnsupportedOperationException(getClass().getName() + " renders no row");
    }

    public HeapObjectRenderer(@NotNull IconSet colors, @NotNull Heap snapshot, boolean reversed, @Nullable2 RowListener extension) {
        this.colors = colors;
        this.snapshot = snapshot;
        this.reversed = reversed;
        this.extension = extension;
    }

    /**
     * u is the object that holds the reference and referenceIndex is the slot within it. Slot 0 is
     * always shown as the class reference. For plain instances, field names are looked up at
     * referenceIndex - 1, so slot 1 maps to field 0.
     */
    protected final void appendReferenceName(int u, int referenceIndex) {
        if (!reversed) {
            addIcon(colors.leftIcon);
            addSpacing(DpiScale.SPACING);
        }
        
        if (referenceIndex == 0) {
            addText("<class>", typeStyle);
        } else if (snapshot.isArray(u)) {
            StringBuilder sb = ThreadLocalBuffers.getStringBuilder();
            ObjectNames.appendName(sb, snapshot, u, referenceIndex);
            addText(sb.toString(), valueStyle);
        } else if (snapshot.isClassObject(u)) {
            addText(snapshot.getClassMetadata(u).getNameForSlot(referenceIndex), typeStyle);
        } else {
            // If the extension view has an edge for this slot, its type name is written in
            // secondary style before the field name.
            SnapshotView extensions = snapshot.extensions;
            if (extensions != null && extensions.canHaveEdge(u, referenceIndex)) {
                addText(extensions.getEdgeType(u, referenceIndex).getName(), TextStyle.SECONDARY);
                addSpacing(DpiScale.SPACING);
            }
            addText(snapshot.getObjectClassMetadata(u).getFieldName(snapshot, referenceIndex - 1, u), typeStyle);
        }
        
        if (reversed) {
            addSpacing(DpiScale.SPACING);
            addIcon(colors.rightIcon);
        }
    }

    /**
     * Array and Object get real icons from the icon set; every other node type gets a short
     * bracketed text tag in TYPE style.
     */
    private void appendTypeIcon(@NotNull NodeType type) {
        TextStyle style = TextStyle.TYPE;

        switch (type) {
            case Array: {
                addIcon(colors.arrayIcon);
                break;
            }

            case BigInt: {
                addText("[icon BI]", style);
                break;
            }

            case ConsString: {
                addText("[icon CS]", style);
                break;
            }

            case SlicedString: {
                addText("[icon SS]", style);
                break;
            }

            case Closure: {
                addText("[icon Clo]", style);
                break;
            }

            case Code: {
                addText("[icon Code]", style);
                break;
            }

            case Hidden: {
                addText("[icon Hid]", style);
                break;
            }

            case HeapNumber: {
                addText("[icon N]", style);
                break;
            }

            case Native: {
                addText("[icon Nat]", style);
                break;
            }

            case Object: {
                addIcon(colors.objectIcon);
                break;
            }

            case RegExp: {
                addText("[icon RE]", style);
                break;
            }

            case String: {
                addText("[icon S]", style);
                break;
            }

            case Symbol: {
                addText("[icon Sym]", style);
                break;
            }

            case Synthetic: {
                addText("[icon Syn]", style);
                break;
            }
            
            default:
                // Every NodeType must be handled here; a new constant reaching this switch fails
                // at render time.
                throw new UnexpectedValueException(type);
        }
    }

    /**
     * u must be non-zero, or requireNonZero rejects it. The reachability tag and beforeRow always
     * come first. Then exactly one of the node, array, class or instance branches runs.
     */
    protected final void appendObjectDetails(int u) {
        Preconditions2.requireNonZero(u);

        // Passed to applyIcon on the array, class and instance paths so the icon can show the
        // object's highlighted state.
        boolean f = snapshot.isHighlighted(u);

        ReachabilityLevel reachability = snapshot.getReachability(u);

        if (reachability == ReachabilityLevel.UNREACHABLE) {
            addText("[Unreachable]", statusStyle);
            addSpacing(DpiScale.SPACING);
        } else if (reachability == ReachabilityLevel.FINALIZER) {
            addText("[Pending Finalization]", statusStyle);
            addSpacing(DpiScale.SPACING);
        } else if (reachability == ReachabilityLevel.WEAK_OR_SOFT) {
            addText("[Weak/Soft Reachable]", statusStyle);
            addSpacing(DpiScale.SPACING);
        } else {
            // Any other reachability level is written with no tag.
            Utils.noOp();
        }
        
        if (extension != null) {
            extension.beforeRow(this, snapshot, u);
        }
        
        SnapshotView extensions = snapshot.extensions;
        // The node path returns early, so the display label added at the end of this method never
        // appears for extension nodes.
        if (extensions != null && extensions.isNode(u)) {
            NodeType type = extensions.getType(u);
            String jsValue = extensions.getString(u);
            String guiValue = extensions.getName(u);

            appendTypeIcon(type);
            addSpacing(DpiScale.SPACING);
            addLabel(guiValue);
            addSpacing(DpiScale.SPACING);

            switch (type) {
                case Array: {
                    // Keeps only the text from the first '[' onward of the described type, so the
                    // part before the bracket is dropped.
                    String str = ObjectNames.describeType(snapshot, u);
                    str = str.substring(str.indexOf('['));
                    addText(str, valueStyle);
                    break;
                }

                case BigInt:
                case HeapNumber:
                case Symbol:
                    break;

                case Closure:
                case Hidden:
                case Native:
                case Object: {
                    // The string value is quoted only when it differs from the display name just
                    // written, so the same text is not shown twice.
                    if (!jsValue.equals(guiValue)) {
                        addText("\"", valueStyle);
                        addText(jsValue, valueStyle);
                        addText("\"", valueStyle);
                    }
                    break;
                }

                case Code: {
                    // Code nodes with an empty string value add nothing after the name.
                    if (!jsValue.isEmpty()) {
                        addText("\"", valueStyle);
                        addText(jsValue, valueStyle);
                        addText("\"", valueStyle);
                    }
                    break;
                }

                case ConsString: {
                    addText("\"", valueStyle);
                    addText("<todo: show concatenation>", valueStyle);
                    addText("\"", valueStyle);
                    break;
                }

                case SlicedString:
                    addText("\"", valueStyle);
                    addText("<todo: show base string>", valueStyle);
                    addText("\"", valueStyle);
                    break;
                    
                case RegExp:
                case String:
                case Synthetic:
                    addText("\"", valueStyle);
                    addText(jsValue, valueStyle);
                    addText("\"", valueStyle);
                    break;

                default:
                    throw new UnexpectedValueException(type);
            }

            appendObjectId(u);
            appendFlags(u);

            return;
        }
        
        // On the array path, the object number and flags come before the string content, not after
        // it.
        if (snapshot.isArray(u)) {
            ObjectKind.ARRAY.applyIcon(this, colors, f);
            addSpacing(DpiScale.SPACING);
            addText(ObjectNames.describeType(snapshot, u), valueStyle);
            appendObjectId(u);
            appendFlags(u);

            String asString = snapshot.getStringValue(u, false);

            if (asString != null) {
                // A string of at least MIN_CONTROL_STRING_LENGTH chars that starts below a space,
                // and that the snapshot reports as control characters, is shown by its first char
                // alone in an "all chars" note rather than in full.
                if (asString.length() >= ObjectNames.MIN_CONTROL_STRING_LENGTH
                        && asString.charAt(0) < ' ' && snapshot.isControlChar(u))
                {
                    addText(" {all chars = ", valueStyle);
                    addText(asString.substring(0, 1), valueStyle);
                    addText("}", valueStyle);
                } else {
                    addText(" \"", valueStyle);
                    addPart(new StringView(asString, snapshot, u), valueStyle);
                    addText("\"", valueStyle);
                }
            } else {
                // Used only when the array has no string value; if no name is found, nothing more
                // is written.
                String name = ObjectNames.describeNameOrNull(snapshot, u);
                if (name != null) {
                    addText(name, valueStyle);
                }
            }
        } else if (snapshot.isClassObject(u)) {
            ObjectKind.CLASS.applyIcon(this, colors, f);
            addSpacing(DpiScale.SPACING);
            addText(snapshot.getClassMetadata(u).getDescriptor(), valueStyle);
            appendObjectId(u);
            appendFlags(u);
            appendExtraInfo(this, snapshot, u);
        } else {
            ClassMetadata c = snapshot.getObjectClassMetadata(u);

            // A class loader instance gets the loader icon whatever kind its class metadata
            // reports.
            ObjectKind kind = snapshot.isClassLoader(u) ? ObjectKind.CLASS_LOADER : c.getKind();

            kind.applyIcon(this, colors, f);

            addSpacing(DpiScale.SPACING);
            addText(c.getDescriptor(), valueStyle);
            appendObjectId(u);
            appendFlags(u);

            ValueFormatter arrayLayout = c.getArrayLayout();
            String stringValue = snapshot.getStringValue(u, false);
            // Only the first of these four applies: the quoted string, an empty-string pair, the
            // listener's afterRow, or the class's array layout.
            if (stringValue != null) {
                addText(" \"", valueStyle);
                addPart(new StringView(stringValue, snapshot, u), valueStyle);
                addText("\"", valueStyle);
            } else if (snapshot.isEmptyString(u)) {
                addText(" \"\"", valueStyle);
            } else if (extension != null) {
                extension.afterRow(this, snapshot, u);
            } else if (arrayLayout != null) {
                arrayLayout.writeValue(this, snapshot, u);
            }
        }

        // The label setting is read on each call, so the array, class and instance paths follow
        // the current setting.
        if (snapshot.getSettings().isShowLabels()) {
            addSpacing(DpiScale.SPACING);
            addText(snapshot.getDisplayLabel(u), TextStyle.SECONDARY);
        }
    }

    /**
     * Writes the loader name and the loader descriptor's value for the object's class; a loader
     * index of 0 means the system loader, so nothing is written.
     */
    public static void appendExtraInfo(@NotNull TextOutput output, @NotNull Heap heap, int objectIndex) {
        int classId = heap.getClassLoaderIndex(objectIndex);
        if (classId != 0) {
            HeapClass cls = heap.getHeapClass(classId);

            output.addSpacing(DpiScale.SPACING);
            output.addText(cls.getLoaderName(), TextStyle.SECONDARY);

            // The descriptor's value is written for the loader index itself, treating it as an
            // object index.
            cls.getClassDescriptor().writeValue(output, heap, classId);
        }
    }

    private void appendFlags(int objectIndex) {
        // The system-class root bit is masked out, so an object that is only a system-class root
        // shows no bracket at all.
        int flags = snapshot.getFlags(objectIndex, false) & ~GcRootType.SYSTEM_CLASS.getMask();

        if (flags == 0) {
            return;
        }

        StringBuilder sb = ThreadLocalBuffers.getStringBuilder();

        sb.append("[");

        // Despite its name, this is true once any root name has been written; it decides whether a
        // ", " separator is needed.
        boolean first = false;

        for (GcRootType rootType : GcRootType.ALL_TYPES) {
            // The local-variable root is left out of the loop and written after it, so the
            // referring name can follow it with an arrow.
            if (rootType == GcRootType.LOCAL_VARIABLE) {
                continue;
            }

            if ((flags & rootType.getMask()) != 0) {
                if (first) {
                    sb.append(", ");
                }

                first = true;
                sb.append(rootType.getName());
            }
        }

        // The bracket text built so far is emitted before the local-variable part, which is added
        // piece by piece because the reference name uses a different style.
        addSpacing(DpiScale.SPACING);
        addText(sb.toString(), metaStyle);

        if ((flags & GcRootType.LOCAL_VARIABLE.getMask()) != 0) {
            // When local variable is the only remaining root, first is still false, so no comma is
            // written and the result is "[" then the local-variable name, an optional arrow and
            // reference name, then "]".
            if (first) {
                addText(", ", metaStyle);
            }

            addText(GcRootType.LOCAL_VARIABLE.getName(), metaStyle);

            String referenceName = snapshot.referenceNames.getReferenceName(objectIndex);

            if (referenceName != null) {
                addText(" \u2190 ", metaStyle);
                addText(referenceName, TextStyle.SECONDARY);
            }
        }
        
        addText("]", metaStyle);
    }
    
    private void appendObjectId(int objectIndex) {
        // An object number of 0 is treated as none, so no "#" text or spacing is added.
        int id = snapshot.getObjectNumber(objectIndex);
        if (id == 0) {
            return;
        }
        
        addSpacing(DpiScale.SPACING);
        addText("#" + id, valueStyle);
    }

}
