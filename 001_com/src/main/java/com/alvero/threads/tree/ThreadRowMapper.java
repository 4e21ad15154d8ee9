package com.alvero.threads.tree;

import com.alvero.graph.ThreadRecord;
import com.alvero.tree.model.ElementIdMapper;
import com.alvero.ui.tree.TreeRow;
import com.alvero.util2.LabelPair;

import org.jetbrains.annotations.NotNull;

/**
 * An {@link ElementIdMapper} for {@link TreeNode}s: a {@link ThreadNode} is identified by its {@link ThreadRecord},
 * a {@link ThreadFrameEntry} by a pair of values, any other node by itself.
 */
public final class ThreadRowMapper implements ElementIdMapper<@NotNull TreeNode, @NotNull Object> {
    /**
     * Shared single instance; the constructor is private.
     */
    public static @NotNull ElementIdMapper<@NotNull TreeNode, @NotNull Object> MAPPER = new ThreadRowMapper();

    private ThreadRowMapper() {}

    @Override
    public @NotNull Object map(@NotNull TreeRow<@NotNull TreeNode> row) {
        TreeNode n = row.getValue();
        if (n instanceof ThreadNode threadNode) {
            return threadNode.getThread();
        }
        // A frame row's identity combines its lock and frame values rather than the node object.
        if (n instanceof ThreadFrameEntry frameEntry) {
            return new LabelPair<>(frameEntry.getLock(), frameEntry.getFrame());
        }
        return n;
    }
}
