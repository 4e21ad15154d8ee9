/*
 * Wizard step that lists the repositories found on a server in a single-column, headerless table
 * and turns the chosen one into an active server repository. When the wizard asks whether to skip
 * the step, loadRepositories copies config.repositories into the list model and refreshes the
 * table, and the step is never skipped. When the wizard asks for a block reason, save reads the
 * table selection and builds a ServerRepository in a directory derived from its GUID. It then
 * writes the repository info there, activates the repository in the registry and stores it in the
 * config.
 */
package com.alvero.youmonitor.repository.wizard;

import com.alvero.laf.metal.ColoredBorder;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.FontDerivation;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GuardedStep;
import com.alvero.ui.Style;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.Wizard;
import com.alvero.ui.TextLine;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.TableComponent;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ElementTree;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.util2.Checks;
import com.alvero.youmonitor.RepositoryManager;
import com.alvero.youmonitor.remote.RemoteRepositories;
import com.alvero.youmonitor.remote.data.RemoteRepository;
import com.alvero.youmonitor.storage.RepositoryStorage;
import com.alvero.youmonitor.storage.server.ServerRepository;

import java.awt.Dimension;
import java.io.File;
import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryListPanel extends GuardedStep<RepositoryConfig> {
  @NotNull
  private final RepositoryManager registry;

  @NotNull
  private final JPanel panel;

  @NotNull
  private final DataView<RemoteRepository> table;

  @NotNull
  private final RepositoryListModel model;

  /**
   * Builds a one-column grid with the caption, then the bordered scroll pane holding the table,
   * which shows a muted message when the model has no rows.
   */
  public RepositoryListPanel(@NotNull RepositoryManager registry) {
    this.registry = registry;
    GridBuilder layout = new GridBuilder(1);

    layout.add(SwingUtils.createCaptionLabel("Repository"));

    model = new RepositoryListModel();

    table = new ViewBuilder<RemoteRepository>()
      .setModel(model)
      .addColumn(new Column<RemoteRepository>("Name", new NameComparator(), new NameRenderer()))
      .setSortable(false)
      .build();

    table.setHeaderVisible(false);
    table.getHeader().setVisible(false);

    TableScrollPane scrollPane = new TableScrollPane(table);
    scrollPane.setBorder(new ColoredBorder(Theme.BORDER_COLOR, 1, 1, 1, 1));

    // A zero preferred size lets the BOTH fill in the grid decide the pane's extent, rather than
    // the number of rows.
    scrollPane.setPreferredSize(new Dimension(0, 0));

    TextLine empty = new TextLine();
    empty.setText("There are no repositories on the server", Style.MUTED_TEXT);

    TableComponent view = scrollPane.getView();
    view.setFont(FontDerivation.defaultFont());
    view.setEmptyView(empty);

    layout.addScrollPane(scrollPane).fill(Fill.BOTH).insets.top = Dimens.scale(1.0);

    panel = layout.toPanel();
  }

  @Override
  public @NotNull JComponent getComponent() {
    return panel;
  }

  @Override
  public boolean isSkipped(@NotNull RepositoryConfig config) {
    return loadRepositories(config);
  }

  /**
   * Earlier steps must already have set serverConfig and repositories, and Checks.fail is called
   * if either is null. Returning false means the step is always shown.
   */
  public boolean loadRepositories(@NotNull RepositoryConfig config) {
    if (config.serverConfig == null) {
      Checks.fail();
    }
    if (config.repositories == null) {
      Checks.fail();
    }

    model.setRepositories(config.repositories);

    table.refresh();
    return false;
  }

  @Nullable
  @Override
  public String validate(@NotNull RepositoryConfig config, @NotNull Wizard.Direction direction) {
    return null;
  }

  /**
   * Returns an error message when nothing is selected. Otherwise it returns null after its side
   * effects: the info is written to the GUID-based directory before the repository is activated
   * and set on the config. Because getBlockReason delegates here, each block check with a
   * selection repeats all of these steps.
   */
  @Nullable
  public String save(@NotNull RepositoryConfig config) {
    RemoteRepository selected = table.getSelected();

    if (selected == null) {
      return "Select repository";
    }

    if (config.serverConfig == null) {
      Checks.fail();
    }
    File dir = RepositoryStorage.repositoryFile(selected.getGuid());

    ServerRepository repository = new ServerRepository(dir, selected, config.serverConfig);

    RemoteRepositories.writeInfo(dir, selected);

    registry.activateRepository(repository);

    config.setRepository(repository);
    return null;
  }

  @Nullable
  @Override
  public String getBlockReason(@NotNull RepositoryConfig config) {
    return save(config);
  }

  /**
   * Orders repositories by name ignoring case, so "alpha" sorts before "Beta".
   */
  private static final class NameComparator implements Comparator<RemoteRepository> {
    @Override
    public int compare(@NotNull RemoteRepository o1, @NotNull RemoteRepository o2) {
      return o1.getName().compareToIgnoreCase(o2.getName());
    }
  }

  private static final class NameRenderer extends ColumnHtmlRenderer<RemoteRepository> {
    @Override
    protected final void render(@NotNull CellState<? extends RemoteRepository> cellState) {
      // The repository name becomes the cell's HTML content.
      setHtml(cellState.value.getName());
    }
  }

  /**
   * Tree model whose root elements are the current array, with rows keyed by repository GUID. The
   * array starts empty and is read and replaced under the model's lock, so an array set on one
   * thread is seen by a later get on another.
   */
  static class RepositoryListModel extends ElementTree<RemoteRepository> {
    @NotNull
    private RemoteRepository[] repositories = new RemoteRepository[0];

    public RepositoryListModel() {
      super(new RemoteRepository[0]);
    }

    @Override
    public @NotNull Object toKey(@NotNull RemoteRepository element) {
      return element.getGuid();
    }

    @Override
    protected @NotNull RemoteRepository[] getRootElements() {
      return getRepositories();
    }

    protected synchronized @NotNull RemoteRepository[] getRepositories() {
      return repositories;
    }

    protected synchronized void setRepositories(@NotNull RemoteRepository[] repositories) {
      this.repositories = repositories;
    }
  }

}
