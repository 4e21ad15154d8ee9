/*
 * Shows a class's dominator chain as a tree table, together with the selected ids that each node
 * with no chain child directly dominates. The single root comes from walking heap.dominatorOf up
 * from classId to the topmost id. Each expansion walks the same chain again to find the one child
 * on the path back down. When the chain gives no child, children are taken from selectedIds, which
 * is read from the selection marker in the constructor. The constructor builds the tree, binds
 * menu context keys to methods that read the current tree selection, and then selects and reveals
 * the node for classId.
 */
package com.alvero.roots.view;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.injection.ServiceComponent;
import com.alvero.config.ClassName;
import com.alvero.allocation.Heap;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.TimerHolder;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Describable;
import com.alvero.ui.DpiScale;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.IconSet;
import com.alvero.ui.MessageItem;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.RowListener;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TextStyle;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ae.tree.TreeTraverser;
import com.alvero.ae.treetable.Palette;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public final class ClassDominatorsView implements TreeDataSource<ClassDominatorsView.ClassRef> {
    private final JComponent component;
    @NotNull
    private final ActionGroup<ClassDominatorsView.ClassRef> tree;
    @NotNull
    private final Heap heap;
    /**
     * The id the chain starts from; its node is drawn in the active style and selected when the
     * view opens.
     */
    private final int classId;
    /**
     * Filled once in the constructor from heap.objectsIn(selection); isSelectable and getChildren
     * scan it in full on each call, so their cost grows with the selection size.
     */
    private final int[] selectedIds;
    @NotNull
    private final MemPartMarker selection;
    /**
     * May be null; when set, it gets a beforeRow call each time a Name cell is configured.
     */
    @Nullable2
    private final RowListener menuContributor;
    @NotNull
    private final IconSet theme;

    /**
     * service, heap, selection and palette are checked for null; menuContributor may be null, and
     * name goes to the builder unchecked.
     */
    public ClassDominatorsView(@NotNull ServiceComponent service, @NotNull Heap heap, int classId, @NotNull MemPartMarker selection, @NotNull Palette palette, @Nullable2 RowListener menuContributor, String name) {
        if(service == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if(heap == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else if(selection == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        } else if(palette == null) {
            throw new IllegalArgumentException("Parameter 5 must not be null");
        } else {
            // These fields are set before the tree is built below, because the model created there
            // reads theme, heap, classId, selectedIds and menuContributor through this instance.
            this.theme = service.getIconSet();
            this.heap = heap;
            this.classId = classId;
            this.selection = selection;
            this.menuContributor = menuContributor;
            this.selectedIds = heap.objectsIn(this.selection).toArray();
            this.tree = new TreeTableBuilder<ClassDominatorsView.ClassRef>().from(new ClassChildrenModel()).setName(name).setStyle(palette).enableExpandAll().setBundle(service.getRegistry(), "dominators").build();
            TableScrollPane copy = new TableScrollPane(this.tree);
            
            // Each key is bound to a method reference, so its value reflects the tree selection at
            // the time it is asked for rather than now.
            ActionContexts.put(this.tree, MenuKeys.label, this::getSelectedNode);
            ActionContexts.put(this.tree, MenuKeys.itemList, this::createViewTabs);
            ActionContexts.put(this.tree, MenuKeys.filter, this::createInstanceMarker);
            ActionContexts.put(this.tree, MenuKeys.rawValue, this::getSelection);
           
             PopupMenus.attach(tree, MenuFactory.buildMenuWithExtras(service, ExpandNodeAction.ExpandMode.EXPAND_SELECTED));
             
             this.component = copy;
             // Runs last, once the tree exists, because it expands, selects and scrolls within
             // that tree.
             this.selectClassNode();
             return;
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
    public ActionGroup<ClassDominatorsView.ClassRef> getTreeModel() {
        ActionGroup tree = this.tree;
        if(tree == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return tree;
        }
     }

    /**
     * Traverses the data model and stores the ClassRef whose classId equals this.classId in found;
     * the callback returns false on that match and true on every other ref. With no match the tree
     * is left untouched; otherwise the match is expanded, selected and scrolled into view.
     */
    private void selectClassNode() {
        TimerHolder found = new TimerHolder<>();
        (new TreeTraverser(this.tree.getDataModel()) {
            protected boolean accept(@NotNull ClassDominatorsView.ClassRef classRef) {
                if(classRef == null) {
                    throw new IllegalArgumentException("Parameter 1 must not be null");
                } else if (classRef.classId == ClassDominatorsView.this.classId) {
                    found.set(classRef);
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            protected  boolean acceptElement(@NotNull Object element) {
                if(element == null) {
                    throw new IllegalArgumentException("Parameter 1 must not be null");
                } else {
                    return this.accept((ClassDominatorsView.ClassRef)element);
                }
            }
        }).traverse();
        ClassRef root = (ClassRef) found.get();
        if(root == null) {
            return;
        } else {
            tree.expandValue(root);
            tree.selectValue(root);
            SwingUtils2.scrollToLeadSelection(tree);
        }
    }

    @Nullable2
    private Describable createInstanceMarker() {
        ClassRef classRef = tree.getSelectedValue();
        if(classRef == null) {
            return null;
        } else {
            return new Describable() {
                @Override
                public String getTitle() {
                    return (new StringBuilder()).append("Instances of '").append(classRef.getFullName()).append("'").toString();
                }

                @Override
                public String getDescription() {
                    return (new StringBuilder()).append("Instances of class '").append(classRef.getName()).append("'").toString();
                }

                @Override
                public void applyTo(@NotNull MemPartMarker marker) {
                    if(marker == null) {
                        throw new IllegalArgumentException("Parameter 1 must not be null");
                    } else {
                        // Only ids in the selection whose class id equals the selected node's
                        // classId are marked, so the marks stay within the selection.
                        BitIterator iterator = ClassDominatorsView.this.selection.iterator();

                        while(iterator.advance()) {
                            int id = iterator.current();
                            if(classRef.classId == ClassDominatorsView.this.heap.classIdOf(id)) {
                                marker.mark(id);
                            }
                        }

                        marker.and(ClassDominatorsView.this.selection);
                    }
                }
            };
        }
    }

    @NotNull
    private List<MessageItem> createViewTabs() {
        List list = List.of(new MessageItem(ActionResources.classHierarchy, "Class hierarchy"));
        if(list == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return list;
        }
    }

    @Nullable2
    private ClassName getSelectedNode() {
        ClassDominatorsView.ClassRef root = tree.getSelectedValue();
        if(root == null) {
            return null;
        } else {
            return root.resolveInfo().getName();
        }
    }

    @NotNull
    private MemPartMarker getSelection() {
        MemPartMarker selection = this.selection;
        if(selection == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return selection;
        }
    }

    /**
     * Supplies the tree's nodes and its single Name column; every structural query goes back to
     * heap.dominatorOf, so a node holds only an id.
     */
    private final class ClassChildrenModel extends ElementTreeModel2 {
        final ClassDominatorsView outer;

        private ClassChildrenModel() {
            this.outer = ClassDominatorsView.this;
            // The base model starts with an empty array; newElementArray later supplies the roots
            // from computeRootNodes.
            super(new ClassRef[0]);
            // Sorts case-insensitively on getName, so two ids whose names differ only in case
            // compare as equal.
            this.register(new TreeColumn<ClassRef>("Name", (first, second) -> {
                return first.getName().compareToIgnoreCase(second.getName());
            }, new ElementBuilder<ClassRef>() {
                protected void configure(@NotNull ActionContext<? extends ClassDominatorsView.ClassRef> context) {
                    if(context == null) {
                        throw new IllegalArgumentException("Parameter 1 must not be null");
                    } else {
                        this.addIcon(ClassChildrenModel.this.outer.theme.classLabel);
                        this.setScale(DpiScale.SMALL);
                        ClassRef node = context.value;
                        // Only the node whose id equals the view's classId gets the active style;
                        // all others are plain.
                        this.addText(node.getName(), node.classId == ClassChildrenModel.this.outer.classId?TextStyle.activeTab:TextStyle.plainTab);
                        if(menuContributor != null) {
                            menuContributor.beforeRow(this, ClassChildrenModel.this.outer.heap, node.classId);
                        }

                    }
                }
            }));
        }

        /**
         * Returns true exactly when getChildren would return an empty array: it is false if some
         * id on the chain from classId is directly dominated by this node, or else if some
         * selected id is. computeIsLeaf uses it, so a node is a leaf precisely when it has no
         * children. With dominatorOf(7)=4, dominatorOf(4)=2, dominatorOf(2)=0 and classId 7, node
         * 4 gives false because dominatorOf(7) is 4.
         */
        public boolean isSelectable(@NotNull ClassDominatorsView.ClassRef classRef) {
            if(classRef == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
            	 int classId = classRef.classId;

                 // The walk visits classId and then each ancestor, and stops once dominatorOf
                 // yields 0, so 0 itself is never tested as i.
                 for(int i = this.outer.classId; i != 0; i = this.outer.heap.dominatorOf(i)) {
                     if(this.outer.heap.dominatorOf(i) == classId) {
                         return false;
                     }
                 }

                 int[] uniquesSelectedIds = selectedIds;
                 for(int j : uniquesSelectedIds) {
                     if(this.outer.heap.dominatorOf(j) == classId) {
                         return false;
                     }
                 }

                 return true;
            }
        }

        @NotNull
        protected ClassDominatorsView.ClassRef[] computeRootNodes() {
            ArrayList list = new ArrayList<ClassRef>();
            int i;
            // Walk up the dominator chain to its root
            for(i = this.outer.classId; this.outer.heap.dominatorOf(i) != 0; i = this.outer.heap.dominatorOf(i)) {
                ;
            }
            list.add(new ClassDominatorsView.ClassRef(this.outer.heap, i));
            ClassDominatorsView.ClassRef[] result = (ClassDominatorsView.ClassRef[]) list.toArray(new ClassDominatorsView.ClassRef[0]);
            if(result == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return result;
            }
        }

        @NotNull
        public ClassDominatorsView.ClassRef[] getChildren(@NotNull ClassDominatorsView.ClassRef classRef) {
            if(classRef == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
                ArrayList list = new ArrayList<ClassRef>();
                int classId = classRef.classId;

                for(int i = this.outer.classId; i != 0; i = this.outer.heap.dominatorOf(i)) {
                    if(this.outer.heap.dominatorOf(i) == classId) {
                        list.add(new ClassDominatorsView.ClassRef(this.outer.heap, i));
                        break;
                    }
                }

                // Off the chain: list the selected objects directly dominated by this node
                if(list.isEmpty()) {
                    int[] uniquesSelectedIds = selectedIds;
                    for (int id : uniquesSelectedIds) {
                        // Every selected id directly dominated by this node is added in
                        // selectedIds order; if none match, the result is an empty array.
                        if (this.outer.heap.dominatorOf(id) == classId) {
                            list.add(new ClassDominatorsView.ClassRef(this.outer.heap, id));
                        }
                    }
                }

                ClassDominatorsView.ClassRef[] result = (ClassDominatorsView.ClassRef[]) list.toArray(new ClassDominatorsView.ClassRef[0]);
                if(result == null) {
                    throw new IllegalStateException("Method must not return null");
                } else {
                    return result;
                }
            }
        }

        @Override
        public boolean computeIsLeaf(@NotNull Object element) {
            if(element == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
                return this.isSelectable((ClassRef)element);
            }
        }

        @Override
        @NotNull
        public Object[] getDefaultChildren(@NotNull Object element) {
            if(element == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
                ClassDominatorsView.ClassRef[] children = this.getChildren((ClassDominatorsView.ClassRef)element);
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
            ClassDominatorsView.ClassRef[] roots = this.computeRootNodes();
            if(roots == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return roots;
            }
        }
    }

    /**
     * Pairs an id with its heap; the name getters resolve class information through heap.classAt
     * on each call, nothing is cached, and equality is the default reference equality.
     */
    public static final class ClassRef {
        @NotNull
        private final Heap heap;
        final int classId;

        public ClassRef(@NotNull Heap heap, int classId) {
            if(heap == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
                this.heap = heap;
                this.classId = classId;
            }
        }

        public String getName() {
            return this.resolveInfo().getName().getFullName();
        }

        public String getFullName() {
            return this.resolveInfo().getName().getSimpleName();
        }

        private com.alvero.allocation.ClassName resolveInfo() {
            return this.heap.classAt(this.classId).resolveInfo();
        }
    }
}
