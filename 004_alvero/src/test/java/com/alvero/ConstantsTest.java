package com.alvero;

import com.alvero.util.AppVersion;
import com.alvero.util.CurrentAppVersion;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class ConstantsTest {
	/** Run in a child JVM: prints the directories that Constants derives from the home. */
	public static void main(String[] args) {
		// The three values are joined by '|' so that each case can compare one whole line of the
		// child's output.
		System.out.println(Constants.SNAPSHOT_DIR + "|" + Constants.APP_SETTINGS_DIR + "|" + Constants.CUSTOM_USER_HOME);
	}

	@Test
	void versionsOfThisJvmAndApp() {
		// Runtime.version().feature() is this JVM's feature release, such as 17 on a Java 17
		// runtime.
		assertEquals(Runtime.version().feature(), Constants.JAVA_VERSION_NUMBER);
		assertEquals(AppVersion.parse("2025.3.134"), CurrentAppVersion.get());
		assertFalse(CurrentAppVersion.isRunningFromSources());
	}

	@Test
	void directoriesFollowTheHome(@TempDir Path tmp) throws Exception {
		// The directory is never created, so it cannot be a writable home.
		File missing = tmp.resolve("missing").toFile();
		// A user.home that is no writable directory puts snapshots into /tmp.
		assertEquals("/tmp|" + new File(missing, ".yjp") + "|false", runChild(null, missing));
		// On Windows the home's Snapshots directory is used in any case.
		assertEquals(new File(missing, "Snapshots") + "|" + new File(missing, ".yjp") + "|false", runChild(null, missing, "-Dos.name=Windows 11"));
		// ALVERO_HOME wins over user.home, and its Snapshots directory is used even before it exists.
		File custom = tmp.resolve("custom").toFile();
		assertEquals(new File(custom, "Snapshots") + "|" + new File(custom, ".yjp") + "|true", runChild(custom, missing));
		// A writable home gets its own Snapshots directory.
		assertEquals(new File(tmp.toFile(), "Snapshots") + "|" + new File(tmp.toFile(), ".yjp") + "|false", runChild(null, tmp.toFile()));
	}

	private static String runChild(File alveroHome, File userHome, String... options) throws Exception {
		// A child JVM is needed because a running JVM cannot change its own environment variables.
		// Each case therefore gets its own user.home, os.name and ALVERO_HOME. The child runs the
		// same java.home and class path.
		List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Duser.home=" + userHome));
		command.addAll(List.of(options));
		command.add(ConstantsTest.class.getName());
		ProcessBuilder pb = new ProcessBuilder(command);
		Map<String, String> env = pb.environment();
		// The parent's own ALVERO_HOME would otherwise leak into every case.
		env.remove("ALVERO_HOME");
		if (alveroHome != null)
			env.put("ALVERO_HOME", alveroHome.getPath());
		// Merging standard error puts a failing child's messages into the exit-code assertion
		// below.
		pb.redirectErrorStream(true);
		Process p = pb.start();
		// All output is read before waitFor, so the child cannot block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		assertEquals(0, p.waitFor(), out);
		return out;
	}
}
