/*
 * Groups heap objects by application domain and module on top of BiggestObjectsPanel, with the
 * tree expanded when created. Domains count as root nodes, and each module refers to its single
 * domain through getReferencedObjects. One "Classes" column counts classes per module and, for a
 * domain, sums its modules. Counts come from two maps keyed by module id, built lazily by one scan
 * over snapshot objects. Labels and type names are chosen by whether a node is a Module or an
 * AppDomain.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.ae.retention.graph.Reachable;
import com.alvero.ae.retention.graph.ReachabilityGroup;
import com.alvero.ae.inspect.ObjectRow;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;
import com.alvero.allocation.AppDomain;
import com.alvero.allocation.CachedNodeRef;
import com.alvero.allocation.Module;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;
import com.alvero.support.LongIntListMap;
import com.alvero.ui.ActionResources;
import com.alvero.ui.MessageItem;
import com.alvero.ui.SimpleRenderer;

import java.util.Comparator;
import java.util.List;

public final class ModulePanel extends BiggestObjectsPanel {

    /**
     * Maps a module id to the class ids of its non-class objects; it stays null until
     * ensureModuleCounts runs, and that null check guards both maps.
     */
    private LongIntListMap moduleCounts;

    /**
     * Maps a module id to the class objects that belong to it.
     */
    private LongIntListMap altModuleCounts;

    public ModulePanel(@NotNull ServiceComponent injector, @NotNull Database storage, @NotNull MemPartMarker cleaner) {
        super(injector, "Module", storage, cleaner, "clr-modules", createDomainsColumn());

        // Without class objects, altModuleCounts stays empty, so the last column is hidden.
        if (!snapshot.hasClassObjects()) {
            // hide the last column
            int index = table.getColumnModel().size() - 1;
            table.getColumn(index).resizable = false;
            table.setColumnVisible(index, false);
        }

        // Expanding all rows shows every domain's modules as soon as the panel opens.
        table.expandAll();
    }

    private static Palette createDomainsColumn() {
        Palette column = new Palette("Domains and modules");
        column.expandAll = true;
        return column;
    }

    // ================================================== Objects ==================================================

    private void ensureModuleCounts() {
        // The scan runs only once; later calls reuse both maps.
        if (moduleCounts != null) return;

        moduleCounts = new LongIntListMap();
        altModuleCounts = new LongIntListMap();

        BitIterator it = snapshot.objectIterator();
        while (it.advance()) {
            int object = it.current();

            // Class objects are stored by object id and other objects by class id, under the
            // module id of the object.
            if (heap.isClassObject(object)) {
                altModuleCounts.add(heap.getModule(object).getModuleId(), object);
            } else {
                moduleCounts.add(heap.getModule(object).getModuleId(), heap.getClassId(object));
            }
        }
    }

    @Override
    public ReachabilityGroup<CachedNodeRef> createSizeCalculator(MemPartMarker cleaner) {
        return heap.createModuleGroup(cleaner);
    }

    @NotNull
    public Module moduleAt(int o) {
        return heap.getModule(o);
    }

    /**
     * Only AppDomain nodes answer true; isRootObject uses this to make domains the roots.
     */
    protected boolean isAssembly(CachedNodeRef v) {
        return v instanceof AppDomain;
    }

    @Override
    protected boolean hasReferences() {
        return true;
    }

    protected CachedNodeRef[] assembliesOf(@NotNull CachedNodeRef v) {
        // The node must be a Module; requireInstance checks this before the domain lookup.
        Module module = Preconditions2.requireInstance(v, Module.class);
        AppDomain domain = heap.getDomain(module);
        // A module refers to exactly one node, its own domain.
        return new AppDomain[]{
                domain
        };
    }

    @NotNull
    public String describeLoadedFrom(CachedNodeRef v) {
        // Any node that is not a Module is cast to AppDomain; the type name uses the file name,
        // while describeLocation uses the full path.
        if (v instanceof Module) {
            return "Loaded from '" + ((Module) v).getFileName() + "'";
        } else {
            return "Loaded in '" + ((AppDomain) v).getName() + "'";
        }
    }

    @NotNull
    public String describeLocation(CachedNodeRef v) {
        if (v instanceof Module) {
            return "Loaded from '" + ((Module) v).getPath() + "'";
        } else {
            AppDomain domain = (AppDomain) v;
            // The app path is added in parentheses only when set, e.g. name D with path P gives
            // "Loaded in 'D (P)'".
            if (domain.appPath == null) {
                return "Loaded in '" + domain.getName() + "'";
            } else {
                return "Loaded in '" + domain.getName() + " (" + domain.appPath + ")'";
            }
        }
    }

    @Override
    public void configureColumns(@NotNull ColumnSet set) {
        // The comparator and the renderer both call countDomainClasses, so the first sort or paint
        // triggers the scan.
        set.add(new TreeColumn<>("Classes", Comparator.comparingInt(this::countDomainClasses), new SimpleRenderer() {
            protected void renderRow(@NotNull ObjectRow v) {
                setNumber(countDomainClasses(v));
            }

            @Override
            protected void render(@NotNull Object o) {
                renderRow((ObjectRow) o);
            }
        }, "Number of classes loaded from this module"));
    }

    /**
     * Returns the number of classes
     */
    private int countModuleClasses(@NotNull Module module) {
        ensureModuleCounts();
        long handle = module.getModuleId();

        // Class objects give the count when present; otherwise the classes seen through instances
        // stand in.
        if (snapshot.hasClassObjects()) {
            return altModuleCounts.count(handle);
        } else {
            return moduleCounts.count(handle);
        }
    }

    private int countDomainClasses(ObjectRow row) {
        // A module row is counted directly, and a domain row sums its modules, e.g. modules with 3
        // and 5 classes give 8.
        if (row.key instanceof Module) {
            return countModuleClasses((Module) row.key);
        } else {
            int res = 0;
            for (Module module : heap.getModules((AppDomain) row.key)) {
                res += countModuleClasses(module);
            }
            return res;
        }
    }

    // ================================================== Container ==================================================

    @Override
    protected List<? extends MessageItem> getRootItems() {
        return List.of(new MessageItem(
                ActionResources.DotNetProfilerTopics.modules, "Group objects by application domain and assembly module"));
    }

    // ================================================== Reachable view ==================================================

    public ClassName moduleHandleOf(CachedNodeRef n) {
        // This returns null for every node, so getDetails yields null throughout this view.
        return null;
    }

    @Override
    @NotNull
    public String getLabel(Reachable n) {
        return describeLocation((CachedNodeRef) n);
    }

    @Override
    @NotNull
    public String getTypeName(Reachable n) {
        return describeLoadedFrom((CachedNodeRef) n);
    }

    @Override
    public ClassName getDetails(Reachable n) {
        return moduleHandleOf((CachedNodeRef) n);
    }

    @Override
    protected Reachable[] getReferencedObjects(@NotNull Reachable group) {
        // Each group resolves to a one-element array holding its domain.
        return assembliesOf((CachedNodeRef) group);
    }

    @Override
    protected boolean isRootObject(Reachable list) {
        return isAssembly((CachedNodeRef) list);
    }

    @Override
    @NotNull
    public Reachable getObjectAt(int i) {
        // The index is an object, resolved to the module it belongs to.
        return moduleAt(i);
    }
}
