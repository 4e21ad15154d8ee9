package com.alvero.l;

import com.alvero.support.Strings;
import com.alvero.support.FileUtils;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import lombok.SneakyThrows;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public final class TopicCatalog {
   @NotNull
   private final HashMap<String, Topic> topicsById = new HashMap();
   @NotNull
   private final File directory;
   @NotNull
   private final Topic rootTopic;

   public TopicCatalog(@NotNull File directory) {
      this.rootTopic = new Topic();
      if (!directory.isDirectory()) {
         throw new RuntimeException(directory + " isn't a directory");
      } else {
         this.directory = directory;
         this.registerTopic(this.rootTopic);
      }
   }

   @NotNull
   public File getDirectory() {
      return this.directory;
   }

   private void registerTopic(@NotNull Topic topic) {
      this.topicsById.put(topic.getId(), topic);
   }

   @NotNull
   public Topic getRootTopic() {
      return this.rootTopic;
   }

   @NotNull
   public Topic getTopic(@NotNull String id) {
      return (Topic)Objects.requireNonNull((Topic)this.topicsById.get(id), () -> {
         return "Unknown topic; id=" + id;
      });
   }

   @Nullable2
   public Topic findTopic(@NotNull String id) {
      return (Topic)this.topicsById.get(id);
   }

   @NotNull
   public List<? extends Topic> getTopics() {
      return this.rootTopic.getSelfAndDescendants();
   }

   @NotNull
   public Set<? extends String> getTopicIds() {
      return this.getTopics().stream().map(Topic::getId).collect(Collectors.toSet());
   }

   public boolean containsTopic(@NotNull Topic topic) {
      return this.topicsById.containsKey(topic.getId());
   }

   @NotNull
   public TopicCatalog load() {
      this.loadTopicFiles();
      this.linkPlaylists();
      return this;
   }

   private void loadTopicFiles() {
      FileUtils.walkFiles(this.directory, new FileUtils.FileVisitor() {
         @Override
         public void visitFile(@NotNull File file) {
            if (FileUtils.hasExtension(file, ".xml")) {
               Document document = parseTopicXml(file);
               Element element = document.getDocumentElement();
               if (!element.getTagName().equals("topic")) {
                  throw new RuntimeException("Unknown XML element; file=" + file);
               } else {
                  // The topic ID is the lower-cased file name without ".xml", so "Intro.xml" and
                  // "intro.xml" in different folders collide and are rejected as duplicates.
                  String id = FileUtils.removeExtension(file.getName()).toLowerCase(Locale.US);
                  // The root topic is registered under "index" in the constructor, so a file named
                  // index.xml is also reported as a duplicate.
                  if (TopicCatalog.this.topicsById.containsKey(id)) {
                     throw new RuntimeException("Duplicate ID; " + id + "; file=" + file);
                  } else {
                     Topic topic = new Topic(file, element, id);
                     TopicCatalog.this.topicsById.put(id, topic);
                  }
               }
            }
         }
      });
   }

   private void linkPlaylists() {
      this.loadChildren(this.rootTopic, this.directory);
   }

   /**
    * Each directory must hold a "playlist" file; its IDs become the children of parent in file
    * order, and a subdirectory named after an ID supplies that topic's own children.
    */
   private void loadChildren(Topic parent, File directory) {
      File playlist = new File(directory, "playlist");

      for(String id : readPlaylist(playlist)) {
         Topic topic = ((Topic)Objects.requireNonNull((Topic)this.topicsById.get(id), () -> {
            return "Unknown topic; id=" + id + "; playlist=" + playlist;
         })).setParent(parent);
         File childDirectory = new File(directory, id);
         if (childDirectory.isDirectory()) {
            this.loadChildren(topic, childDirectory);
         }
      }

   }

   @NotNull
   private static Document parseTopicXml(File file) {
      String filePath = file.getAbsolutePath().replace('\\', '/');
      String s = FileUtils.readText(file);
      StringBuilder newText = new StringBuilder();

      // Single-line <code> fragments become non-breaking, with <...> and {...} placeholders in italics
      int pos = 0;
      int start;
      // Each pass pairs the next <code> with the next </code> after pos; nesting is not supported,
      // and a </code> that comes first is rejected below.
      while ((start = s.indexOf("<code>", pos)) != -1) {
         int end = s.indexOf("</code>", pos);
         if (end == -1) {
            throw new RuntimeException("unclosed: " + s.substring(pos));
         }

         if (end < start) {
            throw new RuntimeException("</code> before <code ...> in " + filePath);
         }

         newText.append(s, pos, start);
         String code = s.substring(start + "<code>".length(), end);
         // One-character fragments, multi-line blocks and fragments containing "no_expand" are
         // copied unchanged; for the rest "{name}" becomes "<i>&lt;name&gt;</i>", the same markup
         // that "&lt;name&gt;" gets.
         if (code.length() != 1 && !code.contains("no_expand") && !code.contains("\n")) {
            code = Strings.replace(code, "&lt;", "<i>&lt;");
            code = Strings.replace(code, "&gt;", "&gt;</i>");
            code = Strings.replace(code, "{", "<i>&lt;");
            code = Strings.replace(code, "}", "&gt;</i>");
            newText.append("<code class='nobr'>");
            newText.append(code);
            newText.append("</code>");
         } else {
            newText.append("<code>");
            newText.append(code);
            newText.append("</code>");
         }

         // Skips past the closing tag, so "a<code>x</code>b" leaves pos at the index of "b".
         pos = end + "</code>".length();
      }

      newText.append(s.substring(pos));
      String text2 = newText.toString();

      try {
         DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
         // External general and parameter entities are turned off before the builder is made, so a
         // DOCTYPE in a topic file cannot pull in outside content.
         documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
         // Parses the rewritten text, not the file, so positions in parse errors refer to the text
         // after the <code> rewrite.
         return builder.parse(new InputSource(new StringReader(text2)));
      } catch (Exception e) {
         throw new RuntimeException("error parsing " + file, e);
      }
   }

   @NotNull
   @SneakyThrows
   private static List<String> readPlaylist(@NotNull File playlist) {
      if (!playlist.isFile()) {
         throw new RuntimeException("Cannot read playlist: " + playlist.getAbsolutePath());
      } else {
         try (Stream<String> lines = Files.lines(playlist.toPath(), Strings.FILE_CHARSET)) {
            return lines.map(String::trim).filter((s) -> {
               return !s.isEmpty() && !s.startsWith("#");
            }).collect(Collectors.toList());
         }
      }
   }
}
