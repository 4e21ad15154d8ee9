/*
 * Holds a set of JComponent cards keyed by ID and shows one at a time through its own inner layout
 * manager, switching instantly or by sliding, and can shake the current card. A showCard request
 * updates the VisibilityTracker and the listeners right away, then queues a Runnable that changes
 * real component visibility or runs an animation. busyCount counts running transitions and shakes,
 * and runPendingTransition only takes the next queued Runnable when it is zero. Each transition
 * lowers busyCount and calls runPendingTransition when done, so queued work runs strictly one
 * after another. The layout manager keeps the cards list in step with Swing's add and remove, and
 * places each visible card at its savedBounds during animations or in the inset area otherwise.
 */
package com.alvero.ui;

import com.alvero.util.Beeper;
import com.alvero.util.NegativeValueException;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.animation.core.Animation;
import com.alvero.ui.animation.core.IntInterpolator;
import com.alvero.ui.animation.core.PointSequence;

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
 * A JPanel that can show one child component at a time, similar to {@link java.awt.CardLayout},
 * but also support various animations, such as component sliding to left or right.
 *
 * Features tracking of current card and queued animation in case additional transitions are requested
 * while one card-to-card transition is not complete.
 *
 * Please note CardLayout-like addCard(id, component) method. There is also addCard(component)
 * method when ID is not required.
 *
 * You can use {@link #setSizeMode} method to adjust size of the panel depending on currently
 * visible card or on the largest card.
 */
public class CardPanel extends JPanel {
    public enum SizeMode {
        CURRENT_CARD,
        MAXIMUM,
    }

    public enum Transition {
        INSTANTLY,
        SLIDE_TO_LEFT,
        SLIDE_TO_RIGHT,
    }

    /**
     * Holds the card chosen by the latest showCard request, apart from real component visibility;
     * it can run ahead of the screen while transitions wait, and findCurrentCard reads it.
     */
    @NotNull private final VisibilityTracker visibility = new VisibilityTracker();
    /**
     * Count of transitions or shakes now running; while it is above zero, runPendingTransition
     * leaves queued work alone.
     */
    private int busyCount;
    @NotNull private final Queue<Runnable> pendingTransitions = new LinkedList<>();
    /**
     * Cards in insertion order, shared with the inner layout manager, which adds and removes
     * entries as Swing adds and removes child components.
     */
    @NotNull private final ArrayList<CardLayoutManager.Card> cards = new ArrayList<>();
    @NotNull private SizeMode sizeMode = SizeMode.MAXIMUM;
    @NotNull private final ArrayList<Listener> listeners = new ArrayList<>();

    /** Told of each card that showCard switches to. */
    public interface Listener {
        void cardShown(@NotNull Object id);
    }

    public CardPanel() {
        this(0, 0);
    }

    /**
     * The layout manager is an inner class and needs this instance, so it is installed after the
     * JPanel constructor, via super.setLayout to skip the type check below.
     */
    public CardPanel(int marginX, int marginY) {
        super(null);
        super.setLayout(new CardLayoutManager(marginX, marginY));
    }

    @NotNull
    public final SizeMode getSizeMode() {
        return sizeMode;
    }

    /**
     * Preferred and minimum sizes depend on the mode, so a change forces a new layout and repaint;
     * setting the same mode does nothing.
     */
    public final void setSizeMode(@NotNull SizeMode sizeMode) {
        if (this.sizeMode == sizeMode) return;

        this.sizeMode = sizeMode;
        revalidate();
        repaint();
    }

    @Override
    public void setLayout(@Nullable LayoutManager mgr) {
        // Null must pass because the JPanel(LayoutManager) constructor reached through super(null)
        // calls this method; any manager other than CardLayoutManager raises
        // NegativeValueException.
        if (!(mgr == null || mgr instanceof CardLayoutManager))
            throw new NegativeValueException(mgr);

        super.setLayout(mgr);
    }

    @NotNull
    private CardLayoutManager getCardLayout() {
        return (CardLayoutManager) getLayout();
    }

    public final int getCardCount() {
        return cards.size();
    }

    @Nullable
    private CardLayoutManager.Card findCardById(@NotNull Object id) {
        int n = cards.size();
        for (int i = 0; i < n; i++) {
            CardLayoutManager.Card card = cards.get(i);
            if (card.id.equals(id)) return card;
        }
        return null;
    }

    @Nullable
    private CardLayoutManager.Card findCardByComponent(@NotNull Component component) {
        int n = cards.size();
        for (int i = 0; i < n; i++) {
            CardLayoutManager.Card card = cards.get(i);
            if (card.component.equals(component)) return card;
        }
        return null;
    }

    @Nullable
    public final JComponent getComponentById(@NotNull Object id) {
        CardLayoutManager.Card card = findCardById(id);
        return card == null ? null : card.component;
    }

    /**
     * Runs at most one queued step; each step calls this again when it finishes, so the queue
     * drains one item at a time, and for instant switches this recurses through showCardNow until
     * the queue is empty.
     */
    private void runPendingTransition() {
        if (busyCount > 0) return;

        Runnable runnable = pendingTransitions.poll();
        if (runnable != null) {
            runnable.run();
        }
    }

    @Nullable
    public final Object getCurrentId() {
        CardLayoutManager.Card card = findCurrentCard();
        return (card == null) ? null : card.id;
    }

    @Nullable
    public final Component getCurrentComponent() {
        CardLayoutManager.Card card = findCurrentCard();
        return (card == null) ? null : card.component;
    }

    @Nullable
    private CardLayoutManager.Card findCurrentCard() {
        // Scans from the newest card back and returns the first the tracker reports visible, or
        // null; this is the target of the latest request, not necessarily what is on screen.
        for (int i = cards.size()-1; i >= 0; i--) {
            CardLayoutManager.Card card = cards.get(i);
            if (visibility.isVisible(card.component)) return card;
        }
        return null;
    }

    public void addCard(@NotNull JComponent component) {
        addCard(component, component);
    }

    public void addCard(@NotNull Object id, @NotNull JComponent component) {
        // An ID or a component may appear only once, both checked with Checks.assertNull. Adding
        // "a" and then "b" leaves "a" shown and "b" hidden, while the very first card becomes
        // current at once.
        Checks.assertNull(findCardById(id),
            "Cannot add card with the same ID twice; id=" + id);
        Checks.assertNull(findCardByComponent(component),
            "Cannot add the component with different IDs; id=" + id);

        // Another card is already shown...
        if (getCurrentComponent() != null) {
            // Add component hidden, without any transition
            component.setVisible(false);
            // The tracker is marked hidden too, so findCurrentCard keeps returning the card that
            // was already current.
            visibility.setVisible(component, false);
            super.add(component, id);
        }
        else {
            // This is the first card, we have no choice but to show it without any transition
            super.add(component, id);
            // The card must be added first, since showCardInstantly looks it up in cards, which
            // the layout manager fills during super.add.
            showCardInstantly(id);
        }
    }

    public final void addListener(@NotNull Listener listener) {
        listeners.add(listener);
    }

    public final void refresh() {
        revalidate();
        repaint();
    }

    /** The card's component, or null if no card has that ID. */
    @Nullable
    public final JComponent findCard(@NotNull Object id) {
        return getComponentById(id);
    }

    /**
     * Both this and show switch without animation.
     */
    public void showCard(@NotNull Object id) {
        showCardInstantly(id);
    }

    public void show(@NotNull Object id) {
        showCardInstantly(id);
    }

    public void showCardInstantly(@NotNull Object id) {
        showCard(id, Transition.INSTANTLY);
    }

    public void showCard(@NotNull Object id, @NotNull Transition transition) {
        CardLayoutManager layout = getCardLayout();
        CardLayoutManager.Card card = findCardById(id);
        // Unknown IDs raise NegativeValueException; asking for the card that is already the target
        // per the tracker returns without queueing anything.
        if (card == null) throw new NegativeValueException(id);

        CardLayoutManager.Card currentCard = findCurrentCard();
        if (currentCard == card) return; // This is a no-op

        // The tracker and listeners change before the visual switch runs, and the queued step
        // keeps currentCard as captured here, so after A to B then B to C the second slide starts
        // from B. Listeners are iterated over a copy so a callback may add listeners.
        cards.forEach(it -> visibility.setVisible(it.component, it == card));
        for (Listener listener : new ArrayList<>(listeners)) listener.cardShown(id);

        Runnable r;
        if (transition == Transition.INSTANTLY) {
            r = () -> layout.showCardNow(card);
        }
        else if (transition == Transition.SLIDE_TO_LEFT) {
            // getWidth is read when the step runs, not when queued. With a width of 300 and cards
            // at x = 0, the old card moves from 0 to -300 and the new one from 300 to 0;
            // SLIDE_TO_RIGHT mirrors this.
            r = () -> layout.slideCard(card, currentCard, -getWidth());
        }
        else if (transition == Transition.SLIDE_TO_RIGHT) {
            r = () -> layout.slideCard(card, currentCard, getWidth());
        }
        else throw new NegativeValueException(transition);

        // Always queued, even when idle; the next call runs it at once if busyCount is zero.
        pendingTransitions.add(r);
        runPendingTransition();
    }

    /**
     * @noinspection WeakerAccess
     */
    public void removeCard(@NotNull Object id) {
        CardLayoutManager.Card card = findCardById(id);
        // Unknown IDs are ignored; Container.remove calls removeLayoutComponent, which drops the
        // entry from cards.
        if (card != null) super.remove(card.component);
    }

    /**
     * Shakes current card.
     */
    public void shakeCurrentCard() {
        CardLayoutManager.Card card = findCurrentCard();
        if (card == null) return;   // Current card not found
        // Counts as a transition, so any switch requested during the shake waits in the queue
        // until it ends.
        busyCount++;

        Rectangle originalBounds = card.component.getBounds();
        Rectangle currentBounds = new Rectangle(originalBounds);
        // While savedBounds points at this rectangle, layoutContainer places the card wherever the
        // animation moves it.
        card.savedBounds = currentBounds;

        PointSequence<Point> shakeOffsets = new PointSequence<>(createShakeOffsets());

        Animation animation = new Animation(this) {
            @Override
            public void onUpdate() {
                // The location is set to the current point itself, not added to the original
                // position.
                currentBounds.setLocation(shakeOffsets.getValue());
                CardPanel.this.revalidate();
                CardPanel.this.repaint();
            }
        };

        // Step count is 20000.0 divided by the animation's rate, passed through Beeper.round; a
        // rate of 40 gives 500 steps.
        animation.setSteps(Beeper.round(20000.0 / animation.getRate()));
        animation.add(shakeOffsets).start(true, () -> {
            // The closing callback restores the original bounds and clears savedBounds so layout
            // falls back to the inset rectangle, then lets the next queued step run.
            card.savedBounds = null;
            card.component.setBounds(originalBounds);
            busyCount--;
            runPendingTransition();
        });
    }

    @NotNull
    private ArrayList<Point> createShakeOffsets() {
        double shakeDistance = 0.5;
        int n = 20;
        int offset = Scale.scale(shakeDistance);

        ArrayList<Point> points = new ArrayList<>(n);
        // Twenty points with y = 0 and x = Beeper.round of the scaled distance times a random
        // fraction in [0, 1).
        for (int i = 0; i < n; i++) points.add(i, new Point(Beeper.round(offset * Math.random()), 0));
        return points;
    }

    /**
     * Every add overload inherited from Container is blocked so cards enter only through addCard,
     * whose super.add reaches addLayoutComponent with the ID as constraint.
     */
    @Override
    public Component add(@NotNull String name, @NotNull Component comp) {
        throw new UnsupportedOperationException("Use addCard() method");
    }

    @Override
    public void add(@NotNull Component component, @NotNull Object id) {
        throw new UnsupportedOperationException("Use addCard() method");
    }

    @Override
    public Component add(Component comp, int index) {
        throw new UnsupportedOperationException("Use addCard() method");
    }

    @Override
    public void add(Component comp, Object constraints, int index) {
        throw new UnsupportedOperationException("Use addCard() method");
    }

    @Override
    public Component add(Component comp) {
        throw new UnsupportedOperationException("Use addCard() method");
    }

    private final class CardLayoutManager implements LayoutManager2 {
        /**
         * Margins kept on each side of every card, inside the insets.
         */
        private final int mx, my;

        public CardLayoutManager(int marginX, int marginY) {
            this.mx = marginX;
            this.my = marginY;
        }

        /**
         * Pairs an ID with its component; savedBounds, when set, overrides the computed bounds so
         * animations can move the card.
         */
        private final class Card {
            /**
             * @noinspection WeakerAccess
             */
            @NotNull private final Object id;
            @NotNull private final JComponent component;
            @Nullable public Rectangle savedBounds;

            private Card(@NotNull Object cardId, @NotNull JComponent component) {
                this.id = cardId;
                this.component = component;
            }

            @NotNull
            public Rectangle getBounds() {
                if (savedBounds != null) return savedBounds;

                // Without savedBounds the card fills the panel minus insets and margins: width
                // 300, height 200, insets of 5, mx 10 and my 4 give (15, 9, 270, 182).
                Insets insets = getInsets();
                int bx = mx + insets.left;
                int by = my + insets.top;
                int bw = getWidth() - (insets.left + insets.right + 2 * mx);
                int bh = getHeight() - (insets.top + insets.bottom + 2 * my);
                return new Rectangle(bx, by, bw, bh);
            }
        }

        public void showCardNow(@NotNull Card card) {
            // Makes only the given card's component really visible, touching just those whose
            // state differs, with busyCount raised around the switch like an animation, then lets
            // the next queued step run.
            busyCount++;
            final JComponent selected = card.component;
            int n = cards.size();

            for (int i = 0; i < n; i++) {
                final JComponent component = cards.get(i).component;
                boolean isVisible = (component == selected);
                if (component.isVisible() != isVisible)
                    component.setVisible(isVisible);
            }

            revalidate();
            repaint();
            busyCount--;
            runPendingTransition();
        }

        public void slideCard(
            @NotNull Card card,
            @Nullable Card previousCard,
            int direction
        ) {
            // direction is a signed pixel distance: the old card moves by it and the new card
            // arrives from the opposite side. The cards must differ; with no previous card the
            // switch is instant.
            Checks.assertFalse(card == previousCard);

            if (previousCard == null) {
                // Nothing to slide from, just show the card
                showCardNow(card);
                return;
            }
            busyCount++;

            // Slide out the previous card
            Rectangle previousBounds = previousCard.getBounds();
            // Freezing the old card's rectangle lets the animation move it while layoutContainer
            // keeps using it.
            previousCard.savedBounds = previousBounds;
            IntInterpolator slideOut =
                new IntInterpolator(previousBounds.x, previousBounds.x + direction);

            // Slide in the card before hiding the previous one
            card.component.setVisible(true);
            // Cleared first so getBounds computes the rectangle from the current size and insets
            // instead of returning an older saved one.
            card.savedBounds = null;
            Rectangle cardBounds = card.getBounds();
            card.savedBounds = cardBounds;
            IntInterpolator slideIn = new IntInterpolator(cardBounds.x - direction, cardBounds.x);
            // Placed at the slide-in interpolator's current value before the first frame instead
            // of at its final x.
            cardBounds.x = slideIn.getValue();

            Animation animation = new Animation(CardPanel.this) {
                @Override
                public void onUpdate() {
                    previousBounds.x = slideOut.getValue();
                    cardBounds.x = slideIn.getValue();
                    CardPanel.this.revalidate();
                    CardPanel.this.repaint();
                }
            };

            animation.setSteps(Beeper.round(20000.0 / animation.getRate()));
            // Both cards stay visible while moving; only at the end is the old one hidden and both
            // savedBounds cleared, after which busyCount drops and the queue continues.
            animation.add(slideOut).add(slideIn).start(true, () -> {
                previousCard.savedBounds = null;
                card.savedBounds = null;
                previousCard.component.setVisible(false);
                busyCount--;
                runPendingTransition();
            });
        }

        @Override
        public void addLayoutComponent(Component component, Object constraints) {
            if (component instanceof JComponent) {
                // constraints is the card ID given to super.add by addCard; anything but a
                // JComponent raises NegativeValueException.
                Card card = new Card(constraints, (JComponent) component);
                cards.add(card);
            }
            else throw new NegativeValueException(component);
        }

        @Override
        public void addLayoutComponent(@NotNull String name, @NotNull Component component) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void removeLayoutComponent(@NotNull Component component) {
            // Drops the newest matching entry; a component with no card raises RuntimeException.
            for (int i = cards.size()-1; i >= 0; i--) {
                if (cards.get(i).component.equals(component)) {
                    cards.remove(i);
                    return;
                }
            }
            throw new RuntimeException("Cannot remove component: " + component);
        }

        @Override
        public Dimension maximumLayoutSize(Container target) {
            return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
        }

        @NotNull
        private Dimension getCurrentPreferredSize() {
            Card currentCard = findCurrentCard();
            // In CURRENT_CARD mode the child's size plus insets and margins is returned.
            // With no current card only insets and margins count.
            Dimension cs = (currentCard != null)
                ? currentCard.component.getPreferredSize()
                : new Dimension(0, 0);

            Insets insets = getInsets();
            return new Dimension(
                insets.left + insets.right + cs.width + 2 * mx,
                insets.top + insets.bottom + cs.height + 2 * my);
        }

        @NotNull
        private Dimension computePreferredSize(@NotNull Container parent) {
            // Takes the largest preferred width and height over all children, hidden ones
            // included, then adds insets and margins: children 100x50 and 80x70 with zero insets,
            // mx 10 and my 5 give 120x80.
            int mw = 0, mh = 0;
            int n = parent.getComponentCount();
            for (int i = 0; i < n; i++) {
                Component c = parent.getComponent(i);
                Dimension cs = c.getPreferredSize();
                mw = Math.max(mw, cs.width);
                mh = Math.max(mh, cs.height);
            }

            Insets insets = parent.getInsets();
            int ww = insets.left + insets.right + mw + 2 * mx;
            int wh = insets.top + insets.bottom + mh + 2 * my;
            return new Dimension(ww, wh);
        }

        @Override
        public Dimension preferredLayoutSize(@NotNull Container parent) {
            return (getSizeMode() == SizeMode.CURRENT_CARD)
                ? getCurrentPreferredSize()
                : computePreferredSize(parent);
        }

        @NotNull
        private Dimension getCurrentMinimumSize() {
            // Returns the current child's own minimum size with no insets or margins added, or 0x0
            // when no card is current.
            Card currentCard = findCurrentCard();
            if (currentCard != null)
                return currentCard.component.getMinimumSize();

            return new Dimension(0, 0);
        }

        @NotNull
        private Dimension computeMinimumSize(@NotNull Container parent) {
            int mw = 0, mh = 0;
            int n = parent.getComponentCount();
            for (int i = 0; i < n; i++) {
                Component c = parent.getComponent(i);
                Dimension cs = c.getMinimumSize();
                mw = Math.max(mw, cs.width);
                mh = Math.max(mh, cs.height);
            }

            Insets insets = parent.getInsets();
            int ww = insets.left + insets.right + mw + 2 * mx;
            int wh = insets.top + insets.bottom + mh + 2 * my;
            return new Dimension(ww, wh);
        }

        @Override
        public Dimension minimumLayoutSize(@NotNull Container parent) {
            return (getSizeMode() == SizeMode.CURRENT_CARD)
                ? getCurrentMinimumSize()
                : computeMinimumSize(parent);
        }

        @Override
        public float getLayoutAlignmentX(Container target) {
            return 0.5f;
        }

        @Override
        public float getLayoutAlignmentY(Container target) {
            return 0.5f;
        }

        @Override
        public void layoutContainer(@NotNull Container parent) {
            // Only visible components get bounds, from savedBounds during animations; hidden ones
            // are left where they are.
            int n = cards.size();
            for (int i = 0; i < n; i++) {
                Card card = cards.get(i);
                Component component = card.component;
                if (component.isVisible())
                    component.setBounds(card.getBounds());
                else Beeper.ignore();
            }
        }

        /**
         * The manager keeps no cached sizes, so there is nothing to clear.
         */
        @Override
        public void invalidateLayout(Container target) {
        }
    }
}
