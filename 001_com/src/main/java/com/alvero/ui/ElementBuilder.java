package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ui.tree.ElementSpec;

import javax.swing.JComponent;

public abstract class ElementBuilder<ElementType>
  extends StyledTextBuilder
  implements ElementSpec<ElementType>
{
  @NotNull
  private final ElementCallback adapter = new ElementCallback(this);
  @NotNull
  private ElementSpec.Alignment alignment = ElementSpec.Alignment.LEFT;
  
  protected ElementBuilder() {}
  
  protected void validateElement(@NotNull ActionGroup<?> group, @NotNull ElementType element) {}
  
  @Override
  @NotNull
  public final ElementMap<ActionGroup<?>, ElementType> getElements()
  {
    return this.adapter;
  }
  
  @Override
  @NotNull
  public final JComponent build(@NotNull ActionContext<? extends ElementType> data)
  {
    // State from a previous build must be cleared before theme, layout and metrics are taken from
    // the new context.
    reset();
    this.theme = data.theme;
    this.layout = data.layout;
    this.metrics = data.metrics;
    // The subclass fills content only after theme is set, because addText and addPart resolve
    // styles against it.
    configure(data);
    data.built = checkBuilt();
    // Measurement runs only when the caller asked for it and the build produced content; otherwise
    // width and height keep their old values.
    if ((data.requiresBuild) && (data.built))
    {
      this.inner.measure();
      data.width = this.inner.width;
      data.height = this.inner.height;
    }
    return this;
  }
  
  protected abstract void configure(@NotNull ActionContext<? extends ElementType> data);
  
  @Override
  @NotNull
  public final ElementSpec.Alignment getAlignment()
  {
    return this.alignment;
  }
  
  public final void setAlignment(@NotNull ElementSpec.Alignment alignment)
  {
    this.alignment = alignment;
  }
  
  @Override
  @NotNull
  public final TextSink addText(@NotNull String text, @NotNull TextStyle format)
  {
    // Every style is bound to the current theme here, so subclasses cannot add unthemed text.
    super.addText(text, format.withTheme(this.theme));
    return this;
  }
  
  @Override
  public final void addPart(@NotNull TextPart part, @NotNull TextStyle format)
  {
    super.addPart(part, format.withTheme(this.theme));
  }
  
  private final class ElementCallback
    extends ElementLocator<ActionGroup<?>, ElementType>
  {
    final ElementBuilder owner;
    
    public ElementCallback(@NotNull StyledTextBuilder builder)
    {
      super(builder);
      this.owner = ElementBuilder.this;
    }
    
    @Override
    public void handleElement(@NotNull ActionGroup<?> group, @NotNull ElementType partData, int offset)
    {
      this.owner.validateElement(group, partData);
    }
  }
}
