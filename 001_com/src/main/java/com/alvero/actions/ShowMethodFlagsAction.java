/*
 * Dumps every method known to the current database into a temporary text file and opens it. Each
 * entry becomes one line holding the index, class, method name, parameter string and the names of
 * its flags. A second line follows when the method's key carries a different class or method name
 * than the recorded strings.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.MethodRecord;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.support.Dialogs;
import com.alvero.support.FileUtils;
import com.alvero.support.WrappingException;
import com.alvero.ui.ActionManager;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ContextLookup;

import java.io.File;
import java.io.IOException;

public final class ShowMethodFlagsAction extends AppAction {

  @NotNull
  public static final String TITLE = "Show Method Flags";

  public ShowMethodFlagsAction() {
    setName(TITLE);
    setAcceleratorFromText("control F12");
  }

  @Override
  public void perform(@NotNull final ActionContext context) {
    final Database snapshot = ContextLookup.findDatabase(context);

    // Without a database in the context, the user gets a notice and nothing is written.
    if (snapshot == null) {
      Dialogs.showInformationMessage("Show Method Flags: no database in context");
      return;
    }
    final ProfilingSession threadTableBase = snapshot.getState();

    final StringBuilder sb = new StringBuilder();

    threadTableBase.getMethods().forEachEntry(((index, key) -> {
      final MethodRecord r = key.getRecord();
      // The record's name fields are resolved through findString rather than used directly as
      // text.
      final String methodName = threadTableBase.findString(r.methodName);
      final String className = threadTableBase.findString(r.className);
      final String paramsAndRetType = threadTableBase.findString(r.parameters);
      sb.append(index).append(' ').append(className).append(' ').append(methodName).append(' ').append(paramsAndRetType).append(' ');
      sb.append(MethodInfo.ALL_FLAGS.formatFlags(r.mask)).append('\n');

      final String deobfMethodName = key.getName();
      final String deobfClassName = key.getOwner().getQualifiedName();

      // The extra line appears when either the method name or the qualified owner name differs,
      // and it also adds the key's signature descriptor.
      if (!deobfMethodName.equals(methodName) || !deobfClassName.equals(className)) {
        sb.append(" deobfuscated: ").append(deobfClassName).append(' ').append(deobfMethodName).append(' ').append(key.getSignature().getDescriptor()).append('\n');
      }

    }));

    try {
      final File f = FileUtils.createTempFile("method_mask_", ".txt");
      FileUtils.writeText(f, sb.toString());
      ActionManager.openFile(f);
    } catch (IOException e) {
      throw new WrappingException(e);
    }
  }

}
