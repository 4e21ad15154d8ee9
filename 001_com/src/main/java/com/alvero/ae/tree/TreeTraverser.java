/*
 * Walks the model's visible tree depth-first from the root, handing each non-root element to
 * acceptElement before its children and stopping the whole walk at the first rejection.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

public abstract class TreeTraverser<T> {

    @NotNull
    private final AbstractListModel<T> tree;

    public TreeTraverser( @NotNull final AbstractListModel<T> tree ) {
        this.tree = tree;
    }

    protected abstract boolean acceptElement( @NotNull final T element );

    public final void traverse() {
        visitNode( null );
    }

    public final boolean visitNode ( @Nullable2 final T node ) {
        // Children load before the acceptance check, so a rejected node still has its visible
        // cache filled.
        final Object[] children = tree.getVisibleChildren( node );
        if ( node != null && !acceptElement( node ) ) {
            return false;
        }
        for ( final Object child : children ) {
            if ( !visitNode( ( T ) child ) ) {
                return false;
            }
        }
        return true;
    }

}
