/*
 * Last page of the wizard, offering a button that tests the connection being edited. loadFrom only
 * remembers the profile for the button's action. applyTo adds the given profile to the
 * application's job queue. The inner action reads the remembered profile, so a test uses whatever
 * loadFrom last supplied.
 */
package com.alvero.connection.wizard;

import com.alvero.remote.ConnectionProfile;
import com.alvero.di.AppComponent2;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.HelpText;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.apps.ConnectionAction;

import javax.swing.JButton;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.alvero.ui.ComponentUtils.createButton;
import static com.alvero.ui.Dimens.gap;

public class TestConnectionPage implements ConnectionPage {
  @NotNull
  public final JButton testButton;
  @NotNull
  private final JComponent panel;
  @NotNull
  private final AppComponent2 settings;
  /**
   * Set by loadFrom and read by the test action; it is null until loadFrom runs.
   */
  @Nullable
  private ConnectionProfile selectedConnection;

  public TestConnectionPage(@NotNull final AppComponent2 settings) {
    this.settings = settings;
    final GridBuilder b = new GridBuilder(1);
    b.addCaption(SwingUtils.createCaptionLabel("Test connection"));
    b.addFilled(new HelpText("Connection configuration is complete. After pressing \"Finish\"\n" +
        "this connection will appear in the \"Monitor Applications\" table.\n"))
            .top(gap(1.0));
    b.addFilled(new HelpText("You can now test the connection or go back and tweak it.\n")).top(gap(2.0));

    testButton = createButton("Test Connection{T}");
    testButton.addActionListener(new TestConnectionAction());
    // Three columns with glue on both sides center the button.
    final GridBuilder testPanel = new GridBuilder(3);
    testPanel.addHorizontalGlue();
    testPanel.add(testButton);
    testPanel.addHorizontalGlue();

    b.addFilled(testPanel.build()).top(gap(1.0));

    b.addVerticalGlue().top(gap(1.5));
    panel = b.build();
  }

  @NotNull
  @Override
  public String getTitle() {
    return "Test";
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    return panel;
  }

  @Override
  public void loadFrom(@NotNull final ConnectionProfile connection) {
    selectedConnection = connection;
  }

  @Override
  public void applyTo(@NotNull final ConnectionProfile connection) {
    // Applying this page does not edit the profile; it hands the profile to the job queue obtained
    // from the app component.
    settings.getJobQueue().add(connection);
  }

  /**
   * Non-static so it can reach the page's settings and selectedConnection. A null connection here
   * means loadFrom has not been called yet.
   */
  class TestConnectionAction extends ConnectionAction {
    TestConnectionAction() {
      super(settings);
      setActionName("Test Connection");
    }

    @Nullable
    @Override
    protected ConnectionProfile getConnection() {
      return selectedConnection;
    }

    @Override
    protected void onFinished(@Nullable final String error) {
    }
  }
}
