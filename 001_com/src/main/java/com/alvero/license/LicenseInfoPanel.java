/*
 * Builds a one-column Swing panel of label and value rows describing a license, the build and
 * runtime, and the product website. Callers add rows (showLicense adds the full set) and then call
 * build, which installs the grid collected so far into a new GridBagLayout panel. iconGap, set by
 * addIconRow, indents every later label, value and link so their text lines up with text shown
 * beside an icon.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.DateUtils;
import com.alvero.support.Saver;
import com.alvero.support.SiteLinks;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.ui.ActionButton;
import com.alvero.ui.ActionManager;
import com.alvero.ui.DefaultFonts;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TextStyle;
import com.alvero.ae.ai.button.ThemeColors;

import java.awt.GridBagLayout;
import java.time.Duration;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * @see LicenseInfo
 */
public final class LicenseInfoPanel {
    @NotNull
    private final GridBuilder layout = new GridBuilder(1);
    /**
     * Zero until addIconRow runs; after that it equals the icon width plus a scaled gap.
     */
    private int iconGap;

    /**
     * @return mounted panel.
     */
    public JComponent build() {
        JPanel result = new JPanel(new GridBagLayout());
        layout.install(result);
        return result;
    }

    public JLabel addLabel(@NotNull String text) {
        // The first row gets no top spacing; later rows get a small scaled one.
        int top = layout.getRowCount() > 0 ? DpiScale.scale(1.0) : 0;
        JLabel label = new JLabel(text);
        label.setFont(DefaultFonts.getLabelFont());
        label.setForeground(TextStyle.SECONDARY.getColor());
        layout.add(label).top(top).left(iconGap);
        return label;
    }

    /**
     * Adds row with customizable key and value
     *
     * @return saver for key and value labels.
     */
    @NotNull
    public Saver<JLabel, JLabel> addRow(@NotNull String key, @NotNull String value) {
        // The key is styled by addLabel in the secondary text colour; the value label keeps the
        // default style and gets the same indent.
        JLabel keyLabel = addLabel(key);
        JLabel valueLabel = new JLabel(value);
        layout.add(valueLabel).left(iconGap);
        return new Saver<>(keyLabel, valueLabel);
    }

    /**
     * Adds a row with icon and text.
     */
    public void addIconRow(@NotNull Icon icon, @NotNull String text) {
        JLabel label = SwingUtils2.createSmallLabel(text);
        label.setIconTextGap(DpiScale.scale(1.0));
        label.setIcon(icon);
        layout.add(label);
        // Only labels added after this call are indented; earlier rows keep the indent they
        // already had.
        iconGap = icon.getIconWidth() + DpiScale.scale(1.0);
    }

    public void showLicense(@NotNull LicenseInfo licenseInfo) {
        addRow("Licensed to", licenseInfo.edition);
        // Multi-version licenses omit the seat or floating row.
        if (!licenseInfo.isMultiVersion()) {
            addRow("License type", licenseInfo.isFloating() ? "Floating" : "Seat");
        }
        var expirationTime = licenseInfo.expiry;
        var formatter = DateUtils.LONG_DATE_FORMAT;
        // Temporary licenses show their raw expiry, which must be set. Other licenses show the
        // effective expiry with the days left, truncated; for example, 30 days and 5 hours left
        // becomes 30 days.
        if (licenseInfo.isTemporary()) {
            addRow("Evaluation expires on", formatter.format(Preconditions2.requireNonNull(expirationTime)));
        } else {
            var expired = licenseInfo.getEffectiveExpiry();
            var expiredDate = formatter.format(expired);
            // Perpetual licenses report support expiry and others report subscription expiry.
            // After expiry the key always reads "Support expired on", and both labels turn the
            // error colour.
            var kind = licenseInfo.getLicenseType().isPerpetual() ? "Support" : "Subscription";
            var now = DateUtils.now();
            if (now.isBefore(expired)) {
                var daysLeft = Duration.between(now, expired).toDays();
                addRow(kind + " expires on", expiredDate + ". " + Strings.pluralize(daysLeft, "day") + " left.");
            } else {
                var row = addRow("Support expired on", expiredDate);
                row.getFirst().setForeground(ThemeColors.ERROR_FOREGROUND);
                row.getSecond().setForeground(ThemeColors.ERROR_FOREGROUND);
            }
        }
        addBuildInfo();
        addWebsiteLink();
    }

    public void addBuildInfo() {
        addRow("Built on", DateUtils.LONG_DATE_FORMAT.formatMillis(1783213474984L));
        addRow("OS", SystemProperties.OS.getValue());
        // A missing runtime version leaves a trailing space rather than failing.
        addRow("Runtime", SystemProperties.RUNTIME_NAME.getValue() + " " + SystemProperties.RUNTIME_VERSION.getValueOr(""));
    }

    public void addWebsiteLink() {
        var url = SiteLinks.toSiteUrl("/java/profiler/");
        addLabel("Product website");
        var link = new ActionButton(url);
        link.onAction(e -> ActionManager.openUrl(url));
        layout.add(link).left(iconGap);
    }
}
