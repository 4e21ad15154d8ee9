/*
 * Final page of the wizard, offering a button that runs a connection test against the Config being
 * edited. load keeps a reference to that Config, and the inner TestConnectionAction hands it to
 * the inherited test logic through createSession. save registers the Config with the
 * ServiceComponent's connection manager. Until load has run, createSession returns null.
 */
package com.alvero.broker.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.v.ssh.Config;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.WrappedText;
import com.alvero.ae.applist.ConnectionTestAction;

import javax.swing.JButton;
import javax.swing.JComponent;

import static com.alvero.ui.DpiScale.scale;

public class TestConnectionPanel implements ConnectionPage {
    @NotNull
    public final JButton testButton;
    @NotNull
    private final JComponent panel;
    @NotNull
    private final ServiceComponent context;
    /**
     * Set by load and read by the test action; null until the first load.
     */
    @Nullable
    private Config connection;

    public TestConnectionPanel(@NotNull ServiceComponent context) {
        this.context = context;

        GridBuilder content = new GridBuilder(1);
        content.addHeader(SwingUtils2.createMediumLabel("Test connection"));
        content.addStretched(new WrappedText("Connection configuration is complete. After pressing \"Finish\"\n" +
                "this connection will appear in the \"Monitor Applications\" table.\n")).topGap(scale(1));
        content.addStretched(new WrappedText("You can now test the connection or go back and tweak it.\n")).topGap(scale(2));

        testButton = SwingUtils.createPushButton("Test Connection{T}");
        testButton.addActionListener(new TestConnectionAction());
        GridBuilder line = new GridBuilder(3);
        // Glue on both sides centres the button in its three-column row.
        line.addGlue();
        line.add(testButton);
        line.addGlue();
        content.addStretched(line.build()).topGap(scale(1));

        content.addFiller().topGap(scale(1.5));
        panel = content.build();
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
    public void load(@NotNull Config config) {
        this.connection = config;
    }

    /**
     * Saving this page is what adds the connection to the manager; each call registers the given
     * Config, with no check here for an earlier registration.
     */
    @Override
    public void save(@NotNull Config config) throws ValidationException {
        context.getConnectionManager().register(config);
    }

    /**
     * Inner non-static class, so it can pass the outer context to ConnectionTestAction and read
     * connection at the moment a test runs.
     */
    class TestConnectionAction extends ConnectionTestAction {
        TestConnectionAction() {
            super(context);
            setName("Test Connection");
        }

        @Nullable
        @Override
        protected Config createSession() {
            return connection;
        }

        @Override
        protected void onError(@Nullable Throwable e) {
        }
    }
}
