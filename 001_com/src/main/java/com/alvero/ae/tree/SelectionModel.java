package com.alvero.ae.tree;

import javax.swing.ListSelectionModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Implements both the list and the tree selection interfaces, so one object can serve as either
 * kind of selection model.
 */
abstract class SelectionModel
implements ListSelectionModel, TreeSelectionModel
{

    public abstract void selectRow(int i, boolean extend, boolean accumulate);


    /**
     * Greater than zero while updates are suspended; beginUpdate and endUpdate must pair, and
     * nesting counts.
     */
    protected int suspendCount;


    public void beginUpdate()
    {
        this.suspendCount++;
    }


    public void endUpdate()
    {
        this.suspendCount--;
    }

}
