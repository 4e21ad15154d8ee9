/*
 * The tree model behind the applications view. The root list is whatever setChildren last stored,
 * and a node's children come from its createChildren. When dev tools are disabled, the root list
 * gains a final FilteredNode that counts the entries hidden by the filter. A node's getId is used
 * as its element identity.
 */
package com.alvero.ak.apps;

import com.alvero.registry.PreferenceStore;
import com.alvero.ak.table.ElementTree;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

final class ViewState extends ElementTree {
    private final @NotNull DevToolsFilter nodeCache;
    private @NotNull Node[] children = Node.NO_CHILDREN;
    private final @NotNull AppsPanel context;

    public ViewState(@NotNull AppsPanel context) {
        super(Node.NO_CHILDREN);
        PreferenceStore props = context.session.getRegistry();
        this.nodeCache = new DevToolsFilter(props);
        this.context = context;
    }

    @NotNull DevToolsFilter getNodeCache() {
        return nodeCache;
    }

    public @NotNull Object idOf(@NotNull Node node) {
        return node.getId();
    }

    protected synchronized @NotNull Node[] computeChildren() {
        // The summary is added only when dev tools are off and the list is non-empty. For example,
        // children [h1, h2] hiding 3 and 0 entries give three roots, the last a FilteredNode with
        // count 3.
        if (!getNodeCache().isDevToolsEnabled()
                && children.length != 0) {
            // append a node that summarises the entries hidden by the filter
            int n = 0;
            for (Node node : children) {
                if (node instanceof TargetNode) {
                    TargetNode host = (TargetNode) node;
                    n += host.countFilteredOut();
                }
            }
            // The stored array is copied, not grown, so children stays unchanged between calls.
            Node[] a = Arrays.copyOf(children, children.length + 1);
            a[a.length - 1] = new FilteredNode(context, n);
            return a;
        }
        return children;
    }

    protected @NotNull Node[] childrenOf(@NotNull Node p) {
        return p.createChildren(this);
    }

    @Override
    protected @NotNull Object[] getDefaultChildren(@NotNull Object p) {
        return childrenOf((Node) p);
    }

    /**
     * This is synchronized with computeChildren, so a reader sees either the old array or the new
     * one.
     */
    protected synchronized void setChildren(@NotNull Node[] result) {
        this.children = result;
    }

    @Override
    @NotNull
    protected Object[] getRootElements() {
        return computeChildren();
    }

    @Override
    public @NotNull Object checkElement(@NotNull Object element) {
        return idOf((Node) element);
    }
}
