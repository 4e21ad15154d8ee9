/*
 * Serves as the base for installers whose choice is a plugin directory File taken from a
 * PluginDirectoryPanel. collectPluginDirs copies the plugin either into the directory the user
 * chose or, when none was chosen, into each matching JetBrains location it finds. Those locations
 * are the per-product configuration directories named by the cache names, whose cache directory
 * must exist, and plugin directories under the Toolbox apps tree for each product name. Every
 * copied file is gathered into one list, and the returned Runnable passes it to reportResult.
 */
package com.alvero.ide;

import com.alvero.AgentSettings;
import com.alvero.di.AppComponent2;
import com.alvero.ui.FileDialogChooser;
import com.alvero.support.FileUtils;
import com.alvero.util2.Logging;

import java.io.File;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PluginInstaller extends AbstractPluginInstaller<File> {

	public PluginInstaller(@NotNull AppComponent2 context) {
		super(context);
	}

	/**
	 * Decides which chooser directory kind the panel's browse dialog uses.
	 */
	@NotNull
	abstract FileDialogChooser.ChooserDirectory getDirectoryKind();

	@Override
	@NotNull
	public final ChoicePanel<File> getChoiceProvider() {
		return new PluginDirectoryPanel(this);
	}

	/**
	 * A null chosenDir means the panel's default option was selected. cacheNames are per-product
	 * directory names under the JetBrains folders, and productNames are directory names under the
	 * Toolbox apps root.
	 */
	protected final @NotNull Runnable collectPluginDirs(@Nullable File chosenDir, @NotNull File pluginSource,
			@NotNull String[] productNames, @NotNull String... cacheNames) {
		ArrayList<File> collected = new ArrayList<File>();
		if (chosenDir == null) {
			for (String cache : cacheNames) {
				// flagTwo is checked before flagThree here, the reverse of the order used for the
				// Toolbox path below.
				if (AgentSettings.flagTwo) {
					collectMacDirs(collected, pluginSource, cache);
				} else if (AgentSettings.flagThree) {
					collectWindowsDirs(collected, pluginSource, cache);
				} else {
					collectUnixDirs(collected, pluginSource, cache);
				}
			}
			String dirName;
			if (AgentSettings.flagThree) {
				dirName = "AppData\\Local\\JetBrains\\Toolbox\\apps";
			} else if (AgentSettings.flagTwo) {
				dirName = "Library/Application Support/JetBrains/Toolbox/apps";
			} else {
				dirName = ".local/share/JetBrains/Toolbox/apps";
			}
			// Example on the fallback branch: <home>/.local/share/JetBrains/Toolbox/apps/<product>
			// is searched for each entry in productNames.
			File toolboxRoot = new File(AgentSettings.defaultHomeDir, dirName);
			Logging.log.trace("JetBrains toolbox: " + toolboxRoot + " - " + (toolboxRoot.exists() ? "exists" : "absent"));
			// plugin directories end with ".plugins" and lie one or two levels below each product's version directory
			for (String product : productNames) {
				File productDir = new File(toolboxRoot, product);
				Logging.log.trace("JetBrains toolbox: " + productDir + " - " + (productDir.exists() ? "exists" : "absent"));
				// Only two depths are searched: <product>/<version>/<x>.plugins and
				// <product>/<version>/<sub>/<x>.plugins. Plugin directories nested deeper are not
				// found.
				for (File versionDir : FileUtils.listFiles(productDir)) {
					for (File subDir : FileUtils.listFiles(versionDir)) {
						if (FileUtils.nameEndsWith(subDir, ".plugins")) {
							Logging.log.trace("JetBrains toolbox: " + getName() + " plugins directory found: " + subDir);
							copyFile(pluginSource, subDir, collected);
						} else {
							for (File subDir2 : FileUtils.listFiles(subDir)) {
								if (FileUtils.nameEndsWith(subDir2, ".plugins")) {
									Logging.log.trace("JetBrains toolbox: " + getName() + " plugins directory found: " + subDir2);
									copyFile(pluginSource, subDir2, collected);
								}
							}
						}
					}
				}
			}
		} else {
			// A chosen directory receives the plugin directly, with no cache check; the panel has
			// already checked that it exists.
			copyFile(pluginSource, chosenDir, collected);
		}
		Runnable action = () -> reportResult(collected);
		if (action == null) throw new IllegalStateException("Method must not return null");
		return action;
	}

	private static void collectWindowsDirs(@NotNull ArrayList<File> target, @NotNull File pluginSource, @NotNull String cache) {
		// On Windows the plugins go under Roaming, but whether a product is present is judged by
		// its caches directory under Local.
		File configDir = new File(AgentSettings.defaultHomeDir, "AppData\\Roaming\\JetBrains\\" + cache + "\\plugins");
		File cacheDir = new File(AgentSettings.defaultHomeDir, "AppData\\Local\\JetBrains\\" + cache + "\\caches");
		collectFromCache(target, pluginSource, configDir, cacheDir);
	}

	private static void collectUnixDirs(@NotNull ArrayList<File> target, @NotNull File pluginSource, @NotNull String cache) {
		// Here the plugin directory is the product directory itself, with no "plugins"
		// subdirectory, unlike the other two platforms.
		File configDir = new File(AgentSettings.defaultHomeDir, ".local/share/JetBrains/" + cache);
		File cacheDir = new File(AgentSettings.defaultHomeDir, ".cache/JetBrains/" + cache);
		collectFromCache(target, pluginSource, configDir, cacheDir);
	}

	private static void collectMacDirs(@NotNull ArrayList<File> target, @NotNull File pluginSource, @NotNull String cache) {
		File configDir = new File(AgentSettings.defaultHomeDir, "Library/Application Support/JetBrains/" + cache + "/plugins");
		File cacheDir = new File(AgentSettings.defaultHomeDir, "Library/Caches/JetBrains/" + cache);
		collectFromCache(target, pluginSource, configDir, cacheDir);
	}

	// installs into the plugins directory only if the product's cache directory exists
	private static void collectFromCache(@NotNull ArrayList<File> target, @NotNull File source, @NotNull File pluginsDir,
			@NotNull File cacheDir) {
		// When the cache directory exists, the plugins directory is created if needed, so a
		// product with a cache but no plugins directory still receives the plugin.
		if (cacheDir.isDirectory()) {
			FileUtils.ensureDirectory(pluginsDir);
			copyFile(source, pluginsDir, target);
		}
	}

}
