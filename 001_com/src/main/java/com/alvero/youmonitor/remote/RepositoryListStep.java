/*
 * Wizard step that lists the session's repositories in a one-column table sorted by display name,
 * ignoring case, and turns the chosen entry into a local repository. The wizard's skip check calls
 * isSkippable, which loads the session's repository array into the model and refreshes the table,
 * so the list is filled before it is shown. When the step is validated, createRepository builds a
 * RemoteRepository for the selected entry and writes its metadata to a new directory. It then
 * makes that repository the selection in the shared RepositoryStore and dispatches it to the
 * session.
 */
package com.alvero.youmonitor.remote;

import com.alvero.ae.ai.button.ColorBorder;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.tree.AbstractListModel;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.AbstractWizardStep;
import com.alvero.ui.DefaultFonts;
import com.alvero.ui.DpiScale;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.RichText;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TextPanel;
import com.alvero.ui.TextStyle;
import com.alvero.ui.WizardPanel;
import com.alvero.youmonitor.RepositoryStore;
import com.alvero.youmonitor.eventdata.SyncedLogDirectory;
import com.alvero.youmonitor.i.remote.RemoteRepository;
import com.alvero.youmonitor.i.remote.RemoteSource;
import com.alvero.youmonitor.sharing.RepositoryMetaStore;
import com.alvero.youmonitor.sharing.model.RepositoryInfo;

import java.awt.Dimension;
import java.io.File;
import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class RepositoryListStep extends AbstractWizardStep {
    @NotNull private final JPanel panel;
    @NotNull private final ActionGroup<RepositoryInfo> repositoryTable;
    @NotNull private final RepositoryListModel repositoryModel;
    /**
     * Application-wide store that createRepository updates with the new selection; it is separate
     * from the per-wizard RemoteSession passed to the other methods.
     */
    @NotNull private final RepositoryStore context;

    public RepositoryListStep(@NotNull RepositoryStore context) {
        this.context = context;
        GridBuilder gridBuilder = new GridBuilder(1);
        gridBuilder.addComponent(SwingUtils2.createMediumLabel("Repository"));
        repositoryModel = new RepositoryListModel();
        repositoryTable = new TreeTableBuilder<RepositoryInfo>()
            .setSource(repositoryModel)
            .addColumn(new TreeColumn<RepositoryInfo>("Name", new NameComparator(), new NameColumn()))
            .setSelectable(false)
            .build();
        repositoryTable.setZebraEnabled(false);
        // The header is hidden because the table has only the name column.
        repositoryTable.getTreeHeader().setVisible(false);
        TableScrollPane scrollPane = new TableScrollPane(repositoryTable);
        scrollPane.setBorder(new ColorBorder(ThemeColors.separatorColor, 1, 1, 1, 1));
        // A zero preferred size keeps the list from asking for room by its row count; the
        // Fill.BOTH cell it is added to below gives it its size.
        scrollPane.setPreferredSize(new Dimension(0, 0));
        RichText emptyRichText = new RichText();
        emptyRichText.addText("There are no repositories on the server", TextStyle.focusedTab);
        // The scroll pane's empty-text panel carries the message above in the primary font.
        TextPanel emptyPanel = scrollPane.getEmptyTextPanel();
        emptyPanel.setFont(DefaultFonts.getPrimaryFontOrDefault());
        emptyPanel.setContent(emptyRichText);
        gridBuilder.addFilled(scrollPane).fill(Fill.BOTH).insets.top = DpiScale.scaleToCellWidth(1.0);
        this.panel = gridBuilder.createPanel();
    }

    @NotNull
    @Override
    public JComponent getComponent() {
        return panel;
    }

    /**
     * Called through isSkippable on each skip check. It requires the session's source and
     * repository array to be set, swaps the array into the model and refreshes the table so the
     * rows match it. It always returns false, so this step is never skipped.
     */
    public boolean reloadRepositories(@NotNull RemoteSession context) {
        Preconditions2.requireNonNull(context.repository);
        repositoryModel.setRepositories(Preconditions2.requireNonNull(context.repositories));
        repositoryTable.refreshModel();
        return false;
    }

    @Nullable2
    public String validate(@NotNull RemoteSession context, @NotNull WizardPanel.Direction direction) {
        return null;
    }

    @Nullable2
    public String createRepository(@NotNull RemoteSession context) {
        RepositoryInfo selectedRepository = repositoryTable.getSelectedValue();
        if (selectedRepository == null) {
            return "Select repository";
        }
        RemoteSource source = Preconditions2.requireNonNull(context.repository);
        File repositoryRoot = SyncedLogDirectory.findFreeFile(selectedRepository.getGuid());
        RemoteRepository remoteRepository = new RemoteRepository(repositoryRoot, selectedRepository, source);
        RepositoryMetaStore.writeRepositoryMeta(repositoryRoot, selectedRepository);
        this.context.selectRepository(remoteRepository);
        context.dispatch(remoteRepository);
        return null;
    }

    /**
     * Renders each row as the repository's display name.
     */
    private static final class NameColumn extends ElementBuilder<RepositoryInfo> {
        @Override
        protected final void configure(@NotNull ActionContext<? extends RepositoryInfo> ctx) {
            setText(ctx.value.getDisplayName());
        }
    }

    /**
     * Sorts rows by display name ignoring case, so "alpha" sorts before "Beta".
     */
    private static final class NameComparator implements Comparator<RepositoryInfo> {
        @Override public int compare(@NotNull RepositoryInfo o1, @NotNull RepositoryInfo o2) {
            return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
        }
    }

    /**
     * List model whose rows come from the array last passed to setRepositories; rows are keyed by
     * GUID, so two entries with the same GUID share one key.
     */
    static class RepositoryListModel extends AbstractListModel<RepositoryInfo> {
        /**
         * Starts as an empty array so newElementArray has something to return before the first
         * load.
         */
        @NotNull private RepositoryInfo[] repositories = new RepositoryInfo[0];

        public RepositoryListModel() {
            super(new RepositoryInfo[0]);
        }

        @NotNull
        @Override public Object keyOf(@NotNull RepositoryInfo element) {
            return element.getGuid();
        }

        @NotNull
        protected synchronized RepositoryInfo[] getRepositories() {
            return repositories;
        }

        /**
         * Stores the given array reference as is; the getter and setter share the model's lock, so
         * newElementArray sees either the old array or the new one.
         */
        protected synchronized void setRepositories(@NotNull RepositoryInfo[] repositories) {
            this.repositories = repositories;
        }

        @NotNull
        @Override protected Object[] newElementArray() {
            return getRepositories();
        }
    }

    @Nullable2
    @Override public String validate(@NotNull Object wizardData) {
        return createRepository((RemoteSession) wizardData);
    }

    @Nullable2
    @Override public String checkTransition(@NotNull Object context, @NotNull WizardPanel.Direction dir) {
        return validate((RemoteSession) context, dir);
    }

    /**
     * Delegates to reloadRepositories, which fills the list and returns false.
     */
    @Override public boolean isSkippable(@NotNull Object wizardData) {
        return reloadRepositories((RemoteSession) wizardData);
    }
}
