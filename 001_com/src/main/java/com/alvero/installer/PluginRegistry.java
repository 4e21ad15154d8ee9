/*
 * Builds the fixed list of plugins once and indexes them by IDE type. The constructor then
 * requires ids, short names, full names and types to be unique, ids to have no spaces, and each
 * full name to start with its short name. Any breach throws from the constructor, so a bad list
 * stops the registry from being created.
 */
package com.alvero.installer;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;

import java.util.HashMap;
import java.util.HashSet;

public class PluginRegistry {

    @NotNull
    private final Plugin<?>[] plugins;

    @NotNull
    private final HashMap<IdeType, Plugin<?>> pluginsByType = new HashMap<>();

    @NotNull
    public Plugin<?>[] getPlugins() {
        return plugins;
    }

    @NotNull
    public Plugin<?> getPlugin(@NotNull IdeType type) {
        // HashMap.get returns null for a type that no plugin in the list reports.
        return pluginsByType.get(type);
    }

    public PluginRegistry(@NotNull ServiceComponent services) {
        this.plugins = new Plugin<?>[]{
            new EclipsePlugin(services),
            new IdeaInstaller(services),
            new NetBeansInstaller(services),
            new MyEclipseInstaller(services),
        };
        for (Plugin<?> plugin : plugins) {
            // A later plugin with a repeated type would replace the earlier one here, but the type
            // check below then throws.
            pluginsByType.put(plugin.getType(), plugin);
        }

        final UniqueSet<String> ids = new UniqueSet<>();
        final UniqueSet<String> shortNames = new UniqueSet<>();
        final UniqueSet<String> fullNames = new UniqueSet<>();
        final UniqueSet<IdeType> types = new UniqueSet<>();
        for (Plugin<?> plugin : plugins) {
            final String id = plugin.getId();
            ids.add(id);
            Preconditions2.requireFalse(id.contains(" "));
            types.add(plugin.getType());

            String fullName = plugin.getFullName();
            String shortName = plugin.getShortName();
            fullNames.add(fullName);
            shortNames.add(shortName);
            Preconditions2.requireTrue(fullName.startsWith(shortName));
        }
    }

    /**
     * HashSet.add returns false for a repeat, which this turns into an exception. For example,
     * adding "x" twice throws "Non-unique value: x".
     */
    private static final class UniqueSet<T> {

        private final HashSet<T> values = new HashSet<>();

        void add(@NotNull T value) {
            if (!values.add(value)) {
                throw new RuntimeException("Non-unique value: " + value);
            }
        }
    }
}
