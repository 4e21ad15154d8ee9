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
  
  /**
   * Called for the element of a part of the built text (a click on it); subclasses act on it under
   * one of these names, each handing on to the next. Nothing by default.
   */
  protected void validateElement(@NotNull ActionGroup<?> group, @NotNull ElementType element) {
    renderEvent(group, element);
  }

  /** The same step typed on the element. */
  protected void renderEvent(@NotNull ActionGroup<?> group, @NotNull ElementType element) {
    collectTargets(group, element);
  }

  protected void collectTargets(@NotNull ActionGroup<?> group, @NotNull Object element) {
    openStackTrace(group, element);
  }

  protected void openStackTrace(@NotNull ActionGroup<?> group, @NotNull Object element) {
    refreshRow(group, element);
  }

  protected void refreshRow(@NotNull ActionGroup<?> group, @NotNull Object element) {
    markRow(group, element);
  }

  protected void markRow(@NotNull ActionGroup<?> group, @NotNull Object element) {
    updateRow(group, element);
  }

  protected void updateRow(@NotNull ActionGroup<?> group, @NotNull Object element) {
    runDeferred(group, element);
  }

  protected void runDeferred(@NotNull ActionGroup<?> group, @NotNull Object element) {
  }
  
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
    this.inverted = data.selected;
    this.matcher = data.matcher;
    this.selectedIndex = data.column;
    // The subclass fills content only after the selected flag is set, because addText and addPart
    // resolve styles against it.
    configure(data);
    data.focused = hasMatch();
    // The match bounds are measured only when the caller asked for them (a search scrolling to the
    // match) and the text matched; otherwise startIndex and endIndex keep their old values.
    if ((data.hidden) && (data.focused))
    {
      this.highlight.computeBounds();
      data.startIndex = this.highlight.highlightX;
      data.endIndex = this.highlight.highlightWidth;
    }
    return this;
  }
  
  protected abstract void configure(@NotNull ActionContext<? extends ElementType> data);

  /** Plain text, as TextOutput.withText. */
  public final void addString(@NotNull String text)
  {
    withText(text);
  }

  public final void addPlainText(@NotNull String text)
  {
    withText(text);
  }

  public final @NotNull TextSink appendText(@NotNull String text, @NotNull TextStyle style) { return addText(text, style); }

  /** A placeholder such as "<All the objects>", in the muted style. */
  public final @NotNull TextSink appendPlaceholder(@NotNull String text) { return addText(text, TextStyle.MUTED); }

  /** A gap of the given width, as addSpacer. */
  public final void configure(@NotNull DpiScale gap)
  {
    addSpacer(gap);
  }

  /** A gap of the given width, as addSpacer. */
  public final @NotNull TextSink addSpacing(@NotNull DpiScale gap) { return addSpacer(gap); }

  /** Text in the default style, as addText(String). */
  public final @NotNull TextSink addLabel(@NotNull String text) { return addText(text); }

  /** A node's heading (e.g. a trigger's label), in the default style, as addText(String). */
  public final @NotNull TextSink addHeading(@NotNull String text) { return addText(text); }

  /** A link: text in the pinned (accent) style, underlined in a selected row. */
  public final @NotNull TextSink addLink(@NotNull String text) { return addText(text, TextStyle.ACCENT); }

  /** The link offered after a value (e.g. "Expand filtered calls"), as addLink. */
  public final @NotNull TextSink addHint(@NotNull String text) { return addLink(text); }

  /** Plain text, as addText(String). */
  public final @NotNull TextSink addLine(@NotNull String text) { return addText(text); }

  /** A gap, as addSpacer. */
  public final @NotNull TextSink setStyle(@NotNull DpiScale gap) { return addSpacer(gap); }

  /** An icon (e.g. a class label), as addIcon. */
  public final @NotNull TextSink setStyle(@NotNull javax.swing.Icon icon) { return addIcon(icon); }

  /** A gap, as addSpacer. */
  public final @NotNull TextSink setScale(@NotNull DpiScale gap) { return addSpacer(gap); }

  /** An icon, as addIcon. */
  public final @NotNull TextSink addText(@NotNull javax.swing.Icon icon) { return addIcon(icon); }
  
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
    // Every style is switched to the selected row's form here, so subclasses cannot add text that ignores it.
    super.addText(text, format.forSelected(this.inverted));
    return this;
  }
  
  @Override
  public final void addPart(@NotNull TextPart part, @NotNull TextStyle format)
  {
    super.addPart(part, format.forSelected(this.inverted));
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
