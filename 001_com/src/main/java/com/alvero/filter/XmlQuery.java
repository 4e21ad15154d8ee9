/*
 * Turns a small XML query language into a tree of heap filters and evaluates it against a heap.
 * Text is set first; parse builds the tree by recursing through parseQuery, one filter per
 * element, and records success in the tri-state valid flag. getValid parses lazily on the first
 * call after the text changes, and evaluate delegates to whatever tree the last successful parse
 * produced. The static helpers enforce the structural rules (no children, exactly one child,
 * required attributes and sub-elements) and report every violation as a ParseException with offset
 * 0.
 */
package com.alvero.filter;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.allocation.FilterRules;
import com.alvero.allocation.GcRootType;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.Strings;
import com.alvero.support.XmlChildIterator;
import com.alvero.support.XmlUtils;

import java.io.ByteArrayInputStream;
import java.text.ParseException;

import lombok.SneakyThrows;
import lombok.val;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

public final class XmlQuery extends Filter {
  private String myName;
  private String text;
  private Filter query;
  /**
   * Null means the current text has not been parsed yet, false means the last parse threw, and
   * true means query holds the tree for this text.
   */
  private @Nullable Boolean valid;
  
  private boolean enabled;

  public XmlQuery(final String name, final String text, final boolean enabled) {
    this.setName(name);
    this.setText(text);
    this.setEnabled(enabled);
  }
  
  /**
   * Copies only name, text and enabled, so the copy starts with valid null and no query, and it
   * builds its own tree on first validation.
   */
  public XmlQuery(final @NotNull XmlQuery other) {
    this(other.getName(), other.getText(), other.getEnabled());
  }
 
  @Override
  public @NotNull String getName() {
    return myName;
  }

  public void setName(final @NotNull String name) {
    myName = name;
  }

  public @NotNull String getText() {
    return text;
  }

  public void setText(final String value) {
    text=value;
    // Changing the text invalidates the earlier result, so the next getValid reparses instead of
    // reporting on stale text.
    valid = null;
  }

  public boolean getEnabled() {
    return enabled;
  }

  public void setEnabled(final boolean value) {
    enabled=value;
  }

  @SneakyThrows
  public void parse() {
    // Set before parsing so that if anything below throws, valid stays false rather than null and
    // getValid does not retry on every call.
    valid = false;
    val builder = XmlUtils.newDocumentBuilder();

    // The declaration names UTF-8, and the text is encoded with toUtf8Bytes below, so the declared
    // encoding matches the bytes the builder reads.
    val source = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + text;
    query = parseQuery(builder.parse(new ByteArrayInputStream(Strings.toUtf8Bytes(source))).getDocumentElement());
    valid = true;
  }
  
  public boolean getValid() {
    // Any parse exception is swallowed here; the false left in valid by parse is the only signal
    // of failure.
    if (valid==null) {
      try {
        parse();
      } catch (Exception ignored) {
      }
    }
    return valid; 
  }

  @Override
  public MemPartMarker evaluate(final Heap heap) {
    // Needs a successful parse first, directly or through getValid, because query is only assigned
    // when parsing completes.
    return query.evaluate(heap);
  }
  
  /**
   * Dispatches on the tag name and recurses for nested queries, so the result mirrors the element
   * nesting; an unknown tag anywhere in the tree aborts the whole parse.
   */
  private static @NotNull Filter parseQuery(final @NotNull Element e) throws ParseException {
    // <objects class="pattern" [subclasses="true|false"]/> // -subclasses default: true
    // <and> query-list </and>
    // <or> query-list </or>
    // <not> query </not>
    // <roots>
    // <pending-finalization />
    // <strong-reachable/>
    // <weak-soft-reachable />
    // <generation name="pattern"/>
    // <unreachable/>
    // <reachable-objects>
    //   <from> query </from>
    //   <object-filter> query </object-filter>
    //   <field-filter>
    //     <class name="className">
    //       <allowed field="pattern" />
    //       <forbidden field="pattern" />
    //     </class>
    //   </field-filter>
    // </reachable-objects>
    // <retained-objects> query </retained-objects>
    
    final Filter ret;
    if ("objects".equals(e.getTagName())) {
      requireNoChildren(e);
      final String pattern = getRequiredAttribute(e, "class");
      final Attr attrSubclasses = e.getAttributeNode("subclasses");
      final boolean acceptSubclasses;
      if (attrSubclasses == null) {
        acceptSubclasses = true;
      } else {
        // Matching ignores case, so "TRUE" or "False" are accepted, while a value such as "yes"
        // throws.
        if ("true".equalsIgnoreCase(attrSubclasses.getValue())) { //$NON-NLS-1$
          acceptSubclasses = true;
        } else if ("false".equalsIgnoreCase(attrSubclasses.getValue())) { //$NON-NLS-1$
          acceptSubclasses = false;
        } else {
          throw new ParseException("value of attribute 'subclasses' should be either 'true' or 'false'", 0);
        }
      }
      try {
        ret = new RegexFilter(pattern, acceptSubclasses);
      } catch (Exception e1) {
        // Construction failures, for example from the class pattern, are rethrown as
        // ParseException carrying the same message, so callers see a single exception type.
        throw new ParseException(e1.getMessage(), 0);
      }
    } else if ("roots".equals(e.getTagName())) {
      requireNoChildren(e);
      ret = new TypeFilter(GcRootType.ALL_GC_ROOTS);
    } else if ("generation".equals(e.getTagName())) {
      requireNoChildren(e);
      final String pattern = getRequiredAttribute(e, "name");
      ret = new ValueRegexFilter(pattern);
    } else if ("and".equals(e.getTagName())) {
      final XmlChildIterator iter = new XmlChildIterator(e);
      // The array is sized from the child count, so an empty and or or element yields a filter
      // with zero parts rather than an error.
      final Filter[] parts = new Filter[iter.countRemaining()];
      for (int i = 0; i < parts.length; ++i) {
        parts[i] = parseQuery(iter.nextElement());
      }
      ret = new AndSet(parts);
    } else if ("or".equals(e.getTagName())) {
      final XmlChildIterator iter = new XmlChildIterator(e);
      final Filter[] parts = new Filter[iter.countRemaining()];
      for (int i = 0; i < parts.length; ++i) {
        parts[i] = parseQuery(iter.nextElement());
      }
      ret = new OrSet(parts);
    } else if ("not".equals(e.getTagName())) {
      final Filter part = parseQuery(getSingleChild(e));
      ret = new InvertFilter(part);
    } else if ("reachable-objects".equals(e.getTagName())) {
      // from and object-filter must each exist and hold exactly one query; field-filter must exist
      // but may be empty, which gives zero rules.
      final Filter from = parseQuery(getSingleChild(getRequiredChild(e, "from")));
      final Filter objectFilter = parseQuery(getSingleChild(getRequiredChild(e, "object-filter")));
      final Element filterChild = getRequiredChild(e, "field-filter");
      final XmlChildIterator ic = new XmlChildIterator(filterChild);
      final FilterRules[] rules = new FilterRules[ic.countRemaining()];
      for (int i = 0; i < rules.length; ++i) {
        final Element classEl = ic.nextElement();
        // Every child of field-filter must be a class element, and each one becomes one
        // FilterRules entry at the same index.
        if (!"class".equals(classEl.getTagName())) {
          throw new ParseException("'field-filter' should have 'class' sub-tags, found '" + classEl.getTagName() + "'", 0);
        }
        final String classNamePattern = getRequiredAttribute(classEl, "name");
        rules[i] = new FilterRules(classNamePattern);
        {
          // Each allowed child contributes one include pattern from its required field attribute,
          // and each forbidden child below contributes one exclude pattern.
          for (final Element e2 : new XmlChildIterator(classEl, "allowed")) {
            rules[i].addInclude(getRequiredAttribute(e2, "field"));
          }
        }
        {
          for (final Element e2 : new XmlChildIterator(classEl, "forbidden")) {
            rules[i].addExclude(getRequiredAttribute(e2, "field"));
          }
        }
      }
      ret = new ReachabilityFilter(from, objectFilter, rules);
    } else if ("retained-objects".equals(e.getTagName())) {
      final Filter subq = parseQuery(getSingleChild(e));
      ret = new ComplementFilter(subq);
    } else if ("strong-reachable".equals(e.getTagName())) {
      requireNoChildren(e);
      ret = new SubsetFilter(ReachabilityLevel.STRONG);
    } else if ("weak-soft-reachable".equals(e.getTagName())) {
      requireNoChildren(e);
      ret = new SubsetFilter(ReachabilityLevel.WEAK_OR_SOFT);
    } else if ("pending-finalization".equals(e.getTagName())) {
      requireNoChildren(e);
      ret = new SubsetFilter(ReachabilityLevel.FINALIZER);
    } else if ("unreachable".equals(e.getTagName())) {
      requireNoChildren(e);
      ret = new SubsetFilter(ReachabilityLevel.UNREACHABLE);
    } else {
      throw new ParseException("unexpected element: " + e.getTagName(), 0);
    }
    return ret;
  }

  private static void requireNoChildren(final @NotNull Element e) throws ParseException {
    final XmlChildIterator ic = new XmlChildIterator(e);
    if (ic.hasNext()) {
      throw new ParseException("element '" + e.getTagName() + "' allows no children", 0);
    }
  }

  private static @NotNull String getRequiredAttribute(final @NotNull Element e, final String name) throws ParseException {
    final Attr attr = e.getAttributeNode(name);
    if (attr == null) {
      throw new ParseException("element '" + e.getTagName() + "' requires attribute '" + name + "'", 0);
    } else {
      return attr.getValue();
    }
  }

  private static Element getRequiredChild(final @NotNull Element parent, final String tagName) throws ParseException {
    final Element ret = XmlUtils.findChild(parent, tagName);
    if (ret == null) {
      throw new ParseException("element '" + parent.getTagName() + "' should contain element '" + tagName + "'", 0);
    }
    return ret;
  }

  private static Element getSingleChild(final @NotNull Element parent) throws ParseException {
    final XmlChildIterator ic = new XmlChildIterator(parent);
    // Zero children and two or more children both fail here, for example an empty not element or a
    // not element with two queries.
    if (ic.countRemaining() != 1) {
      throw new ParseException("element '" + parent.getTagName() + "' requires one and only one child", 0);
    }
    return ic.nextElement();
  }

}
