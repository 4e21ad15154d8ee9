/*
 * Writes one method's label into a TextOutput in up to three parts: an optional filtered or
 * non-filtered icon line, the qualified name with its signature, and an optional source-name
 * comment. Callers configure it through chained setters, set an entry and then call write; with no
 * entry set, write emits nothing. Settings persist between calls, so one instance can label
 * several entries in turn by changing only the entry.
 */
package com.alvero.ae.methodlist;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.ClassName;
import com.alvero.snapshot.MethodInfo;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.DpiScale;
import com.alvero.ui.IconSet;
import com.alvero.ui.TextOutput;
import com.alvero.ui.TextStyle;
import com.alvero.ui.render.icon.Settings;

import io.reactivex.rxjava3.annotations.Nullable;

public final class MethodLabelWriter {
  @NotNull
  private final TextOutput output;
  @NotNull
  private final IconSet factory;

  /**
   * By default every optional part is on, the comment style is PLAIN, and the mode is UNDEFINED,
   * which suppresses the icon line until setMode is called.
   */
  private boolean showMethodList;
  private boolean useShortName;
  private boolean showComment;
  @NotNull
  private TextStyle textStyle;
  @NotNull
  private CallKind mode;
  @Nullable
  private MethodInfo entry;

  public MethodLabelWriter(@NotNull TextOutput output, @NotNull IconSet factory) {
    if (output == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (factory == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else {
      this.showMethodList = true;
      this.useShortName = true;
      this.showComment = true;
      this.textStyle = TextStyle.PLAIN;
      this.mode = CallKind.UNDEFINED;
      this.output = output;
      this.factory = factory;
    }
  }

  @NotNull
  public MethodLabelWriter setShowMethodList(boolean show) {
    this.showMethodList = show;
    if (this != null) {
      return this;
    } else {
      throw new IllegalStateException("Method must not return null");
    }
  }

  @NotNull
  public MethodLabelWriter setUseShortName(boolean useShortName) {
    this.useShortName = useShortName;
    if (this != null) {
      return this;
    } else {
      throw new IllegalStateException("Method must not return null");
    }
  }

  @NotNull
  public MethodLabelWriter setShowComment(boolean showComment) {
    this.showComment = showComment;
    if (this != null) {
      return this;
    } else {
      throw new IllegalStateException("Method must not return null");
    }
  }

  @NotNull
  public MethodLabelWriter setEntry(@Nullable MethodInfo entry) {
    this.entry = entry;
    if (this != null) {
      return this;
    } else {
      throw new IllegalStateException("Method must not return null");
    }
  }

  @NotNull
  public MethodLabelWriter setMode(@NotNull CallKind mode) {
    if (mode == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      this.mode = mode;
      if (this != null) {
        return this;
      } else {
        throw new IllegalStateException("Method must not return null");
      }
    }
  }

  @NotNull
  public MethodLabelWriter setTextStyle(@NotNull TextStyle style) {
    if (style == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      this.textStyle = style;
      if (this != null) {
        return this;
      } else {
        throw new IllegalStateException("Method must not return null");
      }
    }
  }

  public void write() {
    // A null entry makes write a no-op, so every helper below can require a non-null entry.
    if (this.entry == null) {
      return;
    }

    writeModeLine();
    writeName();
    writeComment();
  }

  private void writeModeLine() {
    // The icon line needs both showMethodList and a defined mode; either one alone writes nothing.
    if (!showMethodList || (this.mode == CallKind.UNDEFINED)) {
      return;
    }

    MethodInfo info = Preconditions2.requireNonNull(entry);
    output.appendScale(DpiScale.DEFAULT);

    boolean filtered = info.isMarked();
    // Only the two method-list modes are supported; any other defined mode throws
    // UnexpectedValueException.
    switch (this.mode) {
      case METHOD_LIST:
      case METHOD_LIST_CALL_COUNTING:
        // The icon and its label are chosen by whether the method is marked as filtered.
        Settings settings = this.factory.label(this.factory.iconFor(filtered), filtered ? "Filtered method" : "Non-filtered method");
        output.add(settings);
        return;
      default:
        throw new UnexpectedValueException(mode);
    }
  }

  private void writeName() {
    output.appendScale(DpiScale.DEFAULT);
    MethodInfo info = Preconditions2.requireNonNull(entry);

    // Special roots print only their name, non-Java methods write themselves, and all others are
    // written as outer name, a dot, the styled simple class name, a dot, the styled method name
    // and the signature; an empty outer name drops the leading part, giving, for example,
    // "Simple.method(sig)".
    if (info.isSpecialRoot) {
      output.text(info.getName());
    } else if (info.isNonJava()) {
      info.writeName(this.output);
    } else {
      ClassName owner = info.getOwner();
      String outerName = owner.getOuterName();
      if (!outerName.isEmpty()) {
        output.text(outerName).text(".");
      }
      output.styled(owner.getSimpleName(), TextStyle.NAME);

      output.text(".");

      // useShortName chooses between the plain name and the display name.
      String methodName = this.useShortName ? info.getName() : info.getDisplayName();
      int splitIndex = -1;
      if (splitIndex < 0) {
        this.output.styled(methodName, TextStyle.NAME);
      } else {
        String prefix = methodName.substring(0, splitIndex + 1);
        String suffix = methodName.substring(splitIndex + 1);
        output.text(prefix).styled(suffix, TextStyle.NAME);
      }

      output.text(info.getSignature().asText());
    }
  }

  private void writeComment() {
    if (!showComment) {
      return;
    }

    String comment = Preconditions2.requireNonNull(entry).getSourceName();
    // A method with no source name gets no comment, and no scale is appended for it.
    if (comment == null) {
      return;
    }

    output.appendScale(DpiScale.DEFAULT);
    // The comment uses the configured style, unlike the name, which is always styled as NAME.
    output.styled(comment, textStyle);
  }
}
