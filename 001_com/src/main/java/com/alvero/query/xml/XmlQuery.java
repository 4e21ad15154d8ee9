/*
 * Compiles an XML query definition into a tree of Query objects and evaluates a heap snapshot
 * through that tree. The text is parsed lazily. setText clears the cached validity, isValid runs
 * parse on its first call, and parse maps each element recursively to a query node through
 * parseElement, storing the root in delegate. evaluate forwards to that root, so it depends on a
 * parse that has succeeded. Each malformed construct raises a ParseException with offset 0 that
 * names the offending element or attribute.
 */
package com.alvero.query.xml;

import com.alvero.core.snapshot.HeapMarker;
import com.alvero.alloc.GcRootType;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.PathFilter;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.util2.ElementIterator;
import com.alvero.support.StringUtils;
import com.alvero.support.XmlUtils;

import java.io.ByteArrayInputStream;
import java.text.ParseException;

import javax.xml.parsers.DocumentBuilder;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class XmlQuery extends Query {
  private String myName;
  private String text;
  /**
   * Root of the parsed query tree; it is assigned only when parse completes without throwing.
   */
  private Query delegate;
  @Nullable
  private Boolean valid;

  private boolean includeSubclasses;

  public XmlQuery(String name, String text, boolean includeSubclasses) {
    setName(name);
    setText(text);
    setIncludeSubclasses(includeSubclasses);
  }

  /**
   * Copies only the name, text and subclass flag, so the copy starts unparsed and parses its own
   * text on its first validity check.
   */
  public XmlQuery(@NotNull XmlQuery query) {
    this(query.getName(), query.getText(), query.isIncludeSubclasses());
  }

  @Override
  @NotNull
  public String getName() {
    return myName;
  }

  public void setName(@NotNull String name) {
    this.myName = name;
  }

  @NotNull
  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
    //query should be reparsed
    valid = null;
  }

  public boolean isIncludeSubclasses() {
    return includeSubclasses;
  }

  public void setIncludeSubclasses(boolean includeSubclasses) {
    this.includeSubclasses = includeSubclasses;
  }

  @SneakyThrows
  public void parse() {
    // Marking the query invalid before parsing means any exception from the builder or
    // parseElement leaves valid at false rather than null, so isValid can still return a value
    // after catching it.
    valid = false;
    DocumentBuilder builder = XmlUtils.newDocumentBuilder();
    // The declaration is prepended and the string is encoded as UTF-8 so that the bytes match the
    // declared encoding; the stored text is expected to begin at the root element.
    String text = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + this.text;
    Document doc = builder.parse(new ByteArrayInputStream(StringUtils.toUtf8Bytes(text)));

    delegate = parseElement(doc.getDocumentElement());
    valid = true;
  }

  public boolean isValid() {
    // Parses at most once per text: a cached true or false is returned as it is, even after a
    // failure.
    if (valid == null) {
      try {
        parse();
      } catch (Exception e) {
        // a failed parse leaves the query marked invalid
      }
    }
    return valid;
  }

  @Override
  public HeapMarker evaluate(HeapSnapshot snapshot) {
    return delegate.evaluate(snapshot);
  }

  @NotNull
  private static Query parseElement(@NotNull Element element) throws ParseException {
    Query query;

    if ("objects".equals(element.getTagName())) {
      checkNoChildren(element);

      String className = getRequiredAttribute(element, "class");
      // The attribute is optional. When it is absent the value is true; otherwise it must be true
      // or false, ignoring case, so subclasses="FALSE" gives false and subclasses="no" is
      // rejected.
      Attr attr = element.getAttributeNode("subclasses");
      boolean includeSubclasses;
      if (attr == null) {
        includeSubclasses = true;
      } else if ("true".equalsIgnoreCase(attr.getValue())) {
        includeSubclasses = true;
      } else if ("false".equalsIgnoreCase(attr.getValue())) {
        includeSubclasses = false;
      } else {
        throw new ParseException("value of attribute 'subclasses' should be either 'true' or 'false'", 0);
      }

      // Any exception from building the objects query is rewrapped, so callers of parseElement see
      // only ParseException.
      try {
        query = new ObjectsQuery(className, includeSubclasses);
      } catch (Exception e) {
        throw new ParseException(e.getMessage(), 0);
      }
    } else if ("roots".equals(element.getTagName())) {
      checkNoChildren(element);
      query = new RootsQuery(GcRootType.ALL_GC_ROOTS);
    } else if ("generation".equals(element.getTagName())) {
      checkNoChildren(element);
      String generation = getRequiredAttribute(element, "name");
      query = new GenerationQuery(generation);
    } else if ("and".equals(element.getTagName())) {
      // one and more queries as children
      ElementIterator childrenIterator = new ElementIterator(element);
      // One operand per child element, each parsed recursively in document order; the and and or
      // branches differ only in the node they build.
      Query[] operands = new Query[childrenIterator.count()];
      for (int i = 0; i < operands.length; i++) {
        operands[i] = parseElement(childrenIterator.nextElement());
      }
      query = new AndQuery(operands);
    } else if ("or".equals(element.getTagName())) {
      // one and more queries as children
      ElementIterator childrenIterator = new ElementIterator(element);
      Query[] operands = new Query[childrenIterator.count()];
      for (int i = 0; i < operands.length; i++) {
        operands[i] = parseElement(childrenIterator.nextElement());
      }
      query = new OrQuery(operands);
    } else if ("not".equals(element.getTagName())) {
      // single query as a child
      Query operand = parseElement(getSingleChild(element));
      query = new NotQuery(operand);
    } else if ("reachable-objects".equals(element.getTagName())) {
      // definition of object set is required
      Query objects = parseElement(getSingleChild(getRequiredChild(element, "from")));
      // definition of type of reachable objects
      Query targetType = parseElement(getSingleChild(getRequiredChild(element, "object-filter")));
      // filters for fields in paths leading to targets
      Element fromElement = getRequiredChild(element, "field-filter");

      // Despite its name, fromElement holds the field-filter element, and each of its children
      // must be a class element. For example, <class name="A"><allowed field="x"/><forbidden
      // field="y"/></class> yields PathFilter("A") with include x and exclude y.
      ElementIterator fieldsIterator = new ElementIterator(fromElement);
      PathFilter[] filters = new PathFilter[fieldsIterator.count()];
      for (int i = 0; i < filters.length; i++) {
        Element element1 = fieldsIterator.nextElement();
        if (!"class".equals(element1.getTagName())) {
          throw new ParseException("'field-filter' should have 'class' sub-tags, found '" + element1.getTagName() + "'", 0);
        }
        String className = getRequiredAttribute(element1, "name");
        PathFilter filter = new PathFilter(className);
        for (Element include : new ElementIterator(element1, "allowed")) {
          String includePath = getRequiredAttribute(include, "field");
          filter.addInclude(includePath);
        }
        for (Element exclude : new ElementIterator(element1, "forbidden")) {
          String excludePath = getRequiredAttribute(exclude, "field");
          filter.addExclude(excludePath);
        }
        filters[i] = filter;
      }

      query = new ReachableObjectsQuery(objects, targetType, filters);
    } else if ("retained-objects".equals(element.getTagName())) {
      // single query as a child
      Query objects = parseElement(getSingleChild(element));
      query = new RetainedObjectsQuery(objects);
    } else if ("strong-reachable".equals(element.getTagName())) {
      checkNoChildren(element);
      query = new ReachabilityQuery(ReachabilityLevel.STRONG);
    } else if ("weak-soft-reachable".equals(element.getTagName())) {
      checkNoChildren(element);
      query = new ReachabilityQuery(ReachabilityLevel.WEAK_OR_SOFT);
    } else if ("pending-finalization".equals(element.getTagName())) {
      checkNoChildren(element);
      query = new ReachabilityQuery(ReachabilityLevel.FINALIZER);
    } else if ("unreachable".equals(element.getTagName())) {
      checkNoChildren(element);
      query = new ReachabilityQuery(ReachabilityLevel.UNREACHABLE);
    } else {
      throw new ParseException("unexpected element: " + element.getTagName(), 0);
    }

    return query;
  }

  private static void checkNoChildren(@NotNull Element element) throws ParseException {
    if (new ElementIterator(element).hasNext()) {
      throw new ParseException("element '" + element.getTagName() + "' allows no children", 0);
    }
  }

  @NotNull
  private static String getRequiredAttribute(@NotNull Element element, String name) throws ParseException {
    // Only a missing attribute fails; an attribute that is present but empty returns an empty
    // string.
    Attr attr = element.getAttributeNode(name);
    if (attr == null) {
      throw new ParseException("element '" + element.getTagName() + "' requires attribute '" + name + "'", 0);
    }
    String value = attr.getValue();
    return value;
  }

  private static Element getRequiredChild(@NotNull Element element, String name) throws ParseException {
    // A null result from findChild is reported as the missing child with the given name.
    Element child = XmlUtils.findChild(element, name);
    if (child == null) {
      throw new ParseException("element '" + element.getTagName() + "' should contain element '" + name + "'", 0);
    }
    return child;
  }

  private static Element getSingleChild(@NotNull Element element) throws ParseException {
    ElementIterator childrenIterator = new ElementIterator(element);
    // Zero children and two or more children fail with the same message, so not and
    // retained-objects each take exactly one operand.
    if (childrenIterator.count() == 1) {
      return childrenIterator.nextElement();
    } else {
      throw new ParseException("element '" + element.getTagName() + "' requires one and only one child", 0);
    }
  }
}
