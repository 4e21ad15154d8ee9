/*
 * Owns the current method filter set. A built-in table of named pattern groups is merged with a
 * saved XML config into an immutable MethodMatcher, which other code reads through getFilterSet or
 * getEnvironment. The constructor registers with the save manager, fills in the defaults and then
 * loads, because loading reads the defaults. save writes each group back, storing a pattern only
 * when it differs from the default, and lists default groups that are absent from the set as
 * deleted so the next load does not bring them back. Listeners hear of changes only through
 * setCollapsed or an explicit notifyListeners call.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ConfigStore;
import com.alvero.injection.SaveManager;
import com.alvero.injection.Saveable;
import com.alvero.snapshot.ScriptSource;
import com.alvero.support.Strings;
import com.alvero.support.XmlChildIterator;
import com.alvero.support.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class FilterManager implements Saveable {
  /**
   * Maps each group name to its patterns, joined one per line. It is filled once by initDefaults
   * and then only read, by loadFilters and save, to tell built-in text apart from user edits.
   */
  private final @NotNull HashMap<String, String> defaultFilters = new HashMap<>();

  /**
   * Each pattern becomes one line, which MethodMatcher parses as one rule; calling again with the
   * same group name replaces the earlier entry.
   */
  private void addDefault(@NotNull String group, @NotNull String... filters) {
    defaultFilters.put(group, Strings.join(filters, "\n", false));
  }

  /**
   * A pattern without ':' is matched against the first name MethodMatcher checks, '*' stands for
   * any run of characters, and a leading '+' marks an include rule that wins over excludes. So
   * "org.apache.*" filters Apache names while "+org.apache.maven.*" keeps Maven ones shown.
   */
  private void initDefaults() {
    addDefault(
        "apache.org",
        "org.apache.*",
        "+org.apache.jsp.*",
        "+org.apache.maven.*"
    );

    addDefault(
        "Apple",
        "com.apple.*",
        "apple.*"
    );

    addDefault(
        "Azul",
        "com.azul.*"
    );

    addDefault(
        "BSON",
        "org.bson.*"
    );

    addDefault(
        "Caffeine",
        "com.github.benmanes.caffeine.*"
    );

    addDefault(
        "Code generation",
        "org.objectweb.asm.*",
        "org.antlr.*",
        "net.bytebuddy.*",
        "net.sf.cglib.*",
        "org.aspectj.*",
        "javassist.*",
        "serp.*"
    );

    addDefault(
        "Core JDK classes",
        "java.*",
        "javax.*",
        "sun.*",
        "sunw.*",
        "com.sun.*",
        "org.omg.*",
        "org.ietf.*",
        "COM.rsa.*",
        "jrockit.*",
        "javafx.*",
        "jdk.*",
        "$Proxy*"
    );

    addDefault(
        "DataNucleus",
        "org.datanucleus.*"
    );

    addDefault(
        "Eclipse",
        "org.eclipse.*"
    );

    addDefault(
        "Ehcache",
        "net.sf.ehcache.*"
    );

    addDefault(
        "GlassFish",
        "org.glassfish.*",
        "org.jvnet.hk2.*"
    );

    addDefault(
        "GNU classes",
        "gnu.*"
    );

    addDefault(
        "Google",
        "com.google.*"
    );

    addDefault(
        "Gradle",
        "org.gradle.*"
    );

    addDefault(
        "Groovy",
        "org.codehaus.groovy.*",
        "groovy.lang.*",
        "groovyjarjarasm.*",
        "+org.codehaus.groovy.runtime.DefaultGroovyMethods",
        "+org.codehaus.groovy.runtime.DefaultGroovyStaticMethods"
    );

    addDefault(
        "Hibernate",
        "org.hibernate.*"
    );

    addDefault(
        "IBM",
        "com.ibm.*",
        "+com.ibm.websphere.samples.*"
    );

    addDefault(
        "IntelliJ IDEA run",
        "com.intellij.rt.execution.*"
    );

    addDefault(
        "Jakarta",
        "jakarta.*"
    );

    addDefault(
        "Java Flight Recorder (JFR)",
        "jdk.jfr.internal.instrument.*"
    );

    addDefault(
        "JBoss",
        "org.jboss.*",
        "org.jbossmq.*",
        "org.enhydra.*",
        "org.xnio.*",
        "org.jgroups.*",
        "org.infinispan.*",
        "com.arjuna.*",
        "org.hsql.*"
    );

    addDefault(
        "JCTools",
        "org.jctools.*"
    );

    addDefault(
        "Jetty",
        "listeners.*",
        "compressionFilters.*",
        "filters.*",
        "org.mortbay.*",
        "net.sourceforge.eclipsejetty.*"
    );

    addDefault(
        "JNR (Java Native Runtime)",
        "jnr.*",
        "com.kenai.jffi.*"
    );

    addDefault(
        "Joda Time",
        "org.jadira.usertype.*",
        "org.joda.time.*"
    );

    addDefault(
        "JRuby",
        "org.jruby.*",
        "jline.*"
    );

    // "$py" has no '*', so it filters only a name exactly equal to it.
    addDefault(
        "Jython",
        "org.python.*",
        "+org.python.pycode.*",
        "$py"
    );

    addDefault(
        "Logging",
        "ch.qos.logback.*",
        "org.slf4j.*"
    );

    addDefault(
        "mozilla.org",
        "org.mozilla.*"
    );

    addDefault(
        "NetBeans",
        "org.netbeans.*",
        "org.openide.*"
    );

    addDefault(
        "Netty",
        "io.netty.*"
    );

    // The include line keeps any name under com.mongodb that contains "Test" shown, even though
    // the line above excludes the package.
    addDefault(
        "NoSQL",
        "com.mongodb.*",
        "+com.mongodb.*Test*",
        "com.datastax.*",
        "com.codahale.*"
    );

    addDefault(
        "Open Liberty",
        "io.openliberty.*"
    );

    addDefault(
        "OpenJ9",
        "openj9.*"
    );

    addDefault(
        "OpenTelemetry",
        "io.opentelemetry.*",
        "io.opentracing.*",
        "io.jaegertracing.*"
    );

    addDefault(
        "Orion / Oracle9i",
        "com.evermind.*",
        "com.orionserver.*"
    );

    addDefault(
        "OSGi",
        "org.osgi.*"
    );

    addDefault(
        "Reactor",
        "reactor.*"
    );

    addDefault(
        "Resin",
        "com.caucho.*"
    );

    addDefault(
        "Scala",
        "scala.tools.*",
        "scala.*"
    );

    addDefault(
        "Spring",
        "org.springframework.*",
        "+org.springframework.samples.*"
    );

    addDefault(
        "SQL",
        "org.hsqldb.*",
        "org.h2.*",
        "com.mysql.*",
        "com.microsoft.sqlserver.*",
        "org.postgresql.*"
    );

    addDefault(
        "Tapestry",
        "$Page*",
        "$Request*",
        "$Property*",
        "$Dispatch*",
        "$Markup*",
        "$Http*",
        "+*TapestryFilter*"
    );

    addDefault(
        "Tests",
        "junit.*",
        "org.junit.*",
        "org.testng.*",
        "com.beust.*",
        "org.spockframework.*"
    );

    addDefault(
        "Undertow",
        "io.undertow.*"
    );

    addDefault(
        "WebLogic",
        "weblogic.*",
        "oracle.*",
        "com.oracle.*",
        "com.beasys.*",
        "com.bea.*",
        "c8*",
        "bsh.*",
        "COM.cloudscape.*",
        "antlr.*",
        "com.wles.*",
        "org.owasp.*",
        "kodo.*",
        "com.tangosol.*",
        "schemacom_bea_xml.*",
        "com.octetstring.*",
        "com.certicom.*",
        "com.rsa.*",
        "com.pointbase.*",
        "com.asn1c.*",
        "com.acumenat.*",
        "com.adventnet.*",
        "netscape.*"
    );

    addDefault(
        "WildFly",
        "org.wildfly.*",
        "org.jberet.*",
        "io.smallrye.*",
        "org.jipijapa.*"
    );

    addDefault(
        "XML and JSON",
        "org.w3c.*",
        "org.xml.*",
        "org.jdom.*",
        "org.jcp.xml.*",
        "org.json.*",
        "org.dom4j.*",
        "org.kxml*",
        "org.codehaus.jackson.*",
        "net.sf.json.*",
        "com.fasterxml.*",
        "com.ctc.wstx.*",
        "GregorSamsa"
    );

    addDefault(
        "AlveRo Agent",
        "com.alvero.*"
    );
  }

  /**
   * Replaced whole by setFilterSet and never changed in place; it holds EMPTY only until
   * loadFilters runs in the constructor.
   */
  @NotNull
  private MethodMatcher filterSet = MethodMatcher.EMPTY;
  private final @NotNull ConfigStore configStore;

  public FilterManager(@NotNull ConfigStore store, @NotNull SaveManager saveManager) {
    configStore = store;
    saveManager.register(this);
    // initDefaults must run before loadFilters, which falls back to the defaults and uses them to
    // fill in default patterns and groups.
    initDefaults();
    loadFilters();
  }

  public interface FilterListener {
    void filtersChanged();
  }

  /**
   * Guarded by this object's monitor through the synchronized methods.
   */
  private final @NotNull ArrayList<FilterListener> listeners = new ArrayList<>(2);

  public synchronized void addListener(@NotNull FilterListener l) {
    // Adding the same listener twice fails this check instead of leading to duplicate calls.
    Preconditions2.requireFalse(listeners.contains(l));
    listeners.add(l);
  }

  public synchronized void removeListener(@NotNull FilterListener l) {
    listeners.remove(l);
  }

  public synchronized void notifyListeners() {
    // Walks by index from the end, so a listener that removes itself from inside filtersChanged
    // does not make the loop skip another listener.
    for (int i = listeners.size() - 1; i >= 0; --i) {
      listeners.get(i).filtersChanged();
    }
  }

  /** The filter set, under the name the call trees read it by. */
  @NotNull
  public MethodMatcher getEnvironment() {
    return getFilterSet();
  }

  @NotNull
  public MethodMatcher getFilterSet() {
    return filterSet;
  }

  /**
   * Does not notify listeners; callers that need that call notifyListeners themselves, as
   * setCollapsed does.
   */
  public void setFilterSet(@NotNull MethodMatcher filterSet) {
    this.filterSet = filterSet;
  }

  @SuppressWarnings("CollectionWithoutInitialCapacity")
  private void loadFilters() {
    final ArrayList<ScriptSource> filters = new ArrayList<>();
    final String path = getConfigPath();
    final Element root = configStore.loadConfig(path);
    final boolean collapse;
    // With no saved config, every default group is used, enabled and sorted by name ignoring case,
    // with collapse switched on.
    if (root == null) {
      collapse = true;
      final ArrayList<String> groups = new ArrayList<>(defaultFilters.keySet());
      //noinspection TooBroadScope
      groups.sort(String.CASE_INSENSITIVE_ORDER);
      //noinspection TooBroadScope
      for (String name : groups) {
        filters.add(new ScriptSource(name, defaultFilters.get(name), true));
      }
    } else {
      // A missing attribute reads as an empty string under DOM, so collapse then stays off.
      collapse = "true".equals(root.getAttribute("collapse"));
      final HashSet<String> names = new HashSet<>();
      // Saved groups keep the order they were written in; active defaults to true when the
      // attribute is absent.
      for (Element e : new XmlChildIterator(root, "filter")) {
        final String name = XmlUtils.getRequiredAttribute(e, "name");
        final String text = XmlUtils.getAttribute(e, "pattern");
        final boolean active = XmlUtils.getBooleanAttribute(e, "active", true);
        names.add(name);
        // No pattern attribute means the group was saved equal to its default, so the current
        // default text is used; a name with no default then gets an empty pattern.
        final String value = text != null ? text : Strings.orEmpty(defaultFilters.get(name));
        filters.add(new ScriptSource(name, value, active));
      }
      // Deleted entries only record the name, so the default group of that name is not added back
      // below.
      for (Element e : new XmlChildIterator(root, "deleted")) {
        final String name = XmlUtils.getRequiredAttribute(e, "name");
        names.add(name);
      }
      // Default groups that the config names neither as a filter nor as deleted are appended
      // enabled, in hash map order rather than sorted.
      for (Map.Entry<String, String> entry : defaultFilters.entrySet()) {
        String group = entry.getKey();
        if (!names.contains(group)) {
          filters.add(new ScriptSource(group, entry.getValue(), true));
        }
      }
    }
    setFilterSet(new MethodMatcher(filters, collapse));
  }

  @Override
  public void save() {
    final Element root = XmlUtils.createRootElement(getConfigName());
    final Document doc = root.getOwnerDocument();
    // Names still left in this copy after the loop are default groups missing from the set, and
    // these are then written as deleted.
    final HashSet<String> defaultFiltersCopy = new HashSet<>(defaultFilters.keySet());
    for (ScriptSource filter : filterSet.getRules()) {
      Element e = doc.createElement("filter");
      root.appendChild(e);
      String name = filter.getName();
      String text = filter.getContent();
      String defF = defaultFilters.get(name);
      e.setAttribute("name", name);
      // The pattern is written only when it differs from the default; for a name with no default,
      // defF is null, so the pattern is always written.
      if (!text.equals(defF)) {
        e.setAttribute("pattern", text);
      }
      e.setAttribute("active", Boolean.toString(filter.isEnabled()));
      defaultFiltersCopy.remove(name);
    }
    root.setAttribute("collapse", Boolean.toString(filterSet.collapse));
    for (String missedFilter : defaultFiltersCopy) {
      Element e = doc.createElement("deleted");
      root.appendChild(e);
      e.setAttribute("name", missedFilter);
    }
    configStore.saveConfig(getConfigPath(), doc);
  }

  public void setCollapsed(boolean collapsed) {
    // MethodMatcher is immutable, so the same groups are rebuilt into a new matcher with the new
    // collapse flag before listeners hear of it.
    setFilterSet(filterSet.withCollapse(collapsed));
    notifyListeners();
  }

  @NotNull
  private static String getConfigName() {
    return "filters-j2016";
  }

  @NotNull
  private static String getConfigPath() {
    // Yields "/filters-j2016.xml", the path that both loadFilters and save use.
    return '/' + getConfigName() + ".xml";
  }
}
