package com.alvero.appserver;

import com.alvero.annotations.NotNull;
import com.alvero.support.XmlChildIterator;
import com.alvero.support.XmlUtils;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import lombok.SneakyThrows;

/**
 * Adds the agent options as a jvm-arg in every cluster's server-default and writes the result to a
 * suffixed copy of resin.xml/resin.conf.
 */
public final class Resin extends ConfigProfile {

  public Resin() {
    super("Resin configuration file{c}", "Usually <RESIN_HOME>/conf/resin.xml or <RESIN_HOME>/conf/resin.conf");
  }

  @Override
  public @NotNull ServerType getServerType() {
    {
      ServerType ret = ServerType.RESIN;
      if (ret == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return ret;
      }
    }
  }

  @Override
  @NotNull String getAppName() {
    return "Resin";
  }

  @Override
  public @NotNull FileFilter getFileFilter() {
    return new FileFilter() {
      @Override
      public boolean accept(final @NotNull File f) {
        if (f == null) {
          throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        {
          return f.isDirectory() ||
              f.getName().equalsIgnoreCase("resin.xml") ||
              f.getName().equalsIgnoreCase("resin.conf");

        }
      }

      @Override
      public @NotNull String getDescription() {
        return "Server configuration file (resin.xml, resin.conf)";
      }
    };
  }

  @Override
  public @NotNull String getSuccessMessage(final @NotNull File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    {
      // This path must match the one patchFile writes: both apply buildConfigFileName to the
      // input's name inside its parent directory.
      String baseOutputName = file.getName();
      File parent = file.getParentFile();
      String ret = "A new config file is created:\n" +
          "\n" +
          parent.getAbsolutePath() + File.separator + buildConfigFileName(baseOutputName) + "\n" +
          "\n" +
          "To profile the server:\n" +
          "\n" +
          "1) [Recommended] Backup original '" + baseOutputName + "'\n" +
            "2) Rename '" + buildConfigFileName(baseOutputName) + "' to '" + baseOutputName + "'\n" +
            "3) Start the server";
      if (ret == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return ret;
      }
    }
  }

  /**
   * Parse and write failures escape through SneakyThrows as unchecked exceptions instead of
   * returning false.
   */
  @SneakyThrows
  @Override
  public boolean patchFile(final @NotNull File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    {
      String baseOutputName = file.getName();

      Document doc = XmlUtils.parseFile(file);
      Element root = doc.getDocumentElement();
      // Only a document with a <resin> root is changed. Otherwise false is returned, which
      // integrateServer reports as an unsuitable file. A <resin> root without clusters still
      // produces an unchanged copy and returns true.
      if (root != null && "resin".equals(root.getTagName())) {
        // Each cluster child of the root gets its own jvm-arg, so a file with three clusters gets
        // three insertions.
        for (Element cluster : new XmlChildIterator(root, "cluster")) {
          // A missing server-default goes before the cluster's first child
          Element serverDefault = XmlUtils.findChild(cluster, "server-default");
          if (serverDefault == null) {
            serverDefault = doc.createElement("server-default");
            // An iterator over all children places the new element before the cluster's first
            // child element, or appends it to an empty cluster.
            insertElement(new XmlChildIterator(cluster), cluster, serverDefault);
          }

          // The agent's jvm-arg goes before the first remaining jvm-arg
          Element jvmArg = doc.createElement("jvm-arg");
          jvmArg.setTextContent(this.getJvmOptions());
          // jvm-args that are blank after stripAgentPath are dropped first, so rerunning on an
          // already processed file leaves no empty entries.
          removeEmptyJvmArgs(serverDefault);
          // The iterator is created after the removal, so the insertion point is an element that
          // still exists.
          insertElement(new XmlChildIterator(serverDefault, "jvm-arg"), serverDefault, jvmArg);
        }

        // The input file is left untouched; the user renames the copy as the success message
        // describes.
        File outputFile = new File(file.getParentFile(), buildConfigFileName(baseOutputName));
        XmlUtils.writeFile(doc, outputFile);
        return true;
      }

      return false;
    }
  }

  /**
   * Inserts el before the iterator's next element, or appends it when there is none. The iterator
   * must run over parent's children.
   */
  private static void insertElement(final @NotNull XmlChildIterator it, final @NotNull Element parent, final @NotNull Element el) {
    if (it == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (parent == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (el == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (it.hasNext()) {
      // insertBefore needs a reference node that is a child of parent, which is why the iterator
      // must run over parent's own children.
      parent.insertBefore(el, it.nextElement());
    } else {
      parent.appendChild(el);
    }
  }

  /**
   * Removes direct jvm-arg children whose text is blank once stripAgentPath is applied. Other
   * children are kept.
   */
  private static void removeEmptyJvmArgs(final @NotNull Element parent) {
    if (parent == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    {
      XmlChildIterator it = new XmlChildIterator(parent, "jvm-arg");
      // Removal waits until iteration ends, so the iterator never walks a child list that is
      // changing.
      ArrayList<Element> emptyJvmArgElements = new ArrayList<Element>();

      while (it.hasNext()) {
        Element e = it.nextElement();
        // getTextContent joins all nested text, so a jvm-arg that has child elements is judged by
        // their combined text.
        if (FileUtils.stripAgentPath(e.getTextContent()).trim().isEmpty()) {
          emptyJvmArgElements.add(e);
        }
      }

      for (Element e : emptyJvmArgElements) {
        parent.removeChild(e);
      }
    }
  }

}
