/*
 * Renders the name cell of heap tables as an icon plus text, choosing the layout by the type of
 * the row's value. A value that is an ObjectSample is first unwrapped to its conn field, then
 * tested against a fixed chain of types. The first match wins, and any unmatched value throws
 * UnsupportedOsException. The retained flag picks internal over Java-style class names, and
 * linkTarget, when set, adds source info after array class names.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.alloc.AgeRange;
import com.alvero.alloc.AppDomain;
import com.alvero.alloc.ClassName;
import com.alvero.alloc.HeapClass;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ModuleFile;
import com.alvero.alloc.PackageNode;
import com.alvero.alloc.WebAppGroup;
import com.alvero.ak.arrayview.ObjectSample;
import com.alvero.reference.ClassRef;
import com.alvero.ak.table.CellState;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.Dimens;
import com.alvero.ui.HeapNodeRenderer;
import com.alvero.ui.IconSet;
import com.alvero.ui.Style;
import com.alvero.util2.UnsupportedOsException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NameColumn<T> extends ColumnHtmlRenderer<T> {
    @NotNull private final IconSet context;
    /**
     * When true, class names show getInternalName, and when false, getJavaName. It applies to both
     * ClassRef and ClassName rows.
     */
    private final boolean retained;
    @Nullable private final HeapSnapshot linkTarget;

    public NameColumn(@NotNull IconSet context, boolean retained, @Nullable HeapSnapshot linkTarget) {
        this.context = context;
        this.retained = retained;
        this.linkTarget = linkTarget;
    }

    @Override
    protected void applyConfig(@NotNull CellState<? extends T> state) {
        T value = state.value;
        // Rows may hold an ObjectSample or the bare value, and unwrapping lets one renderer serve
        // both.
        Object object = value instanceof ObjectSample
                ? ((ObjectSample) value).conn
                : value;
        if (object instanceof ClassRef) {
            ClassRef e = (ClassRef) object;
            appendIcon(context.classLabel);
            appendSpacing(Dimens.SPACING_XS);
            appendText(retained ? e.getInternalName() : e.getJavaName());
        }
    else
        if (object instanceof PackageNode) {
            PackageNode   node = (PackageNode) object;
            appendIcon(context.packageLabel);
            appendSpacing(Dimens.SPACING_XS);
            appendText(node.getDisplayName());
        }
    else
        if (object instanceof ClassName) {
            renderClassCell((ClassName) object);
        }
    else
        if (object instanceof HeapClass) {
            HeapClass      c  = (HeapClass) object;
            appendIcon(context.classLoaderLabel);
            appendSpacing(Dimens.SPACING_XS);
            appendText(c.getLoaderName());
            // A class id of 0 skips the class object, so only the loader name is shown.
            int       id = c.getClassId();
            if (id != 0)
                c.getClassObject().appendTo(this, c.snapshot, id);
        }
    else
        if (object instanceof WebAppGroup) {
            WebAppGroup       group = (WebAppGroup) object;
            // Web app groups and age ranges get spacing but no icon.
            appendSpacing(Dimens.SPACING_XS);
            appendText(group.name);
            String d = group.details;
            // Details appear in muted parentheses only when non-empty, e.g. name A and details B
            // render as A (B).
            if (!d.isEmpty()) {
                appendSpacing(Dimens.SPACING_XS);
                appendLabel("(", Style.MUTED_TEXT);
                appendLabel(d, Style.MUTED_TEXT);
                appendLabel(")", Style.MUTED_TEXT);
            }
        }
    else
        if (object instanceof ModuleFile) {
            ModuleFile moduleFile = (ModuleFile) object;
            appendIcon(context.moduleLabel);
            appendSpacing(Dimens.SPACING_XS);
            appendText(moduleFile.getFileName());
            String dir = moduleFile.getDirectory();
            if (dir != null) {
                appendSpacing(Dimens.SPACING_XS);
                appendLabel("(" + dir + ")", Style.MUTED_TEXT);
            }
        }
    else
        if (object instanceof AppDomain) {
            AppDomain  domain = (AppDomain) object;
            appendIcon(context.applicationDomainLabel);
            appendSpacing(Dimens.SPACING_XS);
            // With an app path, the path is the main text and the domain name follows in muted
            // style. Without one, the name alone is shown.
            String path = domain.appPath;
            if (path != null) {
                appendText(path);
                appendSpacing(Dimens.SPACING_XS);
                appendLabel(domain.getName(), Style.MUTED_TEXT);
            }
            else
                appendText(domain.getName());
        }
    else
        if (object instanceof AgeRange) {
            appendSpacing(Dimens.SPACING_XS);
            appendText(((AgeRange) object).getLabel());
        }
    else
        throw new UnsupportedOsException(object);
    }

    /**
     * Protected so subclasses can change how ClassName rows look. Array classes get source info at
     * their array depth only when a linkTarget was given, and with null it is never added.
     */
    protected void renderClassCell(@NotNull ClassName object) {
        ClassName n  = object;
        ClassRef         c  = n.getName();
        appendIcon(context.classLabel);
        appendSpacing(Dimens.SPACING_XS);
        appendText(retained ? c.getInternalName() : c.getJavaName());
        if (n.isArray() && linkTarget != null) {
            appendSpacing(Dimens.SPACING_XS);
            HeapNodeRenderer.appendSourceInfo(this, linkTarget, n.getArrayDepth());
        }
    }
}
