package com.alvero.actions;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.support.Dialogs;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JComponent;

/**
 * Prints the component the action context supplies on one page, scaled down to fit when it is
 * larger than the printable area (the session menu's Print item).
 */
public final class PrintAction extends AppAction {

    public PrintAction() {
        setName("Print...{P}");
        setDescription("Print the current view");
    }

    @Override
    public void perform(final @NotNull ActionContext context) {
        final JComponent component = context.getComponent();
        final PrinterJob job = PrinterJob.getPrinterJob();
        // The component is captured when perform runs. The job calls back once per page index
        // until NO_SUCH_PAGE is returned.
        job.setPrintable((graphics, format, pageIndex) -> printPage(component, (Graphics2D) graphics, format, pageIndex));
        // A cancelled print dialog returns without printing anything.
        if (!job.printDialog()) return;
        try {
            job.print();
        } catch (PrinterException e) {
            // A print failure is shown in a dialog and is not rethrown.
            Dialogs.showErrorMessage("Cannot print: " + e.getMessage());
        }
    }

    private static int printPage(@NotNull JComponent component, @NotNull Graphics2D g, @NotNull PageFormat format, int pageIndex) {
        // Only page 0 exists. A component with zero or negative size yields no page at all.
        if (pageIndex > 0 || component.getWidth() <= 0 || component.getHeight() <= 0) return Printable.NO_SUCH_PAGE;
        g.translate(format.getImageableX(), format.getImageableY());
        // The scale is never above 1, so smaller components print at full size. Example: 1000 x
        // 500 into a 500 x 700 area gives min(1, 0.5, 1.4) = 0.5.
        final double scale = Math.min(1.0, Math.min(format.getImageableWidth() / component.getWidth(),
            format.getImageableHeight() / component.getHeight()));
        g.scale(scale, scale);
        component.printAll(g);
        return Printable.PAGE_EXISTS;
    }
}
