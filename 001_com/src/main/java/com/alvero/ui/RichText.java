/*
 * Records text, spacers and icons as a list of parts with a parallel list of styles, and replays
 * them into a StyledTextBuilder in render. Each add method appends to both lists, so index i of
 * formats holds the style of part i; spacers store null, and icons may. getText flattens the parts
 * into one plain string for callers that need text only.
 */
package com.alvero.ui;

import com.alvero.ThreadLocalBuffers;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.UnexpectedValueException;

import java.util.ArrayList;

import javax.swing.Icon;

public final class RichText
  implements TextSink
{
  @NotNull
  private final ArrayList<Object> parts = new ArrayList(4);
  @NotNull
  private final ArrayList<TextStyle> formats = new ArrayList(4);
  /**
   * Set on the first getText call and not cleared by the add methods, so later calls return the
   * same string.
   */
  @Nullable2
  private String text;
  @Nullable2
  private Integer spacing;
  
  public RichText() {}
  
  public RichText(@NotNull String text)
  {
    this();
    setText(text);
  }
  
  @Override
  public boolean isEmpty()
  {
    return this.parts.isEmpty();
  }
  
  public String getText()
  {
    if (this.text == null)
    {
      // Spacers become a single space and icons are left out; for example the parts "a", a spacer,
      // "b" yield "a b".
      StringBuilder buf = ThreadLocalBuffers.getStringBuilder();
      for (int i = 0; i < this.parts.size(); i++)
      {
        Object part = this.parts.get(i);
        if ((part instanceof String)) {
          buf.append((String)part);
        } else if ((part instanceof DpiScale)) {
          buf.append(' ');
        }
      }
      this.text = buf.toString();
    }
    return this.text;
  }
  
  @Nullable2
  public Integer getSpacing()
  {
    return this.spacing;
  }
  
  public void setSpacing(@Nullable2 Integer spacing)
  {
    this.spacing = spacing;
  }
  
  // render under the names the stack frame and reference node renderers use.
  public void writeTo(@NotNull StyledTextBuilder builder) { render(builder); }
  public void renderTo(@NotNull StyledTextBuilder builder) { render(builder); }

  public void render(@NotNull StyledTextBuilder builder)
  {
    int size = this.parts.size();
    for (int i = 0; i < size; i++)
    {
      Object part = this.parts.get(i);
      if ((part instanceof String)) {
        builder.addText((String)part, this.formats.get(i));
      } else if ((part instanceof DpiScale)) {
        builder.addSpacer((DpiScale)part);
      } else if ((part instanceof Icon)) {
        builder.addIcon((Icon)part);
      } else {
        // The add methods store only strings, spacers and icons, so any other part type ends
        // rendering with this exception.
        throw new UnexpectedValueException(part);
      }
    }
  }
  
  @Override
  @NotNull
  public TextSink addSpacer(@NotNull DpiScale spacer)
  {
    this.parts.add(spacer);
    this.formats.add(null);
    return this;
  }
  
  /** An icon in the default style, under the name the inspections' group labels use. */
  @NotNull
  public TextSink render(@NotNull Icon icon)
  {
    return addIcon(icon, null);
  }

  @Override
  @NotNull
  public TextSink addIcon(@NotNull Icon icon, @Nullable2 TextStyle style)
  {
    this.parts.add(icon);
    this.formats.add(style);
    return this;
  }
  
  @Override
  @NotNull
  public TextSink addText(@NotNull String text, @NotNull TextStyle format)
  {
    this.parts.add(text);
    this.formats.add(format);
    return this;
  }
}
