/*
 * Renders a heap-browsing table cell as an icon, a gap and text, choosing the layout from the
 * runtime type of the cell value. TreeNode wrappers are unwrapped first, so the same renderer
 * serves both flat values and tree rows. The labels settings supply the icons, useTitle chooses
 * qualified over short class names, and linkTarget, when present, lets class entries show a
 * navigation link.
 */
package com.alvero.ae.ae.retained;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.errors.NegativeValueException;
import com.alvero.snapshot.heap.ClassEntry;
import com.alvero.snapshot.heap.ComponentEntry;
import com.alvero.snapshot.heap.HeapLabel;
import com.alvero.appcontext.HeapMemory;
import com.alvero.snapshot.heap.LoadedClass;
import com.alvero.snapshot.heap.Namespace;
import com.alvero.snapshot.heap.PackageNode;
import com.alvero.appcontext.WebAppInfo;
import com.alvero.types.ObjectRef;
import com.alvero.ui.ColoredCellRenderer;
import com.alvero.ui.LinkRenderer;
import com.alvero.ui.ProfilingSettings;
import com.alvero.ui.Scale;
import com.alvero.ui.TextStyle;
import com.alvero.ui.memory.TreeNode;
import com.alvero.tree.model.CellValue;

public class ObjectDescriptionRenderer<T> extends ColoredCellRenderer<T> {

    @NotNull
    private final ProfilingSettings labels;
    private final boolean useTitle;
    @Nullable
    private final HeapMemory linkTarget;

    public ObjectDescriptionRenderer(@NotNull ProfilingSettings labels, boolean useTitle, @Nullable HeapMemory linkTarget) {
        this.labels = labels;
        this.useTitle = useTitle;
        this.linkTarget = linkTarget;
    }

    @Override
    protected void appendValue(@NotNull CellValue<? extends T> value) {
        Object object = value.value;
        // Only one level of TreeNode is unwrapped; its data is what the type checks below see.
        object = object instanceof TreeNode ? ((TreeNode) object).data : object;
        // The checks run in order and the first matching type wins. A value of any other type ends
        // in a NegativeValueException.
        if (object instanceof ObjectRef) {
            ObjectRef objectRef = (ObjectRef) object;
            append(labels.classIcon);
            append(Scale.GAP);
            appendText(useTitle ? objectRef.getQualifiedName() : objectRef.getShortName());
        } else if (object instanceof PackageNode) {
            PackageNode type = (PackageNode) object;
            append(labels.packageIcon);
            append(Scale.GAP);
            appendText(type.getPackageName());
        } else if (object instanceof ClassEntry) {
            appendInstanceInfo((ClassEntry) object);
        } else if (object instanceof LoadedClass) {
            LoadedClass proxy = (LoadedClass) object;
            append(labels.loadedClassIcon);
            append(Scale.GAP);
            appendText(proxy.getTitle());
            int size = proxy.getCount();
            // A zero count adds nothing after the title; otherwise the class's own count renderer
            // draws the count using the class's kind.
            if (size != 0)
                proxy.getCountRenderer().render(this, proxy.kind, size);
        } else if (object instanceof WebAppInfo) {
            // Web applications get no icon, only a leading gap. The description must be non-null,
            // and an empty one suppresses the grayed parenthesised part.
            WebAppInfo loader = (WebAppInfo) object;
            append(Scale.GAP);
            appendText(loader.name);
            String description = loader.description;
            if (!description.isEmpty()) {
                append(Scale.GAP);
                append("(", TextStyle.GRAYED);
                append(description, TextStyle.GRAYED);
                append(")", TextStyle.GRAYED);
            }
        } else if (object instanceof Namespace) {
            Namespace tag = (Namespace) object;
            append(labels.namespaceIcon);
            append(Scale.GAP);
            appendText(tag.getTitle());
            String priority = tag.getQualifier();
            // A null qualifier leaves just the title; otherwise the qualifier follows in gray, so
            // a qualifier q shows as "(q)".
            if (priority != null) {
                append(Scale.GAP);
                append("(" + priority + ")", TextStyle.GRAYED);
            }
        } else if (object instanceof ComponentEntry) {
            ComponentEntry reference = (ComponentEntry) object;
            append(labels.componentIcon);
            append(Scale.GAP);
            String loaderName = reference.ownerName;
            // With an owner name, the owner leads in normal text and the component name follows
            // grayed. Without one, the name alone is shown in normal text.
            if (loaderName != null) {
                appendText(loaderName);
                append(Scale.GAP);
                append(reference.getName(), TextStyle.GRAYED);
            } else {
                appendText(reference.getName());
            }
        } else if (object instanceof HeapLabel) {
            HeapLabel link = (HeapLabel) object;
            append(Scale.GAP);
            appendText(link.getText());
        } else
            throw new NegativeValueException(object);
    }

    /**
     * Class entries share the ObjectRef layout, and subclasses can override this method. The link
     * is added only when the entry has one and a link target was given, so a null target simply
     * hides links.
     */
    protected void appendInstanceInfo(@NotNull ClassEntry instance) {
        ObjectRef objectRef = instance.getClassRef();
        append(labels.classIcon);
        append(Scale.GAP);
        appendText(useTitle ? objectRef.getQualifiedName() : objectRef.getShortName());
        if (instance.hasLink() && linkTarget != null) {
            append(Scale.GAP);
            LinkRenderer.appendLink(this, linkTarget, instance.getLinkId());
        }
    }
}
