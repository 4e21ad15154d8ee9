/*
 * Shows one of several child components at a time, each registered under an id, switching between
 * them at once or with a timed slide, plus a short horizontal shake of the shown child. Switching
 * is split in two: show updates a per-component flag map immediately, so the current id changes at
 * once, and queues a runnable that the inner layout manager executes. A counter of running
 * animations holds the queue back, so transitions run strictly one after another and each
 * completion starts the next. The inner layout keeps the card list, places visible children and
 * reports sizes by the chosen policy.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.ae.ai.button.Animator;
import com.alvero.ae.ai.button.IntTween;
import com.alvero.ae.ai.button.SelectionTween;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Component that manages visibility of its children.
 * At any moment, only a single child is visible, all other children are hidden.
 * <p/>
 * Use {@link #show} method to make some child visible.
 * Different transitions are available, e.g. pseudo-animated sliding between cards.
 * <p/>
 * Child components are associated with IDs. IDs are compared with {@link Object#equals}.
 */
public class PageSwitcher extends JPanel {
  /**
   * Logical visibility per component, updated before any transition runs; findCurrentCard reads
   * it, whereas the layout reads each component's real isVisible.
   */
  @NotNull private final ComponentBooleanMap visibility = new ComponentBooleanMap();
  /**
   * Number of transitions or animations in progress; while above zero, runNextTransition leaves
   * queued transitions waiting.
   */
  private int pendingAnimations = 0;
  /**
   * Transitions queued by show, run first in, first out.
   */
  @NotNull private final Queue<Runnable> pendingTransitions = new LinkedList<>();
  /**
   * Cards in insertion order; filled and emptied only through CardSlideLayout's add and remove
   * callbacks.
   */
  @NotNull private final ArrayList<CardSlideLayout.Card> cards = new ArrayList<>();
  @NotNull private SizePolicy sizePolicy = SizePolicy.MAXIMUM;

  /** Layout based on {@link CardSlideLayout} with 0 paddings. */
  public PageSwitcher() {
    this(0, 0);
  }

  /**
   * Layout based on {@link CardSlideLayout}.
   * @param paddingX horizontal padding for each card, in pixels
   * @param paddingY vertical padding for each card, in pixels
   */
  public PageSwitcher(int paddingX, int paddingY) {
    // The overridden setLayout lets null through during JPanel construction; the inner layout
    // needs this instance, so it is installed only afterwards.
    super(null);

    super.setLayout(new CardSlideLayout(paddingX, paddingY));
  }

  @NotNull
  public final SizePolicy getSizePolicy() {
    return sizePolicy;
  }

  /**
   * Determines behavior of layout manager.
   * @param sizePolicy layout size policy
   */
  public final void setSizePolicy(@NotNull SizePolicy sizePolicy) {
    if (this.sizePolicy == sizePolicy) {
      return;
    }

    this.sizePolicy = sizePolicy;

    revalidate();
    repaint();
  }

  /** Do not call this method, use {@link #setSizePolicy} instead. */
  @Override
  public void setLayout(@Nullable LayoutManager mgr) {
    // Null is accepted because the JPanel constructor passes it; any other manager fails, since
    // card handling depends on CardSlideLayout.
    if (mgr == null || mgr instanceof CardSlideLayout) {
      super.setLayout(mgr);
    }
    else {
      throw new UnexpectedValueException(mgr);
    }
  }

  @NotNull
  private CardSlideLayout getCardLayout() {
    return (CardSlideLayout)getLayout();
  }

  public final int getCardCount() {
    return cards.size();
  }

  @Nullable
  private CardSlideLayout.Card findCardById(@NotNull Object id) {
    if (id == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    int n = cards.size();
    for (int i = 0; i < n; i++) {
      CardSlideLayout.Card c = cards.get(i);
      // Ids match by equals, so distinct but equal id objects find the same card.
      if (c.id.equals(id)) {
        return c;
      }
    }
    return null;
  }

  @Nullable
  private CardSlideLayout.Card findCardByComponent(@NotNull Component component) {
    if (component == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    int n = cards.size();
    for (int i = 0; i < n; i++) {
      CardSlideLayout.Card c = cards.get(i);
      if (c.component.equals(component)) {
        return c;
      }
    }
    return null;
  }

  @Nullable
  public final JComponent getComponentById(@NotNull Object id) {
    if (id == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    CardSlideLayout.Card card = findCardById(id);
    return card != null ? card.component : null;
  }

  private void runNextTransition() {
    // Returns while an animation runs; that animation's completion handler calls back here to pick
    // up the next transition.
    if (pendingAnimations > 0) return;

    Runnable transition = pendingTransitions.poll();
    if (transition != null) {
      // A transition that finishes synchronously, as showOnly does, calls back here, so the queue
      // drains recursively until it is empty or an animated transition starts.
      transition.run();
    }
  }

  /**
   * @return currently shown card ID
   */
  @Nullable
  public final Object getCurrentCardId() {
    CardSlideLayout.Card currentCard = findCurrentCard();
    return currentCard != null ? currentCard.id : null;
  }

  /** The component of the card shown now (getCurrentComponent). */
  @Nullable
  public final Component getComponent() {
    return getCurrentComponent();
  }

  /**
   * @return currently shown card component
   */
  @Nullable
  public final Component getCurrentComponent() {
    CardSlideLayout.Card currentCard = findCurrentCard();
    return currentCard != null ? currentCard.component : null;
  }

  @Nullable
  private CardSlideLayout.Card findCurrentCard() {
    // Returns the last flagged card; show leaves only its target flagged.
    for (int i = cards.size() - 1; i >= 0; i--) {
      CardSlideLayout.Card card = cards.get(i);
      if (visibility.isSet(card.component)) {
        return card;
      }
    }

    return null;
  }

  public void addCard(@NotNull JComponent component) {
    if (component == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    addCardComponent(component, component);
  }

  public void addCardComponent(@NotNull Object card, @NotNull JComponent component) {
    if (card == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (component == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    // Both the id and the component must be new, so each maps to exactly one card.
    Preconditions2.requireNull(findCardById(card), "Cannot add card with the same ID twice; id=" + card);
    Preconditions2.requireNull(findCardByComponent(component), "Cannot add the component with different IDs; id=" + card);

    // With a card already shown, the new one is added hidden and unflagged; otherwise it is added
    // and shown at once, becoming current.
    if (getCurrentComponent() != null) {
      component.setVisible(false);
      visibility.setFlag(component, false);
      // super.add skips the throwing add overloads below; Container.add hands the id as
      // constraints to CardSlideLayout.addLayoutComponent, which creates the Card.
      super.add(component, card);
    }
    else {
      super.add(component, card);
      showInstantly(card);
    }
  }

  /** addCardComponent and showInstantly under the names the license and wizard pages use. */
  public void addPage(@NotNull Object page, @NotNull JComponent component) {
    addCardComponent(page, component);
  }

  public void showPage(@NotNull Object page) {
    showInstantly(page);
  }

  public final Object getCurrentPage() {
    return getCurrentCardId();
  }

  public void removePage(@NotNull Object page) {
    removeCard(page);
  }

  public final JComponent getPage(@NotNull Object page) {
    return getComponentById(page);
  }

  /** Adds the component as a card and shows it (the one page of a panel without tabs). */
  public void setPanel(@NotNull JComponent component) {
    // The component is its own id. If nothing was shown, addCard already shows it and
    // showInstantly returns early; a component added before fails the duplicate check.
    addCard(component);
    showInstantly(component);
  }

  public void setComponent(@NotNull JComponent component) {
    setPanel(component);
  }

  /** addCard under the name PredicateComponentSwitch uses. */
  public void register(@NotNull JComponent component) {
    addCard(component);
  }

  /** showInstantly under the name PredicateComponentSwitch uses. */
  public void show(@NotNull Object card) {
    showInstantly(card);
  }

  /**
   * Switches to a card with specified card id without animation.
   */
  public void showInstantly(@NotNull Object card) {
    if (card == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    show(card, Transition.INSTANTLY);
  }

  /**
   * Switches to a card with specified card id using a specified transition.
   */
  public void show(@NotNull Object card, @NotNull Transition transition) {
    if (card == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (transition == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    CardSlideLayout layout = getCardLayout();
    CardSlideLayout.Card newCard = findCardById(card);
    if (newCard == null) {
      throw new UnexpectedValueException(card);
    }

    CardSlideLayout.Card prevCard = findCurrentCard();
    // Also returns when the target was already chosen by an earlier show whose transition is still
    // queued, since flags change before transitions run.
    if (prevCard == newCard) return;

    // Flags change now, before the transition runs, so getCurrentCardId reports the new id at once
    // and a following show uses this card as prevCard.
    cards.forEach(other -> visibility.setFlag(other.component, other == newCard));
    Runnable toRun;
    if (transition == Transition.INSTANTLY) {
      // prevCard is captured now, so a queued slide animates away from the card that was current
      // when show was called.
      toRun = () -> layout.showOnly(newCard);
    } else if (transition == Transition.SLIDE_TO_LEFT) {
      // getWidth is read when the runnable runs. With width 400 and no insets or padding,
      // SLIDE_TO_LEFT moves the old card from x 0 to -400 while the new one enters from 400 to 0;
      // SLIDE_TO_RIGHT mirrors this.
      toRun = () -> layout.slideTransition(newCard, prevCard, -getWidth());
    } else if (transition == Transition.SLIDE_TO_RIGHT) {
      toRun = () -> layout.slideTransition(newCard, prevCard, getWidth());
    } else {
      throw new UnexpectedValueException(transition);
    }

    pendingTransitions.add(toRun);
    // Runs at once when nothing is animating; otherwise it waits for the running animation to
    // finish.
    runNextTransition();
  }

  public void removeCard(@NotNull Object card) {
    if (card == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    CardSlideLayout.Card cardEntry = findCardById(card);
    if (cardEntry != null) {
      // Container.remove calls removeLayoutComponent, which drops the card; an unknown id is
      // ignored. Removing the current card leaves no remaining card flagged, so getCurrentCardId
      // returns null until show is called.
      super.remove(cardEntry.component);
    }
  }

  /**
   * Runs a shuffle animation on the currently shown card.
   */
  public void playShuffleAnimation() {
    CardSlideLayout.Card currentCard = findCurrentCard();
    if (currentCard == null) return;

    // Counting this animation holds back queued transitions until the completion handler below.
    pendingAnimations++;

    Rectangle origBounds = currentCard.component.getBounds();
    final Rectangle currentBounds = new Rectangle(origBounds);
    // From here the layout places the card at currentBounds, which the animator moves each frame.
    currentCard.savedBounds = currentBounds;

    final SelectionTween<Point> selectionTween = new SelectionTween<>(createShuffleOffsets());

    Animator shuffleAnimator = new Animator(this) {
      @Override
      public void requestRepaint() {
        // setLocation uses the selected point as the card's position, so each frame puts it at y 0
        // and at an x between 0 and maxShiftX.
        currentBounds.setLocation(selectionTween.getSelected());
        PageSwitcher.this.revalidate();
        PageSwitcher.this.repaint();
      }
    };
    // Aims at 20 frames to match the 20 offsets: if getDuration is in milliseconds and the rate is
    // per second, 500 ms gives 40 frames per second.
    shuffleAnimator.setFrameRate(Utils.roundToInt(20000.0 / shuffleAnimator.getDuration()));
    shuffleAnimator
      .addListener(selectionTween)
      .animateTo(true, () -> {
        // Clearing savedBounds returns the card to its computed bounds; setBounds puts it back at
        // once, before the next layout pass.
        currentCard.savedBounds = null;
        currentCard.component.setBounds(origBounds);

        pendingAnimations--;
        runNextTransition();
      });
  }

  @NotNull
  private ArrayList<Point> createShuffleOffsets() {
    int frameCount = 20;

    int maxShiftX = DpiScale.scaleToCellWidth(0.5);
    ArrayList<Point> offsets = new ArrayList<>(frameCount);
    for (int i = 0; i < 20; i++) {
      // Math.random is in [0, 1), so after rounding each x lies from 0 to maxShiftX.
      offsets.add(i, new Point(Utils.roundToInt(Math.random() * maxShiftX), 0));
    }
    return offsets;
  }

  /**
   * This method is obsolete for {@code PageSwitcher}, use {@link #addCard(JComponent)} or {@link #addCardComponent(Object, JComponent)}.
   */
  @Override
  public Component add(@NotNull String name, @NotNull Component comp) {
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (comp == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    // The argument checks run first, so a null argument reports that rather than the unsupported
    // call.
    throw new UnsupportedOperationException("Use addCard() method");
  }

  /**
   * This method is obsolete for {@code PageSwitcher}, use {@link #addCard(JComponent)} or {@link #addCardComponent(Object, JComponent)}.
   */
  @Override
  public void add(@NotNull Component comp, @NotNull Object constraints) {
    if (comp == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (constraints == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    throw new UnsupportedOperationException("Use addCard() method");
  }

  /**
   * This method is obsolete for {@code PageSwitcher}, use {@link #addCard(JComponent)} or {@link #addCardComponent(Object, JComponent)}.
   */
  @Override
  public Component add(Component comp, int index) {
    // Every public add overload fails; cards enter only through addCardComponent, which calls
    // Container.add directly.
    throw new UnsupportedOperationException("Use addCard() method");
  }

  /**
   * This method is obsolete for {@code PageSwitcher}, use {@link #addCard(JComponent)} or {@link #addCardComponent(Object, JComponent)}.
   */
  @Override
  public void add(Component comp, Object constraints, int index) {
    throw new UnsupportedOperationException("Use addCard() method");
  }

  /**
   * This method is obsolete for {@code PageSwitcher}, use {@link #addCard(JComponent)} or {@link #addCardComponent(Object, JComponent)}.
   */
  @Override
  public Component add(Component comp) {
    throw new UnsupportedOperationException("Use addCard() method");
  }

  private final class CardSlideLayout implements LayoutManager2 {
    private final int paddingX;
    private final int paddingY;

    public CardSlideLayout(int paddingX, int paddingY) {
      this.paddingX = paddingX;
      this.paddingY = paddingY;
    }

    /**
     * Makes sure only the specified card is visible.
     */
    public void showOnly(@NotNull Card card) {
      if (card == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      // Raised and lowered around synchronous work like the animated transitions; the final call
      // then runs the next queued transition.
      pendingAnimations++;

      JComponent componentToShow = card.component;

      int n = cards.size();
      for (int i = 0; i < n; i++) {
        JComponent component = cards.get(i).component;
        boolean shouldBeVisible = component == componentToShow;
        if (component.isVisible() != shouldBeVisible) {
          component.setVisible(shouldBeVisible);
        }
      }

      revalidate();
      repaint();

      pendingAnimations--;
      runNextTransition();
    }

    public void slideTransition(@NotNull Card newCard, @Nullable Card prevCard, int width) {
      if (newCard == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      // show never passes equal cards, since it returns early when the target is already current.
      Preconditions2.requireFalse(newCard == prevCard);
      // With no previous card there is nothing to slide out, so the switch is instant.
      if (prevCard == null) {
        showOnly(newCard);
        return;
      }

      pendingAnimations++;

      // A rectangle owned by the animation; each frame writes the previous card's new x into it.
      Rectangle prevBounds = prevCard.getBounds();
      prevCard.savedBounds = prevBounds;
      IntTween xTweenPrev = new IntTween(prevBounds.x, prevBounds.x + width);

      newCard.component.setVisible(true);
      // Cleared so getBounds computes a fresh rectangle from the current size rather than one left
      // by an earlier animation.
      newCard.savedBounds = null;
      Rectangle currentBounds = newCard.getBounds();
      newCard.savedBounds = currentBounds;
      IntTween xTweenNew = new IntTween(currentBounds.x - width, currentBounds.x);
      // Places the new card at the tween's current value before the first frame, so it is not
      // drawn at its final place first.
      currentBounds.x = xTweenNew.getValue();

      Animator animator = new Animator(PageSwitcher.this) {
        @Override
        public void requestRepaint() {
          prevBounds.x = xTweenPrev.getValue();
          currentBounds.x = xTweenNew.getValue();
          PageSwitcher.this.revalidate();
          PageSwitcher.this.repaint();
        }
      };
      // Same 20-frame rate rule as the shuffle animation.
      animator.setFrameRate(Utils.roundToInt(20000.0 / animator.getDuration()));
      animator
        .addListener(xTweenPrev)
        .addListener(xTweenNew)
        .animateTo(true, () -> {
          // Clearing both saved rectangles returns the cards to the computed full-area bounds; the
          // old card is hidden only now, because it had to stay visible to slide out.
          prevCard.savedBounds = null;
          newCard.savedBounds = null;
          prevCard.component.setVisible(false);
          pendingAnimations--;
          runNextTransition();
        });
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
      if (comp instanceof JComponent) {
        // The constraints object given to Container.add becomes the card id.
        Card card = new Card(constraints, (JComponent)comp);
        cards.add(card);
      }
      else {
        // Cards must be JComponents; any other child fails.
        throw new UnexpectedValueException(comp);
      }
    }

    /**
     * For cards, {@link #addLayoutComponent(Component, Object)} is used.
     */
    @Override
    public void addLayoutComponent(@NotNull String name, @NotNull Component comp) {
      if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      if (comp == null) throw new IllegalArgumentException("Parameter 2 must not be null");

      throw new UnsupportedOperationException();
    }

    @Override
    public void removeLayoutComponent(@NotNull Component component) {
      if (component == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      for (int i = cards.size() - 1; i >= 0; i--) {
        if (cards.get(i).component.equals(component)) {
          cards.remove(i);
          return;
        }
      }

      // A component not found in the card list fails instead of being ignored.
      throw new RuntimeException("Cannot remove component: " + component);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
      return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @NotNull
    private Dimension currentCardPreferredSize() {
      Card currentCard = findCurrentCard();
      Dimension size = currentCard != null ? currentCard.component.getPreferredSize() : new Dimension(0, 0);
      Insets insets = getInsets();
      // Current card's preferred size plus insets and twice the padding per axis: 200 by 100 with
      // padding 10, 5 and zero insets gives 220 by 110.
      return new Dimension(insets.left + insets.right + size.width + 2 * paddingX, insets.top + insets.bottom + size.height + 2 * paddingY);
    }

    @NotNull
    private Dimension computePreferredSize(@NotNull Container parent) {
      if (parent == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      int width = 0;
      int height = 0;

      // Every child counts, hidden ones included, so the size does not depend on which card is
      // shown.
      int n = parent.getComponentCount();
      for (int i = 0; i < n; i++) {
        Dimension size = parent.getComponent(i).getPreferredSize();
        width = Math.max(width, size.width);
        height = Math.max(height, size.height);
      }

      Insets insets = parent.getInsets();
      return new Dimension(
        insets.left + insets.right + width + 2 * paddingX,
        insets.top + insets.bottom + height + 2 * paddingY
      );
    }

    @Override
    public Dimension preferredLayoutSize(@NotNull Container parent) {
      if (parent == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      // CURRENT_CARD returns the current card's size plus insets and padding (only those when
      // there is no current card).
      return getSizePolicy() == SizePolicy.CURRENT_CARD ? currentCardPreferredSize() : computePreferredSize(parent);
    }

    @NotNull
    private Dimension currentCardMinimumSize() {
      Card currentCard = findCurrentCard();
      // The current card's minimum size as is, without insets or padding, or 0 by 0 with no
      // current card.
      return currentCard != null ? currentCard.component.getMinimumSize() : new Dimension(0, 0);
    }

    @NotNull
    private Dimension computeMinimumSize(@NotNull Container parent) {
      if (parent == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      int width = 0;
      int height = 0;

      int n = parent.getComponentCount();
      for (int i = 0; i < n; i++) {
        Dimension size = parent.getComponent(i).getMinimumSize();
        width = Math.max(width, size.width);
        height = Math.max(height, size.height);
      }

      Insets insets = parent.getInsets();
      return new Dimension(
        insets.left + insets.right + width + 2 * paddingX,
        insets.top + insets.bottom + height + 2 * paddingY
      );
    }

    @Override
    public Dimension minimumLayoutSize(@NotNull Container parent) {
      if (parent == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      return getSizePolicy() == SizePolicy.CURRENT_CARD ? currentCardMinimumSize() : computeMinimumSize(parent);
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
      return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
      return 0.5f;
    }

    /**
     * Nothing is cached, so there is nothing to clear.
     */
    @Override
    public void invalidateLayout(Container target) {
    }

    @Override
    public void layoutContainer(@NotNull Container parent) {
      if (parent == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      int n = cards.size();
      for (int i = 0; i < n; i++) {
        Card entry = cards.get(i);
        Component component = entry.component;
        // Hidden cards keep their last bounds; during a slide both cards are visible and each is
        // placed at its animated rectangle.
        if (component.isVisible()) {
          component.setBounds(entry.getBounds());
        }
        else {
          Utils.noOp();
        }
      }
    }

    private final class Card {
      @NotNull private final Object id;
      @NotNull private final JComponent component;
      /**
       * Set only while an animation owns the card's position; getBounds returns it in place of the
       * computed rectangle, and the animators change its x or location each frame.
       */
      @Nullable public Rectangle savedBounds;

      private Card(@NotNull Object id, @NotNull JComponent component) {
        if (id == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (component == null) throw new IllegalArgumentException("Parameter 2 must not be null");

        this.id = id;
        this.component = component;
      }

      @NotNull
      public Rectangle getBounds() {
        if (savedBounds != null) {
          return savedBounds;
        }

        // Full area minus insets and padding: for 400 by 300 with zero insets and padding 10, 5
        // this is (10, 5, 380, 290).
        Insets insets = PageSwitcher.this.getInsets();
        return new Rectangle(
          paddingX + insets.left,
          paddingY + insets.top,
          PageSwitcher.this.getWidth() - (insets.left + insets.right + 2 * paddingX),
          PageSwitcher.this.getHeight() - (insets.top + insets.bottom + 2 * paddingY)
        );
      }
    }
  }

  /**
   * How cards change its positions
   */
  public enum Transition {
    /** Immediately switches to the target card */
    INSTANTLY,
    /** Displays pseudo-animation of sliding cards to the left */
    SLIDE_TO_LEFT,
    /** Displays pseudo-animation of sliding cards to the right */
    SLIDE_TO_RIGHT
  }

  /** The size policy under the name the about page passes it (Wizard.showMessage). */
  public static final class Target {
    @NotNull public static final SizePolicy CURRENT_CARD = SizePolicy.CURRENT_CARD;
  }

  /**
   * Layout size policy: defines how {@link CardSlideLayout} of {@link PageSwitcher} governs minimum/preferred/maximum sizes.
   */
  public enum SizePolicy {
    /**
     * Minimum/preferred size is equal to size of the current card.
     */
    CURRENT_CARD,

    /**
     * Minimum/preferred size is equal to maximum of minimum/preferred size of all cards.
     */
    MAXIMUM,
  }
}
