/*
 * Builds and opens merged-callees call trees for one root method. mergedCalleesView selects
 * metrics, marked set, menu, view id and help text by cost category and wraps them in a
 * CallTreePanel2. diffMergedCalleesView builds the same panel from metrics the caller supplies.
 * perform and showMergedCallees open the view as a new tab on the action target.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProfileSource;
import com.alvero.probe.db.CountColumn;
import com.alvero.probe.db.TimeColumn;
import com.alvero.marker.MemPartMarker;
import com.alvero.allocation.PrimaryPassGroup;
import com.alvero.ui.ActionResources;
import com.alvero.ui.ActionUsage;
import com.alvero.ui.CostCategory;
import com.alvero.ui.MessageItem;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContextUtils;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.methodlist.CallTreePanel2;
import com.alvero.ae.treetable.Palette;
import com.alvero.ui.workspace.ActionTarget;
import com.alvero.support.ArrayUtil;
import com.alvero.support.UnexpectedValueException;

import javax.swing.JComponent;

public abstract class MergedCalleesAction extends CpuOrAllocationAction {

    @NotNull
    public static final MessageItem helpText = new MessageItem(ActionResources.CPU_ICON, "Method merged callees: "
            + "see all call traces started from the method");

    /**
     * Handles only CPU and ALLOCATIONS; any other category throws UnexpectedValueException before
     * a panel is built.
     */
    @NotNull
    public static JComponent mergedCalleesView(@NotNull ServiceComponent session, @NotNull ProfileSource source, @NotNull MethodInfo method,
            @Nullable2 MemPartMarker markedSet, @NotNull CostCategory costCategory) {
        final Database database = source.getSource();
        final Metric[] metrics;
        final MemPartMarker markedSet2;
        final ActionGroup actionGroup;
        final String id;
        final MessageItem helpText;
        if (costCategory == CostCategory.CPU) {
            TimeColumn time = new TimeColumn(source);
            // CPU columns: total time, own time derived from that same time column, and call
            // count, in that order.
            metrics = ArrayUtil.copyArray(new Metric[]{time, time.createOwnTimeColumn(), CountColumn.create(source)});
            markedSet2 = markedSet;
            actionGroup = MenuFactory.buildSnapshotMenu(session);
            id = "cpu-merged-callees";
            helpText = MergedCalleesAction.helpText;
        } else if (costCategory == CostCategory.ALLOCATIONS) {
            PrimaryPassGroup group = new PrimaryPassGroup(database, markedSet, null, false);
            group.apply(database.getState());
            metrics = group.getForwardPasses();
            markedSet2 = group.markedSet;
            actionGroup = MenuFactory.buildMenuForSnapshot(session, database);
            id = "alloc-merged-callees";
            helpText = new MessageItem(ActionResources.ALLOCATION_ICON, "Method merged callees: see all call traces started from the method");
        } else {
            throw new UnexpectedValueException(costCategory);
        }
        // The tree has exactly one root, the given method.
        return new CallTreePanel2(session, database, new MethodInfo[]{method}, metrics, id, new Palette("Merged callees"), actionGroup,
                helpText, markedSet2, null, costCategory);
    }

    /**
     * Uses the CPU view id, the CPU snapshot menu and the CPU help text whatever costCategory is
     * passed, and shows no marked set.
     */
    @NotNull
    public static JComponent diffMergedCalleesView(@NotNull ServiceComponent session, @NotNull Database database, @NotNull Metric[] metrics,
            @NotNull MethodInfo method, @NotNull CostCategory costCategory) {
        return new CallTreePanel2(session, database, new MethodInfo[]{method}, metrics, "cpu-diff-merged-callees", //
                new Palette("Merged callees"), MenuFactory.buildSnapshotMenu(session), helpText, null, null, costCategory);
    }

    @Override
    public final void perform(@NotNull ActionContext context) {
        showMergedCallees(context.get(MenuKeys.TARGET), ActionContextUtils.selectedMethod(context), ActionContextUtils.costCategory(context));
    }

    /**
     * Wraps the target's database in a ProfileSource with a null second argument and passes no
     * marked set. The tab title reads like "Merged callees of run()".
     */
    public static void showMergedCallees(@NotNull ActionTarget target, @NotNull MethodInfo method, @NotNull CostCategory costCategory) {
        Database database = target.getSource();
        ActionUsage.touch();
        target.getTabs().addTab("Merged callees of " + method.getName() + "()", //
                mergedCalleesView(target.getComponent(), new ProfileSource(database, null), method, null, costCategory));
    }
}
