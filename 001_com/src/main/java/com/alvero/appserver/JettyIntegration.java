/*
 * Builds a profiling launcher for a server that is started either through its shell script or by
 * running its launcher jar directly. The file filter shows only directories and the three accepted
 * file names. patchFile chooses the output form by extension: a .sh input gets a wrapper that
 * exports JAVA_OPTIONS, and a .jar input gets a java command line. Any other input throws
 * FileAccessException instead of returning false.
 */
package com.alvero.appserver;

import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;
import com.alvero.support.StringUtils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;

public final class JettyIntegration extends ScriptGenerator {
	public JettyIntegration() {
		super("Jetty startup script or start.jar if you launch it directly{J}", null);
	}

	@Override
	@NotNull
	public ServerType getServerType() {
		return ServerType.JETTY;
	}

	@Override
	@NotNull
	String getAppName() {
		return "Jetty";
	}

	@Override
	@NotNull
	public FileFilter getFileFilter() {
		return new FileFilter() {
			@Override
			public boolean accept(@NotNull File f) {
				return f.isDirectory() || f.getName().equalsIgnoreCase("start.jar") || f.getName().equalsIgnoreCase("jetty.sh") || f.getName().equalsIgnoreCase("jetty-cygwin.sh");
			}

			@NotNull
			@Override
			public String getDescription() {
				return "jetty.sh, jetty-cygwin.sh, start.jar";
			}
		};
	}

	@Override
	public boolean patchFile(@NotNull File file) {
		if (FileUtils.hasExtension(file, ".sh")) {
			// The wrapper exports JAVA_OPTIONS and then runs the original script by its absolute
			// path with the wrapper's arguments, so it can be started from any directory.
			FileUtils.writeText(buildOutputFile(file, false),

			getShellHeader() + "JAVA_OPTIONS=\"" + getJvmOptionsValue() + "\"" + "\nexport JAVA_OPTIONS\n" + StringUtils.shellQuote(file.getAbsolutePath()) + " \"$@\"\n");

			return true;
		} else if (FileUtils.hasExtension(file, ".jar")) {
			// The JVM options go before -jar so they apply to the JVM rather than the application,
			// and the jar is referenced by its absolute, shell-quoted path.
			FileUtils.writeText(getOutputFile(file), getHeader() + "java " + getJvmOptionsValue() + " -jar "+StringUtils.shellQuote(file.getAbsolutePath()) + LINE_SEPARATOR);
			return true;
		} else {
			throw new FileAccessException("Cannot handle the selected file:\n\n" +
					FileUtils.getDisplayPath(file) + "\n\n" +
					"Please select .sh file or start.jar");
		}
	}
}
