/*
 * Shows the objects of a retained-set analysis as a tree table with a name column and a
 * retained-size column. Roots are built from the reachable objects of the analysis's referrers
 * index. Expanding a node maps it to its reference index and lists the entries recorded under that
 * index, and a node is a leaf when its index is absent there. Nodes are expected to be FieldRef
 * instances; the model and the size comparator throw UnexpectedValueException for anything else.
 * Menu context keys are bound to methods that read the current tree selection or the analysis
 * graph.
 */
package com.alvero.roots.view;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.injection.ServiceComponent;
import com.alvero.allocation.FieldRef;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.allocation.ObjectId;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Describable;
import com.alvero.ui.MessageItem;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.retention.graph.ReferrersIndex;
import com.alvero.ae.retention.graph.RetainedSetBuilder;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ae.treetable.Palette;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;

public final class ObjectDominatorsView implements TreeDataSource<HeapItem> {
    @NotNull
    private final JComponent component;
    @NotNull
    private final ActionGroup<HeapItem> tree;
    @NotNull
    private final ServiceComponent project;
    @NotNull
    private final Heap heap;
    @NotNull
    private final RetainedSetBuilder analysis;

    /**
     * All five parameters are checked for null before any field is set.
     */
    public ObjectDominatorsView(@NotNull ServiceComponent service, @NotNull Heap heap, @NotNull RetainedSetBuilder analysis, @NotNull Palette palette, @NotNull String name) {
        if(service == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if(heap == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else if(analysis == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        } else if(palette == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        } else if(name == null) {
            throw new IllegalArgumentException("Parameter 5 must not be null");
        } else {
            // project, heap and analysis must be stored before the model is created below, since
            // its constructor reads all three through this instance and would otherwise see null.
            this.project = service;
            this.heap = heap;
            this.analysis = analysis;
            this.tree = new TreeTableBuilder<HeapItem>().from(new ObjectChildrenModel()).setName(name).setStyle(palette).enableExpandAll().setBundle(service.getRegistry(), "dominators").build();
            TableScrollPane scrollPane = new TableScrollPane(this.tree);
            
            // Each key maps to a method reference run on request: ticks gives the selected
            // FieldRef, frameCount its reference index, filter a marker for a selected
            // ObjectGroup, itemList the tab entry and rawValue the analysis graph.
            ActionContexts.put(this.tree, MenuKeys.ticks, this::getSelectedObject);
            ActionContexts.put(this.tree, MenuKeys.frameCount, this::getSelectedObjectGroup);
            ActionContexts.put(this.tree, MenuKeys.filter, this::createMarker);
            ActionContexts.put(this.tree, MenuKeys.itemList, this::createViewTabs);
            ActionContexts.put(this.tree, MenuKeys.rawValue, this::getSelection);
            
            PopupMenus.attach(tree, MenuFactory.buildMenuWithExtras(service, ExpandNodeAction.ExpandMode.EXPAND_SELECTED));
            
            this.component = scrollPane;
        }
    }

    @Override
    @NotNull
    public JComponent getComponent() {
        JComponent component = this.component;
        if(component == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return component;
        }
    }

    @Override
    @NotNull
    public ActionGroup<HeapItem> getTreeModel() {
        ActionGroup tree = this.tree;
        if(tree == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return tree;
        }
    }

    @Nullable2
    private FieldRef getSelectedObject() {
        Object selected = this.tree.getSelectedValue();
        if(selected instanceof FieldRef) {
            FieldRef fieldRef = (FieldRef)selected;
            return fieldRef;
        } else {
            return null;
        }
    }

    @Nullable2
    private ObjectId getSelectedObjectGroup() {
        Object selected = this.tree.getSelectedValue();
        if(selected instanceof FieldRef) {
            FieldRef fieldRef = (FieldRef)selected;
            return new ObjectId(OutgoingRefsExplorer.getReferenceIndex(fieldRef, this.heap));
        } else {
            return null;
        }
    }

    @Nullable2
    private Describable createMarker() {
        Object selected = this.tree.getSelectedValue();
        return !(selected instanceof ObjectGroup)?null:((ObjectGroup)selected).toNode();
    }

    @NotNull
    private List<MessageItem> createViewTabs() {
        List list = List.of(new MessageItem(ActionResources.dominators, "Dominators - Biggest objects: view individual objects that retain most of memory"));
        if(list == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return list;
        }
    }

    @NotNull
    private MemPartMarker getSelection() {
        MemPartMarker graph = this.analysis.getGraph();
        if(graph == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return graph;
        }
    }

    /**
     * Both roots and children are built with ObjectListBuilder.addIndexNodes from int indices, so
     * the two levels produce nodes the same way.
     */
    private final class ObjectChildrenModel extends ElementTreeModel2 {
        final ObjectDominatorsView outer;

        private ObjectChildrenModel() {
            this.outer = ObjectDominatorsView.this;
            // Starts from HeapItem.EMPTY; newElementArray later supplies the roots from
            // computeRootNodes.
            super(HeapItem.EMPTY);
            // The name column sorts with NodeComparator and draws cells with ValueTextRenderer,
            // both working over this heap.
            this.register(new TreeColumn<HeapItem>("Name", new NodeComparator(ObjectDominatorsView.this.heap), new ValueTextRenderer(ObjectDominatorsView.this.project.getIconSet(), ObjectDominatorsView.this.heap)));
            // This column sorts by the retained size of each node's reference index.
            this.addSortedColumn(new TreeColumn<HeapItem>("Retained Size", new RetainedSizeComparator(), new HeapObjectList(ObjectDominatorsView.this.heap, ObjectDominatorsView.this.analysis.getTotalSize(), true), "Retained size of objects (in bytes)"));
        }

        /**
         * Every node is expected to be a FieldRef; any other HeapItem throws. computeIsLeaf
         * returns this result, so a node is a leaf when its index is not in the analysis referrers
         * set.
         */
        public boolean isSelectable(@NotNull HeapItem item) {
            if(item == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else if(item instanceof FieldRef) {
                FieldRef fieldRef = (FieldRef)item;
                int index = OutgoingRefsExplorer.getReferenceIndex(fieldRef, this.outer.heap);
                return !this.outer.analysis.getReachableSet().getReferrers().contains(index);
            } else {
                throw new UnexpectedValueException(item);
            }
        }

        @NotNull
        protected HeapItem[] computeRootNodes() {
            ArrayList list = new ArrayList();
            // The roots are the whole reachable-object set of the analysis, converted to an int
            // array and turned into nodes.
            ObjectListBuilder.addIndexNodes(list, this.outer.analysis.getReachableSet().getReachableObjects().toArray());
            HeapItem[] roots = HeapItem.toArray(list);
            if(roots == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return roots;
            }
        }

        @NotNull
        public HeapItem[] getChildren(@NotNull HeapItem item) {
            if(item == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
                ArrayList list = new ArrayList();
                ReferrersIndex reachableSet = this.outer.analysis.getReachableSet();
                if(item instanceof FieldRef) {
                    FieldRef fieldRef = (FieldRef)item;
                    // The node's reference index keys the lookup, and the entries listed for it
                    // become the children; a non-FieldRef item throws instead of returning an
                    // empty array.
                    int index = OutgoingRefsExplorer.getReferenceIndex(fieldRef, this.outer.heap);
                    ObjectListBuilder.addIndexNodes(list, reachableSet.getReferrers().referrersOf(index));
                    HeapItem[] children = HeapItem.toArray(list);
                    if(children == null) {
                        throw new IllegalStateException("Method must not return null");
                    } else {
                        return children;
                    }
                } else {
                    throw new UnexpectedValueException(item);
                }
            }
        }

        @Override
        public boolean computeIsLeaf(@NotNull Object element) {
            if(element == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
                return this.isSelectable((HeapItem)element);
            }
        }

        @Override
        @NotNull
        public Object[] getDefaultChildren(@NotNull Object element) {
            if(element == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
                HeapItem[] children = this.getChildren((HeapItem)element);
                if(children == null) {
                    throw new IllegalStateException("Method must not return null");
                } else {
                    return children;
                }
            }
        }

        @Override
        @NotNull
        protected Object[] newElementArray() {
            HeapItem[] roots = this.computeRootNodes();
            if(roots == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return roots;
            }
        }
    }

    /**
     * A raw Comparator over tree nodes: compare casts both arguments to HeapItem and orders them
     * by heap.getRetainedSize of each one's reference index through Utils.compareLong. A node that
     * is not a FieldRef throws UnexpectedValueException, and a non-HeapItem argument throws
     * ClassCastException.
     */
    private final class RetainedSizeComparator implements Comparator {
        final ObjectDominatorsView outer;

        private RetainedSizeComparator() {
            this.outer = ObjectDominatorsView.this;
        }

        public int compareRetained(HeapItem first, HeapItem second) {
            long firstSize = this.retainedSizeOf(first);
            long secondSize = this.retainedSizeOf(second);
            return Utils.compareLong(firstSize, secondSize);
        }

        /**
         * Looks the size up on each call with nothing cached, so every comparison performs two
         * index computations and two heap lookups.
         */
        private long retainedSizeOf(Object item) {
            if(item instanceof FieldRef) {
                FieldRef fieldRef = (FieldRef)item;
                int index = OutgoingRefsExplorer.getReferenceIndex(fieldRef, this.outer.heap);
                return this.outer.heap.getRetainedSize(index);
            } else {
                throw new UnexpectedValueException(item);
            }
        }

        @Override
        public int compare(Object first, Object second) {
            return this.compareRetained((HeapItem)first, (HeapItem)second);
        }        
        
    }
}
