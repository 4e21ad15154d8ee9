/*
 * Builds the panel that shows merged call trees for the given root methods in a scrollable tree
 * table. A CallTreeModel supplies the rows, and a TreeTableBuilder turns it into the table with
 * the style, bundle and expand-all support. A CallTreeBase listener takes its path for the filter
 * action from the model's buildStackTrace. A context item and a popup menu with expand actions are
 * then added to the table.
 */
package com.alvero.ae.methodlist;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.Metric;
import com.alvero.marker.MemPartMarker;
import com.alvero.marker.PooledMarker;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.ui.CostCategory;
import com.alvero.ui.MessageItem;
import com.alvero.ui.PopupMenus;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ae.tree.RowFilterOptions;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ae.treetable.Palette;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

public final class CallTreePanel2 extends JPanel
  {
    @Guarded
    public CallTreePanel2(@NotNull ServiceComponent componentX, @NotNull Database snapshot, @NotNull MethodInfo[] rootMethod, @NotNull Metric[] measures, @NotNull String ncp, @NotNull Palette palette, ActionGroup actions, @NotNull MessageItem item, @Nullable MemPartMarker mempart, @Nullable PooledMarker context, @NotNull CostCategory costCat)
      {
        super(new BorderLayout());
        // Registers the panel type with ActionDispatcher.
        ActionDispatcher.registerComponentType(this);
        CallTreeModel model = new CallTreeModel(componentX, snapshot, rootMethod, measures, context, costCat);
        com.alvero.ae.tree.ActionGroup table = new TreeTableBuilder<>().from(model)
            .setStyle(palette)
            .enableExpandAll()
            .setBundle(componentX.getRegistry(), ncp)
            .build();

        // Adds RowFilterOptions.EXISTING_NARROW to the table as an event listener.
        table.addEventListener(RowFilterOptions.EXISTING_NARROW);

        add(new TableScrollPane(table), BorderLayout.CENTER);

        // buildPath is overridden, so the filter navigator gets the methods root first and the
        // root method's instances as anchors.
        CallTreeBase listener = new CallTreeBase(table, mempart)
        {
          @Override
          @NotNull
          protected PooledMarker buildPath(@NotNull CallEntry item1, @NotNull ArrayList<MethodInfo> arr2)
            {
              // item1 must be a row of this model, because buildStackTrace walks its parents in
              // the model.
              PooledMarker marker = model.buildStackTrace(item1, arr2);
              return marker;
            }
        };
        ActionContexts.addItem(table, item);
        // The popup offers the given actions together with expand actions for the selected node.
        PopupMenus.attach(table, ExpandNodeAction.appendActions(actions, ExpandNodeAction.ExpandMode.EXPAND_SELECTED));
      }
  }
