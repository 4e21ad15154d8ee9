/*
 * Manages the files for one dominator tree computation and runs the native computer over them. The
 * constructor picks an input path and a tree path, computeDominators writes the tree through
 * Natives.dc, and cleanup removes whatever was only temporary. The yk.dom, yk.dom.compare and
 * yk.dom.keep_input system properties tune the behaviour.
 */
package com.alvero.alloc;

import com.alvero.Natives;
import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;
import com.alvero.support.SystemProperties;
import com.alvero.errors.WrappedException;
import com.alvero.util2.log.Log;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class DominatorTreeFiles {
	/**
	 * When true, the input file sits beside the snapshot and cleanup leaves it in place.
	 */
	public static final boolean KEEP_INPUT = SystemProperties.getBoolean("yk.dom.keep_input", false);
	private static final boolean COMPARE_ALGORITHMS = SystemProperties.getBoolean("yk.dom.compare", false);

	@NotNull
	private static final String ALGORITHM = SystemProperties.getString("yk.dom", "snca");

	private static final String INPUT_SUFFIX = ".dc_input";
	private static final String TREE_SUFFIX = ".idom";

	public final String inputPath;
	public final String treePath;
	public final String basePath;

	public DominatorTreeFiles(@NotNull String baseFilePath) {
		// For base "/d/a.snap" with KEEP_INPUT set, the input path is "/d/a.snap.dc_input".
		// Otherwise it is a new "ydomc_*.dc_input" file in the temp directory.
		this.inputPath = KEEP_INPUT ? baseFilePath + INPUT_SUFFIX : createTempName(INPUT_SUFFIX);
		// basePath always sits beside the snapshot. treePath equals it only when that directory is
		// writable, and cleanup relies on this to tell a kept tree from a temporary one.
		this.basePath = baseFilePath + TREE_SUFFIX;
		// Falls back to a temporary file when the snapshot's directory is not usable
		if (FileUtils.isWritableDirectory(new File(this.basePath).getAbsoluteFile().getParentFile())) {
			this.treePath = this.basePath;
		} else {
			this.treePath = createTempName(TREE_SUFFIX);
		}
	}

	@NotNull
	public static File treeFileFor(@NotNull File snapshotFile) {
		// Gives the same path that basePath takes when the constructor receives this file's
		// absolute path, e.g. "/d/a.snap.idom".
		return new File(snapshotFile.getAbsolutePath() + TREE_SUFFIX);
	}

	public void computeDominators() {
		// Compare mode ignores yk.dom and runs both snca and low_mem. On a mismatch it throws
		// before any deletion, so every path named in the message still exists.
		if (COMPARE_ALGORITHMS) {
			Log.info("running different dominator algorithms...");
			runDominatorComputer(this.inputPath, this.treePath, "snca");
			String lowMemTreePath = this.treePath + "_low_mem";
			runDominatorComputer(this.inputPath, lowMemTreePath, "low_mem");
			Log.info("comparing dominator algorithm results...");
			try {
				if (!FileUtils.contentEquals(this.treePath, lowMemTreePath)) {
					throw new RuntimeException("dominator trees differ:\n" + this.inputPath + "\n" + this.treePath + "\n" + lowMemTreePath);
				}
			} catch (IOException e) {
				throw new WrappedException(e);
			}
			Log.info("comparing dominator algorithm results: done");
			// After a successful comparison, only the snca tree remains, at treePath.
			FileUtils.delete(new File(lowMemTreePath));
		} else {
			runDominatorComputer(this.inputPath, this.treePath, ALGORITHM);
		}
	}

	private static void runDominatorComputer(@NotNull String inputFile, @NotNull String treeFile, @NotNull String name) {
		// An empty value means no alternate temp directory; the same string is passed to the
		// native computer.
		String tempDir = TempFiles.getTempDirProperty();
		if (!tempDir.isEmpty()) {
			Log.info("DC_run: alternateTempDir=" + tempDir);
			try {
				// the called method does not declare IOException
				if (false) {
					throw (IOException) null;
				}
				TempFiles.getTempDir();
			} catch (IOException ex) {
				throw FileAccessException.wrap(ex);
			}
		}
		Log.info("DC_run: running in-process:\n  " + inputFile + "\n  " + treeFile + "\n  " + name + "\n  " + tempDir);
		// A non-zero code from the native computer becomes an exception, and the details are only
		// in the log.
		int exitCode = Natives.dc(inputFile, treeFile, name, tempDir);
		Log.info("DC_run: in-process result: " + exitCode);
		if (exitCode != 0) {
			throw new RuntimeException("Dominator computer exited with error code " + exitCode + "; see the log for detail");
		}
	}

	public void cleanup() {
		// The tree is deleted only when it was a temporary fallback, so read treePath before
		// calling this.
		if (!KEEP_INPUT)
			FileUtils.delete(new File(this.inputPath));
		if (!this.treePath.equals(this.basePath))
			FileUtils.delete(new File(this.treePath));
	}

	public static String createTempName(@NotNull String suffix) {
		try {
			// createTempFile also creates the empty file on disk, so the name stays reserved until
			// it is deleted.
			return File.createTempFile("ydomc_", suffix, TempFiles.getTempDir()).getAbsolutePath();
		} catch (IOException ex) {
			throw new FileAccessException("Cannot create temporary file", ex);
		}
	}
}
