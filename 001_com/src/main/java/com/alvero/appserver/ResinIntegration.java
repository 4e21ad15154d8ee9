/*
 * Adds the profiler's JVM option to an XML server configuration and writes the result to a new
 * file next to the original, leaving the original unchanged. patchFile parses the file and returns
 * false unless the root tag is resin. For each cluster it makes sure a server-default element
 * exists, removes jvm-arg entries that are blank once the agent path is stripped, and inserts one
 * new jvm-arg ahead of the remaining ones. getSuccessMessage tells the user to back up the
 * original and rename the new file to the original name.
 */
package com.alvero.appserver;

import com.alvero.util2.ElementIterator;
import com.alvero.support.XmlUtils;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ResinIntegration extends ScriptGenerator {
	public ResinIntegration() {
		super("Resin configuration file{c}", "Usually <RESIN_HOME>/conf/resin.xml or <RESIN_HOME>/conf/resin.conf");
	}

	@Override
	@NotNull
	public ServerType getServerType() {
		return ServerType.RESIN;
	}

	@Override
	@NotNull
	String getAppName() {
		return "Resin";
	}

	@Override
	@NotNull
	public FileFilter getFileFilter() {
		return new FileFilter() {
			@Override
			public boolean accept(@NotNull File f) {
				return f.isDirectory() || f.getName().equalsIgnoreCase("resin.xml") || f.getName().equalsIgnoreCase("resin.conf");
			}

			@NotNull
			@Override
			public String getDescription() {
				return "Server configuration file (resin.xml, resin.conf)";
			}
		};
	}

	@Override
	@NotNull
	public String getSuccessMessage(@NotNull File file) {
		String fileName = file.getName();
		return "A new config file is created:\n\n" +
			file.getParentFile().getAbsolutePath() + File.separator +
			getYjpFileName(fileName) + "\n\n" +
			"To profile the server:\n\n" +
			"1) [Recommended] Backup original '" + fileName + "'\n" +
			"2) Rename '" + getYjpFileName(fileName) + "' to '" + fileName + "'\n" +
			"3) Start the server";
	}

	@Override
	public boolean patchFile(@NotNull File file) {
		String fileName = file.getName();

		Document doc = XmlUtils.parseFile(file);

		Element rootElement = doc.getDocumentElement();

		if (rootElement == null || !"resin".equals(rootElement.getTagName())) {
			return false;
		}
		for (Element clusterElement : new ElementIterator(rootElement, "cluster")) {
			Element serverDefaultElement = XmlUtils.findChild(clusterElement, "server-default");

			if (serverDefaultElement == null) {
				serverDefaultElement = doc.createElement("server-default");
				// A newly created server-default goes before the cluster's first child element, or
				// is appended when the cluster has no child elements.
				insertBeforeOrAppend(new ElementIterator(clusterElement), clusterElement, serverDefaultElement);
			}

			Element newJvmArgElement = doc.createElement("jvm-arg");
			newJvmArgElement.setTextContent(getJvmOptionsValue());

			// Runs before the insert, so only pre-existing jvm-arg elements are tested; any whose
			// text is blank after AgentOptions.stripAgentPath are removed.
			removeEmptyJvmArgs(serverDefaultElement);

			insertBeforeOrAppend(new ElementIterator(serverDefaultElement, "jvm-arg"), serverDefaultElement, newJvmArgElement);
		}

		String outputFileName = getYjpFileName(fileName);
		XmlUtils.writeDocument(doc, new File(file.getParentFile(), outputFileName));

		return true;
	}

	/**
	 * Inserts newElement before the first element the iterator yields, which makes it the first
	 * match in that position, or appends it when the iterator yields nothing.
	 */
	private static void insertBeforeOrAppend(@NotNull ElementIterator iterator, @NotNull Element element, @NotNull Element newElement) {
		if (iterator.hasNext()) {
			element.insertBefore(newElement, iterator.nextElement());
		} else {
			element.appendChild(newElement);
		}
	}

	/**
	 * Matches are collected first and removed afterwards, so the DOM is not changed while the
	 * iterator is still walking it.
	 */
	private static void removeEmptyJvmArgs(@NotNull Element element) {
		ArrayList<Element> emptyJvmArgs = new ArrayList<Element>();

		ElementIterator iterator = new ElementIterator(element, "jvm-arg");
		while (iterator.hasNext()) {
			Element jvmArgElement = iterator.nextElement();
			String text = jvmArgElement.getTextContent();
			text = AgentOptions.stripAgentPath(text);
			if (text.trim().isEmpty()) {
				emptyJvmArgs.add(jvmArgElement);
			}
		}

		for (Element arg : emptyJvmArgs) {
			element.removeChild(arg);
		}
	}
}
