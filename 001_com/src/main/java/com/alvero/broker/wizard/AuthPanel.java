/*
 * Builds the Swing authentication section of a connection form: a user name field, a method combo
 * box and a card panel with one page per authentication method (password, private key, SSH agent).
 * The nested methods share one interface, and each owns its own input page. setConfig hands the
 * incoming AuthParams to every method, and only the method whose type matches fills its fields and
 * becomes selected. buildConfig reads the shared user name and asks the selected method to build
 * matching AuthParams. Combo selection and the visible card stay linked through updateCard.
 */
package com.alvero.broker.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.connection.AuthParams;
import com.alvero.sftp.KeyCredentials;
import com.alvero.sftp.SocketCredentials;
import com.alvero.injection.ServiceComponent;
import com.alvero.ProfilerConfig;
import com.alvero.registry.LocalizedString;
import com.alvero.support.ArrayUtil;
import com.alvero.support.FileUtils;
import com.alvero.support.Strings;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.FileChooserDialog;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.PageSwitcher;
import com.alvero.ui.SearchPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class AuthPanel {
  /**
   * Shared by every method: createConfig receives its validated text, so the individual pages do
   * not ask for a user name.
   */
  final @NotNull JTextField userField;
  private final @NotNull JComboBox<AuthMethod> methodCombo;
  /**
   * Array order sets the combo order and the card order, and setConfig walks the same array.
   */
  private final @NotNull AuthMethod[] methods;
  private final @NotNull PageSwitcher cards;
  private final @NotNull JPanel panel;

  public AuthPanel(@NotNull ServiceComponent component) {
    userField = SwingUtils2.createSizedTextField(10);

    methods = new AuthMethod[] {
        new PasswordAuth(),
        new PrivateKeyAuth(component),
        new AgentAuth()
    };
    methodCombo = SwingUtils2.createListModel(methods);
    // Only the width is forced, to 150; the height stays at the combo's own preferred value.
    methodCombo.setPreferredSize(new Dimension(150, methodCombo.getPreferredSize().height));
    // Each selection change swaps the visible card to the chosen method's page.
    SwingUtils2.onItemChanged(methodCombo, this::updateCard);

    GridBuilder builder = new GridBuilder(1);
    GridBuilder b = new GridBuilder(4);
    b.addLabel("User: ");
    b.addFilled(userField);
    b.addLabel("Method: ").leftInset(DpiScale.scale(1.0));
    b.add(methodCombo);
    builder.addFilled(b.build());

    this.cards = new PageSwitcher();
    // Pages are keyed by getName, the same key updateCard passes to showPage, so each method must
    // return a distinct name.
    for (AuthMethod method : methods) {
      this.cards.addPage(method.getName(), method.getComponent());
    }
    builder.addFilled(cards).setFill(Fill.BOTH).insets.top = DpiScale.scale(1.0);

    panel = builder.build();
  }

  public @NotNull JComponent getComponent() {
    return panel;
  }

  /**
   * Each method receives the config and ignores it unless it handles that AuthParams type. When
   * the type matches none of the three checks, the combo keeps its previous selection.
   */
  public void setConfig(@NotNull AuthParams auth) {
    userField.setText(auth.getUser());
    for (AuthMethod method : methods) {
      method.setConfig(auth);

      // The fully qualified name is needed because the nested PasswordAuth class shadows the
      // connection package's type of the same name.
      if (auth instanceof com.alvero.connection.PasswordAuth && method instanceof PasswordAuth) {
        methodCombo.setSelectedItem(method);
      } else if (auth instanceof KeyCredentials && method instanceof PrivateKeyAuth) {
        methodCombo.setSelectedItem(method);
      } else if (auth instanceof SocketCredentials && method instanceof AgentAuth) {
        methodCombo.setSelectedItem(method);
      }
    }
    // Called explicitly so the card matches the selection even when setSelectedItem caused no item
    // change.
    updateCard();
  }

  private @NotNull AuthMethod selectedMethod() {
    // Fails if the combo has no selected item; the cast holds because the combo is built only from
    // the methods array.
    return Preconditions2.requireNonNull((AuthMethod) methodCombo.getSelectedItem());
  }

  private void updateCard() {
    cards.showPage(selectedMethod().getName());
  }

  public @NotNull AuthParams buildConfig() {
    // The user name is checked first, so an empty name fails before the selected method validates
    // any of its own fields.
    final String user = TextFieldValidators.requireText(userField, "User name can not be empty");
    return selectedMethod().createConfig(user);
  }

  /**
   * Contract for one authentication option: getName labels its card, setConfig and createConfig
   * convert between its page and AuthParams, and toString in each implementation returns the name
   * the combo displays.
   */
  private interface AuthMethod {
    @NotNull String getName();

    void setConfig(@NotNull AuthParams auth);

    @NotNull JComponent getComponent();

    @NotNull AuthParams createConfig(@NotNull String user);
  }

  private static class PasswordAuth implements AuthMethod {
    private final @NotNull JPasswordField passwordField;
    private final @NotNull JPanel panel;

    public PasswordAuth() {
      this.passwordField = new JPasswordField(20);
      GridBuilder builder = new GridBuilder(2);
      builder.addLabel("Password: ");
      builder.addFilled(passwordField);
      builder.addFiller();
      panel = builder.build();
    }

    @Override
    public @NotNull String getName() {
      return "Password";
    }

    @Override
    public String toString() {
      return getName();
    }

    @Override
    public void setConfig(@NotNull AuthParams auth) {
      // Configs for other methods are skipped, so this page keeps whatever it already shows.
      if (!(auth instanceof com.alvero.connection.PasswordAuth)) {
        return;
      }

      final com.alvero.connection.PasswordAuth passwordAuth = (com.alvero.connection.PasswordAuth) auth;
      final byte[] passwordBytes = passwordAuth.getPassword();
      passwordField.setText(Strings.bytesToString(passwordBytes));
      // The byte array from getPassword is zeroed once its text has been copied into the field.
      Arrays.fill(passwordBytes, (byte) 0);
    }

    @Override
    public @NotNull JComponent getComponent() {
      return panel;
    }

    @Override
    public @NotNull com.alvero.connection.PasswordAuth createConfig(@NotNull String user) {
      // An empty password is not rejected here; the field's bytes go straight into the new config.
      return new com.alvero.connection.PasswordAuth(user, SwingUtils.getPasswordBytes(passwordField));
    }
  }

  private static class PrivateKeyAuth implements AuthMethod {
    private final @NotNull SearchPanel keyPathField;
    private final @NotNull JPasswordField passphraseField;
    private final @NotNull JPanel panel;

    /**
     * The key path field starts from a LocalizedString built from a registry key and the key files
     * found by findDefaultKeyPaths, with the browse button opening a file chooser.
     */
    public PrivateKeyAuth(@NotNull final ServiceComponent component) {
      passphraseField = new JPasswordField(20);
      keyPathField = new SearchPanel(
          new LocalizedString(
              component.getRegistry(),
              "control-panel.remote-applications.ssh-key-path",
              findDefaultKeyPaths()
          ), ""
      );
      keyPathField.textField.setVisibleColumns(10);
      keyPathField.submitButton.addActionListener(e -> {
        final FileChooserDialog chooser = new FileChooserDialog(FileChooserDialog.ChooserMode.SSH_KEY_DIR, component.getIconSet(), component.getRegistry(), component.getEq());
        // Hidden files stay visible so that a dot-prefixed directory such as .ssh can be browsed.
        chooser.getFileChooser().setFileHidingEnabled(false);
        chooser.setDialogTitle("Choose Private Key File");
        // The only filter accepts any existing file, so key files are not restricted by name or
        // extension.
        chooser.setFilters(new FileFilter[] {new FileFilter() {
          @Override
          public boolean accept(File f) {
            return f.exists();
          }

          @Override
          public String getDescription() {
            return "Private key file";
          }
        }});
        // The path reaches the field only when the dialog is approved; cancelling leaves the
        // current text as it is.
        if (chooser.showApproveDialog("Choose")) {
          final String key = FileUtils.toPathString(chooser.getSelectedFile());
          keyPathField.textField.setChosenValue(key);
        }
      });

      GridBuilder b = new GridBuilder(2);

      b.add(SwingUtils.createLabelFor("Private key: ", keyPathField.textField));
      b.addFilled(keyPathField);
      b.addGap();
      b.addLabel("Passphrase: ");
      b.addFilled(passphraseField);

      panel = b.build();
    }

    @Override
    public @NotNull String getName() {
      return "Private Key";
    }

    @Override
    public String toString() {
      return getName();
    }

    @Override
    public void setConfig(@NotNull AuthParams auth) {
      if (!(auth instanceof KeyCredentials)) {
        return;
      }

      final KeyCredentials keyCredentials = (KeyCredentials) auth;
      // Unlike the passphrase, the key path is set through setValue on the search field rather
      // than setText.
      keyPathField.textField.setValue(keyCredentials.key);
      final byte[] passphrase = keyCredentials.getPassPhrase();
      passphraseField.setText(Strings.bytesToString(passphrase));
      // Zeroes the passphrase array after its text has been copied, as the password page does.
      Arrays.fill(passphrase, (byte) 0);
    }

    @Override
    public @NotNull JComponent getComponent() {
      return panel;
    }

    @Override
    public @NotNull KeyCredentials createConfig(@NotNull String user) {
      // A key path is required, but the passphrase may be empty.
      final String keyPath = TextFieldValidators.requireText(keyPathField.textField.getEditor(), "Private key path can not be empty");
      return new KeyCredentials(user, keyPath, SwingUtils.getPasswordBytes(passphraseField));
    }

    /**
     * Checks four candidate paths, first under .ssh and then directly, resolved against
     * ProfilerConfig.defaultHome. Only existing files are returned, as absolute paths in candidate
     * order, so the result can be empty.
     */
    private @NotNull String[] findDefaultKeyPaths() {
      final ArrayList<String> paths = new ArrayList<>();
      final String[] candidates = new String[] {".ssh/id_rsa", ".ssh/id_dsa", "id_rsa", "id_dsa"};
      for (final String candidate : candidates) {
        final File p = new File(ProfilerConfig.defaultHome, candidate);
        // If exists throws, that candidate is left out and the loop goes on to the next one.
        try {
          if (p.exists()) {
            paths.add(p.getAbsolutePath());
          }
        } catch (Exception e) {
          // ignore
        }
      }
      return ArrayUtil.toStringArray(paths);
    }
  }

  private static class AgentAuth implements AuthMethod {
    final @NotNull JTextField socketField;
    private final @NotNull JPanel panel;

    public AgentAuth() {
      this.socketField = SwingUtils2.createSizedTextField(10);

      GridBuilder b = new GridBuilder(1);
      b.addLabel("Optional SSH agent socket path. Leave blank for default:");
      b.addGap();
      b.addFilled(this.socketField);
      b.addFiller();
      panel = b.build();
    }

    @Override
    public @NotNull String getName() {
      return "SSH agent";
    }

    @Override
    public String toString() {
      return getName();
    }

    @Override
    public void setConfig(@NotNull AuthParams auth) {
      if (!(auth instanceof SocketCredentials)) {
        return;
      }
      final SocketCredentials socketCredentials = (SocketCredentials) auth;
      socketField.setText(socketCredentials.socketPath);
    }

    @Override
    public @NotNull JComponent getComponent() {
      return panel;
    }

    @Override
    public @NotNull SocketCredentials createConfig(@NotNull String user) {
      // The trimmed text may be empty; the page label tells the user that blank means the default
      // socket.
      return new SocketCredentials(user, SwingUtils.getTrimmedText(socketField));
    }
  }
}
