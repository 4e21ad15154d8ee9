/*
 * Lets the user pick, by name, a method that occurs in the current profiling session under the
 * active cost category, and opens a merged-callees tab for the picked method. perform reads the
 * host, the selected method, the target and its session from the action context. It builds a
 * MethodChooser and hands it a callback that forwards the chosen item's method to
 * MergedCalleesAction.showMergedCallees. MethodChooser collects the distinct methods once, when it
 * is constructed. Its matcher filters them by the typed pattern and sorts them, and its renderer
 * draws each item. Subclasses supply prepare.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.marker.BitIterator;
import com.alvero.ui.ActionHost;
import com.alvero.ui.CostCategory;
import com.alvero.ui.DataSource;
import com.alvero.ui.DpiScale;
import com.alvero.ui.IconSet;
import com.alvero.ui.ListItemRenderer;
import com.alvero.ui.TextStyle;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.chooser.ItemChooser;
import com.alvero.ui.chooser.ItemMatcher;
import com.alvero.ui.chooser.ItemSource;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContextUtils;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.workspace.ActionTarget;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

import javax.swing.JPanel;

/** Lets the user pick a method by name and shows its merged callees */
public abstract class AbstractMethodByNameAction extends AppAction {

    /**
     * Icon set the renderer uses to pick an icon from each method's marked state.
     */
    @NotNull
    private final IconSet view;
    @NotNull
    private final DataSource dataSource;

    public AbstractMethodByNameAction(@NotNull IconSet menuActionIcons, @NotNull DataSource dataSource) {
        this.view = menuActionIcons;
        this.dataSource = dataSource;
    }

    @Override
    public final void perform(@NotNull ActionContext context) {
        ActionHost host = dataSource.getHost();
        MethodInfo selectedMethod = ActionContextUtils.selectedMethodOrNull(context);
        ActionTarget target = context.get(MenuKeys.TARGET);
        // The session comes from the target's source state, so the chooser only offers methods of
        // the snapshot behind the target tab.
        ProfilingSession session = target.getSource().getState();
        CostCategory costCategory = ActionContextUtils.costCategory(context);
        // The lambda acts as the chooser's item source: it gets the chosen MethodItem and opens
        // merged callees for its method with the same target and cost category.
        new MethodChooser(session, costCategory).show(host, selectedMethod, (host1, selectedItem) //
                -> MergedCalleesAction.showMergedCallees(target, selectedItem.method, costCategory));
    }

    @Override
    public abstract void prepare(@NotNull ActionContext context);

    public final class MethodChooser {

        @NotNull
        private final MethodInfo[] methods;

        /**
         * Walks the session filter for the cost category, with a null second argument, and maps
         * each id it yields to a MethodInfo. The HashSet drops repeats when several ids resolve to
         * the same method. Its iteration order is arbitrary, so ordering is left to match.
         */
        public MethodChooser(@NotNull ProfilingSession session, @NotNull CostCategory costCategory) {
            Set<MethodInfo> methodsSet = new HashSet<>();
            BitIterator filter = session.createFilter(costCategory, null);
            while (filter.advance()) {
                methodsSet.add(session.requireMethod(filter.current()));
            }
            // MethodInfo.EMPTY is passed only to give toArray the array type; the result is sized
            // to the set.
            methods = methodsSet.toArray(MethodInfo.EMPTY);
        }

        public void show(@NotNull ActionHost host, @Nullable2 MethodInfo selected, @NotNull ItemSource<MethodItem> itemSource) {
            ItemChooser<MethodItem> chooser = new ItemChooser<>(host, itemSource);
            // Prefills the query with the selected method's name, or leaves it empty when nothing
            // is selected.
            chooser.setInitialText(selected != null ? selected.getName() : null);
            chooser.setTitle("Method by Name");
            chooser.setPrompt("Enter method name:");
            chooser.setRenderer(new MethodItemRenderer());
            // The matcher keeps the selected method so that matches can tell which item
            // corresponds to it.
            chooser.setMatcher(new MethodMatcher(selected));
        }

        /**
         * Wraps a method for the chooser. Equality is by reference to the same MethodInfo, and the
         * hash is the method's own, so equal items always hash alike.
         */
        public static final class MethodItem {

            public final MethodInfo method;

            public MethodItem(MethodInfo method) {
                this.method = method;
            }

            @Override
            public boolean equals(Object obj) {
                return obj instanceof MethodItem && method == ((MethodItem) obj).method;
            }

            @Override
            public int hashCode() {
                return method.hashCode();
            }
        }

        private final class MethodMatcher implements ItemMatcher {

            @Nullable2
            private final MethodInfo selected;

            public MethodMatcher(@Nullable2 MethodInfo selected) {
                this.selected = selected;
            }

            /**
             * Reuses one regex Matcher by resetting it on each name. matches() needs the whole
             * name to fit, so "get.*" keeps "getName" but drops "forget". Each call builds fresh
             * items, sorted by name.
             */
            @NotNull
            public MethodItem[] match(@NotNull Matcher matcher, @NotNull String text, JPanel listPanel) {
                ArrayList<MethodItem> match = new ArrayList<>();
                for (MethodInfo method : methods) {
                    if (matcher.reset(method.getName()).matches()) {
                        match.add(new MethodItem(method));
                    }
                }
                match.sort(new MethodNameComparator());
                MethodItem[] methodItems = match.toArray(new MethodItem[0]);
                assert methodItems != null;
                return methodItems;
            }

            /**
             * True only for the item whose method equals the selected one. With no selection,
             * equals(null) is false under the Object.equals contract, so no item matches.
             */
            public boolean matches(@NotNull MethodItem item) {
                return item.method.equals(selected);
            }

            @SuppressWarnings("unchecked")
            @Override
            public boolean matches(@NotNull Object value) {
                // Raw-typed bridge for the interface; any value that is not a MethodItem fails the
                // cast.
                return matches((MethodItem) value);
            }

            @Override
            @NotNull
            public Object[] matchAll(@NotNull Matcher matcher, @NotNull String text, JPanel listPanel) {
                Object[] methods = match(matcher, text, listPanel);
                assert methods != null;
                return methods;
            }
        }

        /**
         * Raw Comparator, so compare casts both arguments to MethodItem.
         */
        private static final class MethodNameComparator implements Comparator {

            public int compareNames(@NotNull MethodItem lhs, @NotNull MethodItem rhs) {
                MethodInfo lhs1 = lhs.method;
                MethodInfo rhs1 = rhs.method;
                // Case-insensitive order, so "alpha" sorts before "Beta". Overloads with equal
                // names keep their relative order because List.sort is stable.
                return lhs1.getName().compareToIgnoreCase(rhs1.getName());
            }

            @SuppressWarnings("unchecked")
            @Override
            public int compare(@NotNull Object lhs, @NotNull Object rhs) {
                return compareNames((MethodItem) lhs, (MethodItem) rhs);
            }
        }

        private final class MethodItemRenderer extends ListItemRenderer {

            protected void bindValue(@NotNull MethodItem value) {
                MethodInfo method = value.method;
                // Special roots show only their name, with no icon, signature or owner.
                if (method.isSpecialRoot) {
                    appendText(method.getName());
                } else {
                    // Draws the marked-state icon and a DPI-scaled spacer, then the name, the
                    // signature text and the owner class in brackets, each in its own style.
                    addIcon(view.getIcon(method.isMarked()));
                    addSpacer(DpiScale.SPACER);
                    applyStyle(method.getName(), TextStyle.NAME_STYLE);
                    appendText(method.getSignature().toDisplayString());
                    applyStyle(" [", TextStyle.OWNER_STYLE);
                    applyStyle(method.getOwner().getClassName(), TextStyle.OWNER_STYLE);
                    applyStyle("]", TextStyle.OWNER_STYLE);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void bindValue(@NotNull Object value) {
                bindValue((MethodItem) value);
            }
        }
    }
}
