/*
 * Holds one notification's settings and content for MessageSink and NotificationRenderer. These
 * are a level that picks the background, a timeout, an icon placement, a title, free-form
 * attributes used to find the notification later, and the component shown as its body. setMessage
 * replaces that body with an HTML text pane whose link events go to the registered link listeners.
 * fireDismiss runs the dismiss listeners, which MessageSink uses to take the card down.
 */
package com.alvero.ak.notification;

import com.alvero.ui.HtmlPaneBuilder;
import com.alvero.util2.Checks;
import com.alvero.support.StringUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Notification {

    @NotNull
    private final Level level;
    /**
     * Milliseconds; a value of 0 or less means MessageSink never hides the card by itself.
     */
    private int timeout = -1;
    @NotNull
    private final HashMap<Object, Object> attributes = new HashMap<>();
    /**
     * RIGHT by default, so a close button is drawn unless a caller picks NONE.
     */
    @NotNull
    private IconPlacement iconPlacement = IconPlacement.RIGHT;
    @NotNull
    private String title = "";
    /**
     * NotificationRenderer reads this only in the untitled layout, where true adds the info marker
     * column.
     */
    private boolean dismissable;
    @NotNull
    private final ArrayList<Runnable> dismissListeners = new ArrayList<>(2);
    @NotNull
    private final ArrayList<HyperlinkListener> linkListeners = new ArrayList<>(2);
    /**
     * Starts as an empty transparent BorderLayout panel; setMessage fills its center, and setPanel
     * swaps it for another component.
     */
    @NotNull
    private JComponent panel = new JPanel(new BorderLayout());

    public Notification(
            @NotNull Level level
    ) {
        this.level = level;

        panel.setOpaque(false);
    }

    @NotNull
    public Level getLevel() {
        return level;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @NotNull
    public IconPlacement getIconPlacement() {
        return iconPlacement;
    }

    public void setIconPlacement(@NotNull IconPlacement iconPlacement) {
        this.iconPlacement = iconPlacement;
    }

    @Nullable
    public Object getAttribute(@NotNull Object key) {
        return attributes.get(key);
    }

    public void setAttribute(@NotNull Object key, @Nullable Object value) {
        attributes.put(key, value);
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    public void setTitle(@NotNull String title) {
        this.title = title;
    }

    public boolean isDismissable() {
        return dismissable;
    }

    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    public void addDismissListener(@NotNull Runnable l) {
        dismissListeners.add(l);
    }

    public void removeDismissListener(@NotNull Runnable l) {
        dismissListeners.remove(l);
    }

    /**
     * The close button's action in NotificationRenderer calls this.
     */
    public void fireDismiss() {
        dismissListeners.forEach(Runnable::run);
    }

    public void addLinkListener(@NotNull HyperlinkListener linkListener) {
        linkListeners.add(linkListener);
    }

    public void removeLinkListener(@NotNull HyperlinkListener linkListener) {
        linkListeners.remove(linkListener);
    }

    @NotNull
    public JComponent getPanel() {
        return panel;
    }

    public void setPanel(@NotNull JComponent panel) {
        this.panel = panel;
    }

    public void setMessage(@NotNull String text) {
        JTextPane textPane = HtmlPaneBuilder.create()
                .setText(
                        toHtml(text)
                )
                .createPane();

        textPane.addHyperlinkListener(
                // JTextPane doesn't have `addLinkListener`
                event -> linkListeners.forEach(
                        f -> f.hyperlinkUpdate(event)
                )
        );

        // Clearing first makes a second setMessage replace the text instead of stacking a second
        // pane in the same slot.
        panel.removeAll();
        panel.add(textPane, BorderLayout.CENTER);
    }

    @NotNull
    private static String toHtml(@NotNull String text) {
        // Drops carriage returns, removes the newline after closing list tags so they gain no
        // extra break, and turns the remaining newlines into <br>; e.g. "a\nb" becomes
        // <html>a<br>b</html>.
        String t = StringUtils.replaceAll(
                text,
                "\r", "",
                "</li>\n", "</li>",
                "</ul>\n", "</ul>",
                "\n", "<br>"
        );

        // Text that already starts with an html tag is returned as given, without newline
        // conversion.
        if (text.startsWith("<html>")) {
            if (!text.endsWith("</html>")) {
                Checks.fail();
            }

            return text;
        }

        return "<html>" + t + "</html>";
    }

}
