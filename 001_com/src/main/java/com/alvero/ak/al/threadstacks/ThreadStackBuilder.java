/*
 * Builds a tree table of threads and their call stacks for display. Thread rows come from
 * createThread or addThread. buildStacks turns a frame index into a flat array of method rows by
 * walking outward frame by frame and folding neighbours with the same class id into recursion
 * counts. The rows go into treeModel, which backs the DataView tree, and createView refreshes and
 * expands the tree before wrapping it. The inner node classes read the builder's methodTable,
 * palette and matchers when they render, so setHighlight and setFilter affect rows drawn
 * afterwards. checkThreadLimit caps how many threads callers add and posts a single warning row
 * once the cap is reached.
 */
package com.alvero.ak.al.threadstacks;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import app.hash.IntBitSet;
import app.hash.IntBuffer;
import app.hash.IntIntMap;
import com.alvero.di.AppComponent2;
import com.alvero.graph.CallFrame;
import com.alvero.graph.Database;
import com.alvero.graph.FrameTable;
import com.alvero.graph.Method;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.ThreadRecord;
import com.alvero.alloc.RootSignature;
import com.alvero.core.snapshot.BitMarkers;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.protocol.generated.ThreadStateProto;
import com.alvero.reference.ClassRef;
import com.alvero.ui.ActionButton;
import com.alvero.ui.Dimens;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.IconSet;
import com.alvero.ui.ReachabilityUtils;
import com.alvero.ui.Row;
import com.alvero.ui.Style;
import com.alvero.ui.SwingUtils;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.allocation.DurationUnit;
import com.alvero.ak.allocation.ThreadState;
import com.alvero.ak.allocation.TimelineDrawing;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.export.ExportSection;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ak.table.DataView;
import com.alvero.ae.tree.RowScope;
import com.alvero.ae.tree.NarrowDownMode;
import com.alvero.ae.tree.RowFilterOptions;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.util2.ArrayUtils;
import com.alvero.support.StringUtils;
import com.alvero.support.SystemProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThreadStackBuilder {
    @NotNull
    public static final String STACK_NOT_AVAILABLE_MESSAGE = "Stack is not available";
    /**
     * Read once per instance from a system property. The default Integer.MAX_VALUE leaves the
     * count unlimited.
     */
    private final int threadLimit = SystemProperties.getInt("yk.thread.count.limit", Integer.MAX_VALUE);
    @NotNull
    private final IconSet palette;
    /**
     * Counts threads allowed by checkThreadLimit, not nodes actually added.
     */
    private int threadCount;
    private boolean limitWarningShown;
    @NotNull
    private final AppComponent2 session;
    @NotNull
    private final Database model;
    @NotNull
    private final ProfilingContext methodTable;
    /**
     * When true, buildStacks passes its marker to the outward walk and to the first-frame check;
     * otherwise it passes null there.
     */
    private final boolean narrowed;
    @Nullable
    private Matcher highlightMatcher;
    @Nullable
    private Matcher filterMatcher;
    @NotNull
    public final DataView<TreeNode> tree;
    @NotNull
    private final ThreadTree treeModel;

    public ThreadStackBuilder(@NotNull AppComponent2 session, @NotNull Database model, boolean narrowed) {
        if (session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (model == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.session = session;
        this.palette = session.getThreadPool();
        this.model = model;
        this.methodTable = this.model.getState();
        this.narrowed = narrowed;
        treeModel = new ThreadTree();
        // validateSettings adds only a separator to the given menu.
        tree = new DataView<TreeNode>(treeModel, this.treeModel.getObservers(), null, new ExportSection("Stacks")) {
            @Override
            protected void validateSettings(@NotNull ActionGroup menu) {
                if (menu == null) {
                    throw new IllegalArgumentException("Parameter 1 must not be null");
                }
                menu.addSeparator();
            }
        };
        this.tree.addKeyAction(new RowFilterOptions(RowScope.ALL, NarrowDownMode.DO_NOT_NARROW_DOWN));
        ActionGroup actions = ExpandNodeAction.performAction(ExpandNodeAction.ExpandOption.EXPAND_COLLAPSE_ALL);
        actions.addSeparator();
        actions.addTitledSeparator("File");
        actions.add(MenuFactory.createFileActions(session));
        FileChooserHelper.setPopupActions(this.tree, actions);
        // The context key for the snapshot is the selected method row's frame; the source key
        // comes from the top of the selected branch (see rootKey).
        ComponentContextFactory.put(this.tree, PropertyKeys.snapshot, this::selectedKey);
        ComponentContextFactory.put(this.tree, PropertyKeys.snapshotSource, this::rootKey);
        this.tree.setExpandIcon(IconSet.arrowRightIcon);
        this.tree.setCollapseIcon(IconSet.arrowBottomIcon);
        this.tree.setLinesVisible(false);
        this.tree.setAlternateRows(false);
    }

    public boolean isEmpty() {
        return treeModel.nodes.isEmpty();
    }

    public void setFilter(@Nullable Matcher matcher) {
        this.filterMatcher = matcher;
    }

    public void setHighlight(@Nullable Matcher matcher) {
        this.highlightMatcher = matcher;
    }

    public void setTreeVisible(boolean visible) {
        tree.getHeader().setVisible(visible);
    }

    public void setExpandable(boolean expandable) {
        tree.setRootHandles(expandable);
    }

    @NotNull
    public ThreadNode createThread(@NotNull ThreadStateProto state, long cpuTime, long start) {
        if (state == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        int threadId = state.getThread();
        ThreadRecord thread = (ThreadRecord) methodTable.getThreads().get(threadId);
        SampledThreadNode node = new SampledThreadNode(thread.getName(), thread.threadId, thread.daemon, state, cpuTime, start);
        addThread(node);
        if (node == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return node;
    }

    public void addThread(@NotNull ThreadNode threadNode) {
        if (threadNode == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        treeModel.add(threadNode);
    }

    /**
     * Each frame of the stack becomes its own top-level row.
     */
    public void addStacksOfMethod(int methodIndex) {
        for (TreeNode stack : buildStacks(methodIndex, null)) {
            treeModel.add(stack);
        }
    }

    /**
     * Adds the stack under the given thread row instead of at the top level.
     */
    public void addCallers(int methodIndex, @NotNull ThreadNode threadNode) {
        if (threadNode == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        threadNode.addChildren(buildStacks(methodIndex, null));
    }

    @NotNull
    public TreeNode[] buildStacks(int frameIndex, @Nullable ArrayList<RootSignature> roots) {
        if (frameIndex <= 0) {
            MessageNode stubNode = new MessageNode("Stack is not available");
            MessageNode[] messageNodeArr = {stubNode};
            if (messageNodeArr != null) {
                return messageNodeArr;
            }
        } else {
            IntBuffer buffer = new IntBuffer();
            // A fresh marker. It supplies each row's matched flag and, when narrowed, guides the
            // outward walk.
            PooledBitMarker pooledBitMarker = methodTable.getSources().createMarker();
            FrameTable references = methodTable.getMarkers();
            PooledBitMarker pooledBitMarker2 = narrowed ? pooledBitMarker : null;
            int startChildIndex = references.effectiveFrame(frameIndex);
            while (true) {
                int childIndex = startChildIndex;
                if (!CallFrame.isChildIndex(childIndex)) {
                    break;
                }
                // In narrowed mode, when the first collected frame and the next frame are both
                // marked, the first is dropped, so the stack starts at the later marked frame.
                if (buffer.size() == 1 && BitMarkers.isMarked(pooledBitMarker2, frameIndex) && BitMarkers.isMarked(pooledBitMarker2, childIndex)) {
                    buffer.removeLast();
                }
                buffer.add(childIndex);
                // Moves to the next outer frame. The marker, null unless narrowed, is passed
                // through to findOutermostNode.
                startChildIndex = ReachabilityUtils.findOutermostNode(childIndex, pooledBitMarker2, references);
            }
            int[] methodIds = buffer.toArray();
            if (methodIds.length == 0) {
                MessageNode methodNode = new MessageNode("<No method>");
                MessageNode[] messageNodeArr2 = {methodNode};
                if (messageNodeArr2 != null) {
                    return messageNodeArr2;
                }
            } else {
                // Maps each frame to the depth value stored in its row, used for the location text
                // and when opening the method.
                IntIntMap pathOf = references.buildPath(frameIndex);
                IntBitSet recursionIndexes = new IntBitSet();
                ArrayList<TreeNode> nodes = new ArrayList<>();
                // consecutive frames with the same id are folded into one node as recursive calls
                for (int i = 0; i < methodIds.length; i++) {
                    int methodId = methodIds[i];
                    // A frame is held back while the next frame has the same class id. For
                    // example, with ids [a, b, c] where a and b share a class, b becomes a row
                    // carrying [a] and c a row with null. The last entry always closes a row.
                    if (i < methodIds.length - 1 && references.getClassIdOf(methodId) == references.getClassIdOf(methodIds[i + 1])) {
                        recursionIndexes.add(methodId);
                    } else {
                        boolean matched = pooledBitMarker.isMarked(methodId);
                        int depth = pathOf.get(methodId);
                        nodes.add(new MethodNode(methodId, matched, depth, recursionIndexes.isEmpty() ? null : recursionIndexes.toArray(), roots));
                        recursionIndexes.clear();
                    }
                }
                TreeNode[] treeNodeArr = (TreeNode[]) nodes.toArray(new TreeNode[0]);
                if (treeNodeArr != null) {
                    return treeNodeArr;
                }
            }
        }
        throw new IllegalStateException("Method must not return null");
    }

    @NotNull
    public JComponent createView() {
        tree.reloadItems();
        tree.expandTwoLevels();
        return new TableScrollPane(tree);
    }

    @NotNull
    public JComponent createPanelWithCopy() {
        JComponent component = createView();
        GridBuilder panelBuilder = new GridBuilder(2);
        panelBuilder.addNarrowRow(component);
        panelBuilder.add(new ActionButton("Copy", evt -> {
            SwingUtils.copyTableToClipboard(tree);
        }));
        panelBuilder.addFiller();
        JPanel result = panelBuilder.build();
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * Returns false and counts the thread while under the limit, and true afterwards. With a limit
     * of 2, four calls give false, false, true (adding "Only 2 threads..."), then true with no
     * second message.
     */
    public boolean checkThreadLimit() {
        if (threadCount < threadLimit) {
            threadCount++;
            return false;
        }
        if (!limitWarningShown) {
            treeModel.add(new MessageNode("Only " + threadCount + " threads are shown for performance considerations"));
            limitWarningShown = true;
        }
        return true;
    }

    /**
     * Plain placeholder row, drawn in muted style.
     */
    static class MessageNode extends TreeNode {
        @NotNull
        final String text;

        MessageNode(@NotNull String text) {
            this.text = text;
        }

        @Override
        public void describe(@NotNull Row row) {
            if (row == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            row.addStyledText(text, Style.MUTED_TEXT);
        }
    }

    public class MethodNode extends TreeNode {
        private final int methodId;
        /**
         * Taken from the stack marker; it selects between the filtered and non-filtered method
         * icons.
         */
        private final boolean filtered;
        private final int depth;
        @Nullable
        final int[] recursionIndexes;
        @Nullable
        private final ArrayList<RootSignature> roots;

        MethodNode(int methodId, boolean filtered, int depth, @Nullable int[] recursionIndexes, @Nullable ArrayList<RootSignature> roots) {
            this.methodId = methodId;
            this.filtered = filtered;
            this.depth = depth;
            this.recursionIndexes = recursionIndexes;
            this.roots = roots;
        }

        @Override
        public void describe(@NotNull Row row) {
            if (row == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            row.addIcon(filtered ? palette.filteredMethodLabel : palette.nonFilteredMethodLabel);
            row.addGap(Dimens.SPACING_XS);
            Method method = methodTable.findMethod(methodId);
            if (method == null) {
                row.addText("<no method info available>");
            } else if (method.isNonJava()) {
                method.appendName(row);
            } else {
                ClassRef className = method.getClassName();
                String classDisplayName = className.toJavaName();
                String classSuffix = className.getSimpleName();
                if (!classSuffix.isEmpty()) {
                    row.addText(classSuffix).addText(".");
                }
                boolean appendLocation = true;
                // Internal methods show only the bare name. Others show the accented qualified
                // name, an "Open in IDE" link and the signature.
                if (method.internal) {
                    row.addText(method.getName());
                } else {
                    row.addStyledText(classDisplayName + "." + method.getName(), Style.ACCENT_TEXT);
                    row.addLink("Open in IDE");
                    row.addText(method.getSignature().toText());
                }
                if (appendLocation) {
                    method.appendLocation(row, depth, Style.MUTED_TEXT, Dimens.BASE_FONT, Dimens.BASE_FONT);
                }
                if (roots != null) {
                    boolean rootPrinted = false;
                    boolean anyRoots = false;
                    Iterator<RootSignature> it = roots.iterator();
                    // The first named root is prefixed "<--- " and later ones ", ". For example,
                    // roots "a" and "b" render as "<---  'a'" then ",  'b'".
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        RootSignature signature = it.next();
                        if (methodId == signature.depth || (recursionIndexes != null && ArrayUtils.indexOf(recursionIndexes, signature.depth) != -1)) {
                            anyRoots = true;
                            String name = signature.resolveName(methodTable.getState());
                            if (!StringUtils.isEmpty(name)) {
                                StringBuilder sb = new StringBuilder();
                                if (rootPrinted) {
                                    sb.append(", ");
                                } else {
                                    sb.append("<--- ");
                                    rootPrinted = true;
                                }
                                sb.append(" '").append(name).append('\'');
                                row.addStyledText(sb.toString(), Style.BOLD_TEXT);
                            }
                        }
                    }
                    // Matching roots exist but none resolved to a non-empty name, so a generic
                    // marker is shown instead.
                    if (!rootPrinted && anyRoots) {
                        row.addStyledText(" <--- Here", Style.BOLD_TEXT);
                    }
                }
                if (recursionIndexes != null) {
                    // For example, two folded frames render " <3 recursive calls>".
                    row.addStyledText(" <" + (recursionIndexes.length + 1) + " recursive calls>", Style.MUTED_TEXT);
                }
                if (highlightMatcher != null) {
                    row.addHighlight(highlightMatcher);
                }
            }
        }

        @Override
        public void activate() {
            Method method = methodTable.findMethod(methodId);
            if (method != null) {
                session.getHookManager().openMethod(methodTable, method, depth);
            }
        }
    }

    class SampledThreadNode extends ThreadNode {
        @NotNull
        private final ThreadStateProto state;
        private final long sampleStart;
        private final long sampleEnd;

        public SampledThreadNode(@NotNull String name, int threadId, boolean daemon, @NotNull ThreadStateProto state, long sampleStart, long sampleEnd) {
            super(palette, name, threadId, daemon);
            if (name == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (state == null) {
                throw new IllegalArgumentException("Parameter 4 must not be null");
            }
            this.state = state;
            this.sampleStart = sampleStart;
            this.sampleEnd = sampleEnd;
        }

        @Override
        public void describe(@NotNull Row row) {
            if (row == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            super.describe(row);
            if (sampleStart >= 0 && sampleEnd >= 0) {
                row.addGap(Dimens.SCALED_DOUBLE_BASE).addText("CPU use on sample: ");
                if (TimelineDrawing.isAboveRatio(sampleStart, sampleEnd)) {
                    row.addIcon(palette.hotSpotLargeLabel).addGap(Dimens.BASE_FONT);
                }
                row.addText(ValueFormatter2.formatDuration(sampleStart, DurationUnit.MILLIS));
            }
            if (filterMatcher != null) {
                row.addHighlight(filterMatcher);
            }
        }

        @NotNull
        @Override
        public ThreadState getThreadState() {
            // Maps the proto's status to the display state. A null mapping ends in
            // IllegalStateException.
            ThreadState threadState = ThreadState.fromStatus(state.getState());
            if (threadState == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return threadState;
        }
    }

    @Nullable
    private CallFrame toKey(@Nullable TreeNode node) {
        if (node instanceof MethodNode) {
            return new CallFrame(((MethodNode) node).methodId);
        }
        return null;
    }

    @Nullable
    private CallFrame selectedKey() {
        return toKey(tree.getSelectedItem());
    }

    @Nullable
    private CallFrame rootKey() {
        TreeNode selectedItem = tree.getSelectedItem();
        TreeNode root = selectedItem;
        while (selectedItem != null) {
            root = selectedItem;
            selectedItem = (TreeNode) treeModel.getParent(selectedItem);
        }
        if (root instanceof MethodNode) {
            return toKey(((TreeNode[]) this.treeModel.getRootNodes())[0]);
        }
        if (root instanceof ThreadNode) {
            TreeNode[] children = (TreeNode[]) treeModel.getChildren(root);
            if (children.length > 0) {
                return toKey(children[0]);
            }
        }
        return null;
    }
}
