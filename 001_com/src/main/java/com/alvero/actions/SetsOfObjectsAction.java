/*
 * Menu action that opens an editor for definitions of sets of objects. It holds the project
 * settings and set storage given at construction and passes both to a new SetsConfigPage on each
 * run.
 */
package com.alvero.actions;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.SetsConfigPage;
import com.alvero.ui.SetStorage;
import com.alvero.ui.context.ActionContext;
import com.alvero.settings.ProjectSettings;

import org.jetbrains.annotations.NotNull;

public final class SetsOfObjectsAction extends MenuAction {
  @NotNull
  private final ProjectSettings project;
  @NotNull
  private final SetStorage definitions;

  /**
   * Both references are kept as given, so every run works on the same project and storage objects.
   */
  public SetsOfObjectsAction(@NotNull final ProjectSettings project, @NotNull final SetStorage definitions) {
    this.project = project;
    this.definitions = definitions;
    setText("Sets of Objects...{O}");
    setShortDescription("Edit definitions of sets of objects");
  }

  @Override
  public void performAction(@NotNull final ActionContext context) {
    // A new page is built for each invocation, so it receives the shared storage as it stands at
    // that moment.
    SetsConfigPage setsConfigPage = new SetsConfigPage(project, definitions);
    setsConfigPage.addButton("Sets of Objects");
  }
}
