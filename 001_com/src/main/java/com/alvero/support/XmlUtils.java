package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.util2.FileAccessException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * DOM helpers for the XML settings and server configuration files: parsing and writing whole
 * documents, and reading child elements and attributes. A file that cannot be read or written
 * fails with a {@link FileAccessException} naming it.
 */
public final class XmlUtils {
  private XmlUtils() {
  }

  /** A builder that does not load external DTDs or entities. */
  public static @NotNull DocumentBuilder newDocumentBuilder() {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      // The JDK's built-in parser knows this feature. A parser that does not know it makes
      // setFeature throw, and that ends as the IllegalStateException below.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.setExpandEntityReferences(false);
      return factory.newDocumentBuilder();
    }
    catch (ParserConfigurationException e) {
      // A configuration failure has no file to name, so it is not reported as a
      // FileAccessException.
      throw new IllegalStateException(e);
    }
  }

  /**
   * A read error and malformed XML both end as a FileAccessException. Its message gives the
   * presentable path and the parser's message.
   */
  public static @NotNull Document parseFile(@NotNull File file) {
    try {
      return newDocumentBuilder().parse(file);
    }
    catch (IOException | org.xml.sax.SAXException e) {
      throw new FileAccessException("Cannot read file " + FileUtils.getPresentablePath(file) + ": " + e.getMessage(), e);
    }
  }

  /**
   * Works like parseFile, but the message names no file, because a stream has no path.
   */
  public static @NotNull Document parseStream(@NotNull InputStream stream) {
    try {
      return newDocumentBuilder().parse(stream);
    }
    catch (IOException | org.xml.sax.SAXException e) {
      throw new FileAccessException("Cannot read XML: " + e.getMessage(), e);
    }
  }

  /** A new document with a root element of the given name; returns the root. */
  public static @NotNull Element createRootElement(@NotNull String name) {
    // Each call starts a separate document. Other nodes for it are created through the root's
    // getOwnerDocument.
    Document document = newDocumentBuilder().newDocument();
    Element root = document.createElement(name);
    document.appendChild(root);
    return root;
  }

  /** Writes the document as indented UTF-8 XML, replacing the file. */
  public static void writeDocument(@NotNull Document document, @NotNull File file) {
    try {
      newTransformer().transform(new DOMSource(document), new StreamResult(file));
    }
    catch (TransformerException e) {
      throw new FileAccessException("Cannot write file " + FileUtils.getPresentablePath(file) + ": " + e.getMessage(), e);
    }
  }

  /** Writes the document as indented UTF-8 XML, replacing the file; a failure is an IOException. */
  public static void writeFile(@NotNull Document document, @NotNull File file) throws IOException {
    try {
      newTransformer().transform(new DOMSource(document), new StreamResult(file));
    }
    catch (TransformerException e) {
      throw new IOException("Cannot write file " + FileUtils.getPresentablePath(file) + ": " + e.getMessage(), e);
    }
  }

  public static @NotNull String elementToString(@NotNull Node node) {
    try {
      StringWriter out = new StringWriter();
      Transformer transformer = newTransformer();
      // Without the declaration, the text holds only the markup of the node and its subtree.
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      transformer.transform(new DOMSource(node), new StreamResult(out));
      return out.toString();
    }
    catch (TransformerException e) {
      // This failure has no file to name, so it is thrown unchecked.
      throw new IllegalStateException(e);
    }
  }

  private static @NotNull Transformer newTransformer() throws TransformerException {
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    // Both file writers and elementToString share this indented UTF-8 form. The indent width is
    // left to the transformer.
    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    return transformer;
  }

  /** The first child element of the given name, or null. */
  public static @Nullable Element findChild(@NotNull Element parent, @NotNull String name) {
    // Checks only direct children, not deeper descendants. Text and comment nodes are skipped.
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      // getNodeName includes any prefix, so "a:b" does not match "b".
      if (n instanceof Element && name.equals(n.getNodeName())) return (Element)n;
    }
    return null;
  }

  /** The child elements of the given name, in document order. */
  public static @NotNull List<Element> getChildren(@NotNull Element parent, @NotNull String name) {
    List<Element> result = new ArrayList<>();
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node n = nodes.item(i);
      if (n instanceof Element && name.equals(n.getNodeName())) result.add((Element)n);
    }
    return result;
  }

  /** The attribute's value, or null where the element has no such attribute. */
  public static @Nullable String getAttribute(@NotNull Element element, @NotNull String name) {
    // DOM getAttribute returns "" for a missing attribute. hasAttribute is what tells a missing
    // attribute from an empty one.
    return element.hasAttribute(name) ? element.getAttribute(name) : null;
  }

  /** The attribute's value; fails where the element has no such attribute. */
  public static @NotNull String getRequiredAttribute(@NotNull Element element, @NotNull String name) {
    if (!element.hasAttribute(name)) {
      throw new IllegalArgumentException("Attribute '" + name + "' is missing in <" + element.getNodeName() + ">");
    }
    return element.getAttribute(name);
  }

  /** The attribute read as "true" or "false", or the default where it is missing. */
  public static boolean getBooleanAttribute(@NotNull Element element, @NotNull String name, boolean defaultValue) {
    String value = getAttribute(element, name);
    // parseBoolean ignores case and gives false for anything but "true", so "yes" or "1" read as
    // false.
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }
}
