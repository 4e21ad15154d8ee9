/*
 * Builds the JFR recording form: a description, a max-size field in MiB or GiB, and a choice among
 * the supplied JfrConfig entries. buildRecordingOptions creates a fresh JfrRecordingOptions on
 * every call from the selected config's name and the size field, so the panel keeps no built
 * options of its own.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.JfrConfig;
import com.alvero.protocol.generated.JfrRecordingOptions;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.RowPanel;
import com.alvero.ui.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.util.List;

import javax.swing.JPanel;

/**
 * Panel to configure {@link JfrRecordingOptions}
 */
final class JfrOptionsPanel extends JPanel {

    public JfrOptionsPanel(@NotNull List<? extends JfrConfig> configs) {
        super(new BorderLayout());

        GridBuilder mainContent = new GridBuilder();

        RowPanel descPanel =
                new RowPanel()
                        .addTextLines(
                                "JDK Flight Recorder (JFR) is a powerful monitoring tool built into the HotSpot JVM\n"
                                        + "that with minimal overhead continuously records detailed runtime events to a file.\n");
        // Taken from the description panel so that config labels are measured in that same font
        // when truncated below.
        FontMetrics metrics = descPanel.getFontMetrics(descPanel.getFont());
        mainContent.add(descPanel);
        mainContent.add(SwingUtils2.createMediumLabel("Options")).topInset(DpiScale.scale(2.0));

        maxSizeField =
                new UnitSelector(
                        "Max recording size",
                        UnitSelector.MemoryUnit.MEBIBYTE,
                        UnitSelector.MemoryUnit.GIBIBYTE);
        maxSizeField.setUnit(UnitSelector.MemoryUnit.MEBIBYTE);
        maxSizeField.setHint("Leave empty for a default or 0 for unlimited.");
        mainContent.add(maxSizeField).topInset(DpiScale.scale(1.0));

        // Given the description's preferred width so the option list matches the text above it.
        configurationField = new OptionGroup<>("Configuration", descPanel.getPreferredSize().width);
        mainContent.add(configurationField).topInset(DpiScale.scale(1.0));

        // Sorted by label ignoring case, so for example "default" is listed before "Profile",
        // whereas plain compareTo would put the uppercase label first.
        configs.stream()
                .sorted((a, b) -> a.getLabel().compareToIgnoreCase(b.getLabel()))
                .forEach(
                        config -> {
                            // Long labels are cut at the end to fit a width of 25 scaled units;
                            // the full description is still passed with each option.
                            String title =
                                    SwingUtils2.truncateEnd(
                                            config.getLabel(), DpiScale.scale(25.0), metrics);
                            configurationField.addOption(
                                    config, title, config.getDescription());
                        });

        add(mainContent.build());
    }

    @Guarded
    @NotNull
    public JfrRecordingOptions buildRecordingOptions() {
        JfrRecordingOptions.Builder optionsBuilder = JfrRecordingOptions.newBuilder();

        // The config is sent to the agent by name, not by its label shown in the list.
        optionsBuilder.setConfigName(configurationField.getSelected().getName());
        maxSizeField.addBytesListener(optionsBuilder::setMaxSize);

        return optionsBuilder.build();
    }

    @NotNull private final UnitSelector maxSizeField;

    @NotNull private final OptionGroup<JfrConfig> configurationField;
}
