/*
 * Groups retained heap data by application domain and by the module files loaded into it, as a
 * two-level tree where domains are roots and each module's single parent is its domain. Rows come
 * from objectAt, names and descriptions from describeLocation and describeSource, and retained
 * sizes from the reference report built by createAggregator. An extra Classes column counts
 * classes per module, using two lookup pools filled lazily from the marked objects on first use.
 * Which pool is read depends on whether the snapshot is in domain mode.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.ak.arrayview.ObjectSample;
import com.alvero.ak.aa.dominator.Retainable;
import com.alvero.ak.aa.dominator.RetainedSizeCache;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.TreeTableColumns;
import com.alvero.alloc.AppDomain;
import com.alvero.alloc.ModuleFile;
import com.alvero.alloc.ResolvableEntry;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;
import com.alvero.export.ExportSection;
import com.alvero.graph.Database;
import com.alvero.reference.ClassRef;
import com.alvero.ui.AbstractHeapNodeView;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.util2.Checks;
import com.alvero.util2.ConstantPool;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ModuleGrouping extends RetainedSizePanel {
    /**
     * Both pools stay null until ensureModuleCounts fills them together on the first class count,
     * and moduleCounts doubles as the marker that filling is done.
     */
    private ConstantPool moduleCounts;
    private ConstantPool domainCounts;

    public ModuleGrouping(@NotNull AppComponent2 ctx_, @NotNull Database s_, @NotNull HeapMarker m_) {
        super(ctx_, "Module", s_, m_, "clr-modules", createOptions());

        // Outside domain mode the last model column is hidden and made unsortable. The tree is
        // then opened two levels deep, so domains and their modules show at once.
        if (!snapshot.isDomainMode()) {
            int lastColumnIndex = table.getColumns().getColumnCount() - 1;
            table.getColumnByModel(lastColumnIndex).sortable = false;
            table.setColumnVisible(lastColumnIndex, false);
        }
        table.expandTwoLevels();
    }

    private static ExportSection createOptions() {
        ExportSection r = new ExportSection("Domains and modules");
        r.expanded = true;
        return r;
    }

    private void ensureModuleCounts() {
        if (moduleCounts != null)
            return;
        moduleCounts = new ConstantPool();
        domainCounts = new ConstantPool();
        // Each marked object is visited once. Class objects go into domainCounts under their
        // module id with their own index, and other objects go into moduleCounts under their
        // module id with their class id.
        BitMarkerIterator i = snapshot.markedIterator();
        while(i.next()) {
            int    idx   = i.current();
            if (heap.isClass(idx))
                domainCounts.put(heap.getObjectInfo(idx).getModuleId(), idx);
            else
                moduleCounts.put(heap.getObjectInfo(idx).getModuleId(), heap.getClassId(idx));
        }
    }

    @Override public RetainedSizeCache<ResolvableEntry> createAggregator(HeapMarker marker) {
        return heap.getRefReport(marker);
    }

    @NotNull public ModuleFile getClassAt(int i) {
        ModuleFile file = heap.getObjectInfo(i);
        return file;
    }

    protected boolean isGroupable(ResolvableEntry value) {
        if (value instanceof AppDomain)
            return true;
        return false;
    }

    @Override protected boolean isGroupedByClass() {
        return true;
    }

    /**
     * Only ModuleFile entries have parents, and any other input reaches Checks.fail. Each module
     * has exactly one parent, its domain from heap.getModuleOf.
     */
    protected ResolvableEntry[] getParents(@NotNull ResolvableEntry value) {
        if (!(value instanceof ModuleFile))
            Checks.fail();
        ModuleFile         file = (ModuleFile) value;
        AppDomain module = heap.getModuleOf(file);
        return new AppDomain[]{module};
    }

    @NotNull public String describeSource(ResolvableEntry e) {
        if (e instanceof ModuleFile) {
            ModuleFile  file = (ModuleFile) e;
            return "Loaded from '" + file.getFileName() + "'";
        }
        else {
            // Every entry that is not a ModuleFile is cast to AppDomain, so any other type fails
            // with a ClassCastException.
            AppDomain domain = (AppDomain) e;
            return "Loaded in '" + domain.getName() + "'";
        }
    }

    @NotNull public String describeLocation(ResolvableEntry e) {
        if (e instanceof ModuleFile) {
            ModuleFile file = (ModuleFile) e;
            return "Loaded from '" + file.getPath() + "'";
        }
        else {
            AppDomain domain = (AppDomain) e;
            // Domains with an app path append it in parentheses, e.g. name D and path P give
            // Loaded in 'D (P)'.
            if (domain.appPath == null)
                return "Loaded in '" + domain.getName() + "'";
            else
                return "Loaded in '" + domain.getName() + " (" + domain.appPath + ")'";
        }
    }

    @Override public void configureTable(@NotNull TreeTableColumns columns) {
        // Rows are sorted and shown by the same countClassesIn value, so the sort order always
        // matches the displayed number.
        columns.addColumn(
            new Column<>(
                "Classes",
                Comparator.comparingInt(this::countClassesIn),
                new AbstractHeapNodeView() {
                    protected void renderSample(@NotNull ObjectSample sample) {
                        ObjectSample object = sample;
                        int count = countClassesIn(object);
                        setValue(count);
                    }

                    @Override protected void render(@NotNull Object o) {
                        renderSample((ObjectSample) o);
                    }
                },
                "Number of classes loaded from this module"
            )
        );
    }

    private int countClasses(@NotNull ModuleFile file) {
        ensureModuleCounts();
        long moduleId = file.getModuleId();
        // Domain mode reads domainCounts and otherwise moduleCounts. Both are keyed by the module
        // id, and the int from lookup is returned as the count.
        if (snapshot.isDomainMode())
            return domainCounts.lookup(moduleId);
        else
            return moduleCounts.lookup(moduleId);
    }

    private int countClassesIn(ObjectSample value) {
        if (value.conn instanceof ModuleFile)
            return countClasses((ModuleFile) value.conn);
        // Any row that is not a module is treated as a domain and summed over its modules, e.g.
        // modules with 3 and 5 classes give 8. A domain with no modules gives 0.
        ModuleFile[] modules = heap.getModuleObjects((AppDomain) value.conn);
        int count = 0;
        for (ModuleFile m : modules)
            count += countClasses(m);
        return count;
    }

    @Override protected List<? extends ActionInfo> getContextActions() {
        return List.of(new ActionInfo(
                ActionKind.DotNetTopics.MODULES, "Group objects by application domain and assembly module"
            ));
    }

    /**
     * Always null, so findDetails never yields a class for these rows.
     */
    public ClassRef getRetainers(ResolvableEntry art) {
        return null;
    }

    @Override @NotNull public String getName(Retainable item) {
        // The row name uses the full path form, and the description uses the file-name form.
        ResolvableEntry   e  = (ResolvableEntry) item;
        return describeLocation(e);
    }

    @Override @NotNull public String getDescription(Retainable item) {
        ResolvableEntry   e  = (ResolvableEntry) item;
        return describeSource(e);
    }

    @Override public ClassRef  findDetails(Retainable item) {
        ResolvableEntry   e  = (ResolvableEntry) item;
        return getRetainers(e);
    }

    @Override protected Retainable[] getMembers(@NotNull Retainable item) {
        ResolvableEntry       a  = (ResolvableEntry) item;
        return getParents(a);
    }

    /**
     * Only AppDomain items are groupable, so they are the top-level rows.
     */
    @Override protected boolean isRoot(Retainable item) {
        ResolvableEntry       e  = (ResolvableEntry) item;
        return isGroupable(e);
    }

    @Override @NotNull public Retainable objectAt(int index) {
        ModuleFile    r  = getClassAt(index);
        return r;
    }
}
