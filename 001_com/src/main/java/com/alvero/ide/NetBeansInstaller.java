/*
 * Installs the plugin into a NetBeans installation chosen by the user. It first accepts the
 * directory only when platform/core/core.jar contains a known version marker. It then reads the
 * user directory from etc/netbeans.conf and expands its macros. It copies the plugin files and
 * rebuilds the module jar with a manifest taken from a template stored inside that jar, adding
 * J2EE dependencies only when an "enterprise" directory is present. createAction hands the chosen
 * File to installPlugin, and the Runnable it returns only reports the files that were changed.
 */
package com.alvero.ide;

import com.alvero.AgentSettings;
import com.alvero.Natives;
import com.alvero.di.AppComponent2;
import com.alvero.launch.CommandLineBuilder;
import com.alvero.ui.FileDialogChooser;
import com.alvero.util2.Checks;
import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;
import com.alvero.util2.Logging;
import com.alvero.support.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NetBeansInstaller extends IdeDirectoryStep {
	@NotNull
	private static final String JEE_MODULES_MACRO_KEY = "JEE_MODULES_MACRO";

	@NotNull
	private static final String NETBEANS_USERDIR_KEY = "netbeans_default_userdir";

	@NotNull
	private static final String MANIFEST_TEMPLATE_NAME = "manifest-template.mf";

	/**
	 * isValidInstallation accepts a directory only if core.jar's raw text contains one of these
	 * strings, so adding an entry widens the set of accepted NetBeans builds.
	 */
	private static final String[] DEFAULT_VERSION_MARKERS = { "currentVersion=Apache NetBeans Platform Dev" };

	public NetBeansInstaller(@NotNull AppComponent2 appComponent) {
		super(appComponent);
	}

	@Override
	@NotNull
	IdeType getIdeType() {
		IdeType ideType = IdeType.NETBEANS;
		if (ideType == null) throw new IllegalStateException("Method must not return null");
		return ideType;
	}

	@Override
	@NotNull
	public String getExamplePath() {
		// flagThree is tested first and flagTwo second, so the two flags choose among the three
		// platform examples in that order.
		return AgentSettings.flagThree ? "C:\\Program Files\\NetBeans" : AgentSettings.flagTwo ? "/Applications/NetBeans/NetBeans.app" : "/opt/netbeans";
	}

	@Override
	@NotNull
	public String[] getExecutableNames() {
		// The second name in each array covers the nested layout that resolveInstallPath also
		// searches, such as an extra "netbeans" directory under the chosen one.
		return AgentSettings.flagThree ? new String[] { "bin/netbeans.exe", "netbeans/bin/netbeans.exe" } : AgentSettings.flagTwo ? new String[] {
				"bin/netbeans", "Contents/MacOS/netbeans" } : new String[] { "bin/netbeans", "netbeans/bin/netbeans" };
	}

	@Override
	@NotNull
	FileDialogChooser.ChooserDirectory getDirectoryKind() {
		FileDialogChooser.ChooserDirectory factory = FileDialogChooser.ChooserDirectory.NETBEANS_INSTALLATION_DIR;
		if (factory == null) throw new IllegalStateException("Method must not return null");
		return factory;
	}

	// prefers the nested "netbeans" layouts when present, otherwise resolves directly under the given directory
	@NotNull
	private static File resolveInstallPath(@NotNull File directory, @NotNull String subPath) {
		// Example: on the flagTwo platform, "etc/netbeans.conf" tries
		// directory/Contents/Resources/NetBeans/etc/netbeans.conf, then
		// .../NetBeans/netbeans/etc/netbeans.conf, and only then falls back.
		if (AgentSettings.flagTwo) {
			File candidate = new File(directory, "Contents/Resources/NetBeans/" + subPath);
			if (candidate.exists()) {
				return candidate;
			} else {
				candidate = new File(directory, "Contents/Resources/NetBeans/netbeans/" + subPath);
				if (candidate.exists()) {
					return candidate;
				}
			}
		} else {
			File candidate = new File(directory, "netbeans/" + subPath);
			if (candidate.exists()) {
				return candidate;
			}
		}
		// The fallback is returned without checking that it exists, so every caller must test
		// isFile or isDirectory itself.
		return new File(directory, subPath);
	}

	/**
	 * Scans the config line by line and skips lines without '='; the first line whose trimmed key
	 * matches wins. Example: netbeans_default_userdir="${DEFAULT_USERDIR_ROOT}/12" on the
	 * non-Windows, non-flagTwo branch becomes <home>/.netbeans/12.
	 */
	@NotNull private File readUserDir(@NotNull File directory) {
		File configFile = resolveInstallPath(directory, "etc/netbeans.conf");
		if (!configFile.isFile())
			throw new FileAccessException("NetBeans configuration file does not exist:\n" + FileUtils.displayPath(configFile));

		try {
			for (String line : FileUtils.readLines(configFile)) {
				int p = line.indexOf('=');
				if (p == -1) continue;

				String key = line.substring(0, p).trim();
				if (NETBEANS_USERDIR_KEY.equals(key)) {
					String value = line.substring(p + 1).trim();
					// Quotes are stripped only when the value both starts and ends with one, so a
					// value quoted on one side only keeps its quote character.
					if (value.startsWith("\"") && value.endsWith("\"")) value = value.substring(1, value.length() - 1);

					// ${HOME} is replaced before ${DEFAULT_USERDIR_ROOT}, and both use
					// AgentSettings.defaultHomeDir instead of any environment variable.
					value = StringUtils.replace(value, "${HOME}", AgentSettings.defaultHomeDir.getAbsolutePath());
					if (value.contains("${DEFAULT_USERDIR_ROOT}")) {
						File root;
						if (AgentSettings.flagThree) {
							String nativePath = "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders";
							// An AppData value that is missing or empty aborts the install,
							// because the macro cannot be expanded without it.
							String appdata = Natives.getWinRegStringValue(2, nativePath, "AppData", false);
							if (StringUtils.isNullOrEmpty(appdata)) {
								throw new FileAccessException("Cannot obtain the value of \"AppData\" key in Windows Registry under\n"
										+ "\"Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders\n"
										+ "which is needed to expand ${DEFAULT_USERDIR_ROOT} macro in\n"
										+ FileUtils.displayPath(configFile));
							}
							root = new File(appdata, "NetBeans");
						} else if (AgentSettings.flagTwo) {
							root = new File(AgentSettings.defaultHomeDir, "Library/Application Support/NetBeans");
						} else {
							root = new File(AgentSettings.defaultHomeDir, ".netbeans");
						}
						value = StringUtils.replace(value, "${DEFAULT_USERDIR_ROOT}", root.getAbsolutePath());
					}

					return new File(value);
				}
			}
		} catch (IOException ignored) {
		}

		// Reached both when the key is absent and when reading the file throws an IOException,
		// which the empty catch turns into this same error.
		throw new FileAccessException("Cannot find property \"" + NETBEANS_USERDIR_KEY + "\" in NetBeans configuration file\n"
				+ FileUtils.displayPath(configFile));
	}

	/**
	 * Validates the directory and removes the old netbeans70 descriptor and library. It then
	 * copies the plugin files and finally writes modules/alvero-for-netbeans.jar with the
	 * rewritten manifest. That write comes after the copies, so the manifest built here is what
	 * ends up in that path.
	 */
	@NotNull public Runnable installPlugin(@Nullable File directory) {
		if (directory == null) Checks.fail();

		if (!isValidInstallation(directory))
			throw new FileAccessException(FileUtils.displayPath(directory) + " does not seem to be a valid " + getFullName()
					+ " installation directory");

		// The user directory is resolved before anything is deleted, so an unreadable or
		// incomplete netbeans.conf stops the install with no files changed.
		String userDir = FileUtils.displayPath(readUserDir(directory));

		// The enterprise directory is optional: when it is missing, the ant/nblib library is not
		// copied and the J2EE dependency macro becomes an empty string.
		File j2eeRoot = resolveInstallPath(directory, "enterprise");

		File oldPluginDescriptor = new File(userDir, "config/Modules/com-alvero-plugin-netbeans70.xml");
		deleteFile(oldPluginDescriptor);

		File oldPluginLibrary = new File(j2eeRoot, "ant/nblib/com-alvero-plugin-netbeans70.jar");
		deleteFile(oldPluginLibrary);

		File pluginSource = CommandLineBuilder.getHomeFile("lib/netbeans-plugin");

		// copyFileElevated records every file it writes here, and the Runnable returned at the end
		// passes this list to reportResult.
		ArrayList<File> modifiedFiles = new ArrayList<>();
		File moduleSource = new File(pluginSource, "alvero-for-netbeans.jar");
		copyFileElevated(moduleSource, new File(userDir, "modules"), modifiedFiles);
		copyFileElevated(new File(pluginSource, "com-alvero-plugin-netbeans.xml"), new File(userDir, "config/Modules"),
				modifiedFiles);
		if (j2eeRoot.isDirectory()) {
			copyFileElevated(new File(pluginSource, "com-alvero-plugin-netbeans.jar"), new File(j2eeRoot, "ant/nblib"),
					modifiedFiles);
		}

		String manifestTemplate;
		// The template is read from the bundled source jar, not from the copy just placed in the
		// user directory.
		try (JarFile jar = new JarFile(moduleSource)) {
			JarEntry manifestEntry = jar.getJarEntry(MANIFEST_TEMPLATE_NAME);
			try (InputStream in = jar.getInputStream(manifestEntry)) {
				manifestTemplate = StringUtils.fromBytes(FileUtils.readBytes(in));
			}
		} catch (IOException e) {
			throw new FileAccessException("Cannot read from " + FileUtils.displayPath(moduleSource), e);
		}

		String jeeModules = "";
		// Example: with an enterprise directory and a readable j2eeserver jar at version V,
		// jeeModules starts as "org.netbeans.modules.j2eeserver/4 = V,\n " and the four fixed
		// dependencies follow it. If that jar can't be read, the string stays empty and none are
		// added.
		if (j2eeRoot.isDirectory()) {
			jeeModules = describeModuleVersion(j2eeRoot, "org.netbeans.modules.j2eeserver/4",
					"modules/org-netbeans-modules-j2eeserver.jar");
			if (!jeeModules.isEmpty()) {
				// Each fragment ends in "\n " because a manifest continuation line begins with one
				// space, so these lines continue the header value that the template macro sits in.
				jeeModules += "org.netbeans.modules.j2ee.sun.appsrv/1 = 1,\n" + " org.netbeans.modules.web.project > 1.0,\n"
						+ " org.netbeans.api.web.webmodule,\n" + " org.netbeans.modules.j2eeapis/1,\n" + " ";
			}
		}

		manifestTemplate = StringUtils.replace(manifestTemplate, JEE_MODULES_MACRO_KEY, jeeModules);
		Manifest manifest = new Manifest();
		try {
			manifest.read(new ByteArrayInputStream(StringUtils.toBytes(manifestTemplate)));
		} catch (IOException e) {
			// A template that can't be parsed as a manifest becomes an unchecked exception, not a
			// FileAccessException.
			throw new RuntimeException(e);
		}

		File destinationFile = new File(userDir, "modules/alvero-for-netbeans.jar");
		// The JarOutputStream writes the new manifest first. The source's own MANIFEST.MF and the
		// template entry are skipped, so the output holds only the rebuilt manifest.
		try (JarFile source = new JarFile(moduleSource);
				JarOutputStream target = new JarOutputStream(new FileOutputStream(destinationFile), manifest)) {
			Enumeration<JarEntry> entries = source.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				String name = entry.getName();
				if (name.equals("META-INF/MANIFEST.MF") || name.equals(MANIFEST_TEMPLATE_NAME)) continue;
				target.putNextEntry(entry);
				try (InputStream in = source.getInputStream(entry)) {
					FileUtils.copy(in, target);
				}
			}
		} catch (IOException e) {
			throw new FileAccessException("Cannot write file " + FileUtils.displayPath(destinationFile), e);
		}

		// All file work has already happened by this point; the returned Runnable only reports the
		// modified files.
		Runnable action = () -> reportResult(modifiedFiles);
		if (action == null) throw new IllegalStateException("Method must not return null");
		return action;
	}

	/**
	 * Needs an "ide" directory and then reads core.jar as text. A missing or unreadable core.jar
	 * raises a FileAccessException rather than returning false.
	 */
	private static boolean isValidInstallation(@NotNull File directory) {
		File netbeansDir = resolveInstallPath(directory, "ide");
		if (!netbeansDir.isDirectory()) return false;

		File coreJar = resolveInstallPath(directory, "platform/core/core.jar");
		String content;
		try {
			content = FileUtils.readText(coreJar);
		} catch (IOException e) {
			throw new FileAccessException("Cannot detect NetBeans version: error reading " + FileUtils.displayPath(coreJar),
					e);
		}

		for (String marker : DEFAULT_VERSION_MARKERS) {
			if (content.contains(marker)) return true;
		}
		return false;
	}

	@NotNull
	private static String describeModuleVersion(File directory, String ossModuleName, @NotNull String fileName) {
		File file = new File(directory, fileName);
		try (JarFile jar = new JarFile(file)) {
			String version = jar.getManifest().getMainAttributes()
					.getValue(new Attributes.Name("OpenIDE-Module-Implementation-Version"));
			return ossModuleName + " = " + version + ",\n ";
		} catch (IOException e) {
			Logging.log.error("Cannot read file: " + FileUtils.displayPath(file), e);
			return "";
		}
	}

	@Override
	@NotNull public Runnable createAction(@Nullable Object choice) {
		// A null choice reaches installPlugin, which calls Checks.fail before any other step.
		Runnable runnable = installPlugin((File) choice);
		if (runnable == null) throw new IllegalStateException("Method must not return null");
		return runnable;
	}
}
