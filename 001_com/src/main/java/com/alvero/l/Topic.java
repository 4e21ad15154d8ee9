package com.alvero.l;

import com.alvero.support.Strings;
import com.alvero.support.XmlUtils;
import com.alvero.support.xml.ElementFormatter;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.w3c.dom.Element;

public final class Topic {
   @NotNull
   private final String id;
   @NotNull
   private final Element element;
   @Nullable2
   private final File file;
   @NotNull
   private final ArrayList<Topic> children = new ArrayList();
   /**
    * -1 means not yet computed; getDepth caches the value on first call.
    */
   private int depth = -1;
   private final boolean isRoot;
   @Nullable2
   private Topic parent;

   public Topic() {
      this.isRoot = true;
      this.file = null;
      this.element = XmlUtils.createRootElement("root");
      this.id = "index";
   }

   public Topic(@NotNull File file, @NotNull Element element, @NotNull String id) {
      this.isRoot = false;
      this.file = file;
      this.element = element;
      this.id = Preconditions2.requireNonEmpty(id);
   }

   @NotNull
   public String getId() {
      return this.id;
   }

   @Nullable2
   public File getFile() {
      return this.file;
   }

   @NotNull
   public Element getElement() {
      return this.element;
   }

   /**
    * Counts every child node, including text and whitespace, so only a completely empty element
    * counts as empty.
    */
   public boolean isEmpty() {
      return this.element.getChildNodes().getLength() == 0;
   }

   public boolean isRoot() {
      return this.isRoot;
   }

   @Nullable2
   public Topic getParent() {
      return this.parent;
   }

   @NotNull
   public Topic requireParent() {
      return (Topic)Objects.requireNonNull(this.parent);
   }

   /**
    * A parent can be set only once; the topic is also appended to the parent's children, so
    * playlist order becomes child order.
    */
   @NotNull
   public Topic setParent(@Nullable2 Topic parent) {
      if (this.parent != null) {
         throw new RuntimeException("Cannot change parent; id=" + this.id + "; oldParent=" + this.parent + "; newParent=" + parent);
      } else {
         this.parent = parent;
         if (parent != null) {
            parent.children.add(this);
         }

         return this;
      }
   }

   @NotNull
   public ArrayList<Topic> getChildren() {
      return this.children;
   }

   @NotNull
   public ArrayList<Topic> getDescendants() {
      ArrayList<Topic> out = new ArrayList();
      this.addDescendants(out);
      return out;
   }

   private void addDescendants(@NotNull ArrayList<Topic> out) {
      for(Topic child : this.children) {
         out.add(child);
         child.addDescendants(out);
      }

   }

   @NotNull
   public ArrayList<Topic> getSelfAndDescendants() {
      ArrayList<Topic> out = new ArrayList();
      out.add(this);
      this.addDescendants(out);
      return out;
   }

   @NotNull
   public Element getNonNullElement() {
      return (Element)Objects.requireNonNull(this.element);
   }

   /**
    * Returns the chain from the topmost non-root ancestor down to the direct parent; the root and
    * the topic itself are excluded.
    */
   @NotNull
   public List<? extends Topic> getAncestors() {
      ArrayList<Topic> out = new ArrayList();

      for(Topic parent = this.getParent(); parent != null && !parent.isRoot(); parent = parent.getParent()) {
         out.add(parent);
      }

      Collections.reverse(out);
      return out;
   }

   @NotNull
   public String getName() {
      return (String)Objects.requireNonNull(XmlUtils.getAttribute(this.getNonNullElement(), "name"), () -> {
         return "Missing 'name' attribute; topic=" + this.id + "; file=" + this.file;
      });
   }

   @NotNull
   public String getIndexName() {
      String attr = XmlUtils.getAttribute(this.getNonNullElement(), "name_for_index");
      // A blank "name_for_index" falls back to the required "name" attribute.
      return Strings.isBlank(attr) ? this.getName() : attr;
   }

   /**
    * Root has depth 0, its playlist entries 1, and so on. The value is cached, so calling this
    * before setParent fixes the topic at depth 0.
    */
   public int getDepth() {
      if (this.depth != -1) {
         return this.depth;
      } else {
         if (this.parent != null) {
            this.depth = this.parent.getDepth() + 1;
         } else {
            this.depth = 0;
         }

         return this.depth;
      }
   }

   @NotNull
   public String getHtml() {
      // With "toc_with_title" true (the default) the list, which then links to the title, comes
      // before the <h1>; otherwise it follows the <h1>.
      StringBuilder sb = new StringBuilder();
      String toc = this.buildToc();
      boolean addToc = !toc.isEmpty();
      boolean showTitleInToc = this.showTitleInToc();
      if (addToc && showTitleInToc) {
         sb.append(toc);
      }

      // The title gets id '0' to match the "#0" link in the contents list.
      sb.append("<h1 id='0'>").append(this.getName()).append("</h1>\n");
      if (addToc && !showTitleInToc) {
         sb.append(toc);
      }

      sb.append(XmlUtils.elementToString(this.element));
      return sb.toString();
   }

   private boolean showTitleInToc() {
      return XmlUtils.getBooleanAttribute(this.element, "toc_with_title", true);
   }

   /**
    * Returns "" unless the element has toc="true"; each h2 directly under the element must carry a
    * non-blank id to be linked.
    */
   @NotNull
   private String buildToc() {
      if (!XmlUtils.getBooleanAttribute(this.element, "toc", false)) {
         return "";
      } else {
         StringBuilder sb = new StringBuilder();
         sb.append("<ul>\n");
         if (this.showTitleInToc()) {
            sb.append("<li>").append("<a href='#0'>").append(this.getName()).append("</a>").append("</li>\n");
         }

         for(Element h2 : XmlUtils.getChildren(this.element, "h2")) {
            String id = h2.getAttribute("id");
            if (Strings.isBlank(id)) {
               throw new RuntimeException("There is no 'id' attribute; h2=" + ElementFormatter.getInstance().format(h2) + "; file=" + this.file);
            }

            sb.append("<li>").append("<a href='#").append(id).append("'>").append(h2.getTextContent()).append("</a>").append("</li>\n");
         }

         sb.append("</ul>\n");
         return sb.toString();
      }
   }
}
