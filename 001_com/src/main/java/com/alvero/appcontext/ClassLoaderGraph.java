/*
 * Splits a heap snapshot into application entries by class loader, each entry holding a set of
 * object ids plus a name and a root string. The constructor runs all passes in a fixed order. It
 * first builds a map from each ancestor loader to the loaders beneath it and a map of deployment
 * links, then runs one group of scanners per kind of server structure. Plain scanners index helper
 * objects into multi-maps, and marking scanners turn each matched root into a frame of objects.
 * Frames become entries through addEntry, which queues storing work on tasks; the constructor
 * waits for that queue and then drops it, and afterwards findEntry reports which entry, if any,
 * holds a given object.
 */
package com.alvero.appcontext;

import app.hash.IntObjectMap;
import app.hash.MapIterator;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ak.aa.grouping.TaskQueue;
import com.alvero.snapshot.appcontext.fields.FieldReader;
import com.alvero.snapshot.ids.IdIterator;
import com.alvero.snapshot.ids.IdSet;
import com.alvero.util.IntMultiMap;
import com.alvero.util.NumberParser;

import java.util.ArrayList;
import java.util.Iterator;

public class ClassLoaderGraph {
    public static final boolean DEBUG = false;
    private static final String NAME_UNDEFINED = "<Name undefined>";
    private final HeapMemory snapshot;
    /**
     * Holds entries in the order their storing tasks ran, and findEntry returns the first match,
     * so earlier entries win when sets overlap. Writes are synchronized on the list itself.
     */
    private final ArrayList<WebAppInfo> loaderEntries;
    /**
     * Non-null only while the constructor runs and set to null at its end, so addEntry can only be
     * used during construction.
     */
    TaskQueue tasks;

    /**
     * Visits every instance of the classes returned by {@link #getClassNames()}.
     * The whole scan runs in the constructor.
     */
    private abstract class InstanceScanner {
        InstanceScanner() {
            // init runs before getClassNames so subclasses can set up their state before the scan.
            // It is called from this constructor, before any subclass constructor body runs.
            init();
            IdSet lookup = null;
            for (String name : getClassNames()) {
                int classId = ClassLoaderGraph.this.snapshot.findClassId(name);
                // A class id of 0 means the name was not found, and that name is skipped.
                if (classId != 0) {
                    IdSet found = InstanceFinder.findInstances(ClassLoaderGraph.this.snapshot.getAllObjects(), true, classId);
                    // The first found set becomes the accumulator and later ones are unioned into
                    // it, so instances of all names are visited from one set.
                    if (lookup == null) {
                        lookup = found;
                    } else {
                        lookup.union(found);
                    }
                }
            }
            // None of the names exists in the snapshot, so nothing is visited.
            if (lookup == null) {
                return;
            }
            IdIterator it = lookup.idIterator();
            while (it.hasNext()) {
                // An exception while visiting one instance skips only that instance, and the scan
                // goes on with the next id.
                try {
                    visitInstance(it.next());
                } catch (Exception unused) {
                }
            }
        }

        protected void init() {
        }

        @NotNull
        abstract String[] getClassNames();

        abstract void visitInstance(int i);
    }

    private abstract class SingleClassScanner extends InstanceScanner {
        @NotNull
        abstract String getClassName();

        private SingleClassScanner() {
            super();
        }

        @Override
        @NotNull
        final String[] getClassNames() {
            String[] classNames = {getClassName()};
            return classNames;
        }
    }

    /**
     * Collects a frame of objects per matched instance; after the scan, every object whose
     * class loader was marked into a frame is added to it, and {@link #visitMatch} is called per frame.
     */
    abstract class MarkingScanner extends InstanceScanner {
        /**
         * Holds one frame per root object id, filled by createFrame and handed to visitMatch after
         * the scan.
         */
        private IntObjectMap<IdSet> roots;
        /**
         * Maps a class loader id to the frame that its objects go into.
         */
        private IntObjectMap<IdSet> marks;

        @NotNull
        abstract String getRootClassName();

        abstract void visitMatch(int i, @NotNull IdSet idSet);

        @Override
        protected void init() {
            super.init();
            // Assigned here rather than by field initializers because this runs inside the
            // superclass constructor, before this class's initializers. An initializer would
            // overwrite the maps filled during the scan.
            this.roots = new IntObjectMap<>();
            this.marks = new IntObjectMap<>();
        }

        protected MarkingScanner() {
            super();
            // No root instance was framed, so the pass over all objects is skipped and visitMatch
            // is never called.
            if (this.roots.isEmpty()) {
                return;
            }
            // Adds every object in the snapshot to the frame registered for its class loader, if
            // there is one. Objects whose loader was never marked stay out.
            IdIterator it = ClassLoaderGraph.this.snapshot.getAllObjects().idIterator();
            while (it.hasNext()) {
                int objectId = it.next();
                IdSet idSet = this.marks.get(ClassLoaderGraph.this.snapshot.getClassLoaderId(objectId));
                if (idSet != null) {
                    idSet.mark(objectId);
                }
            }
            MapIterator entries = this.roots.entryIterator();
            while (entries.hasNext()) {
                entries.advance();
                // A failing visitMatch loses only that frame's entry.
                try {
                    visitMatch(entries.key(), (IdSet) entries.value());
                } catch (Exception unused) {
                }
            }
        }

        @NotNull
        final IdSet createFrame(int mainObjectId) {
            // The frame starts out holding the root object itself, so every entry includes its
            // root.
            IdSet frame = ClassLoaderGraph.this.snapshot.createIdSet();
            this.roots.put(mainObjectId, frame);
            frame.mark(mainObjectId);
            return frame;
        }

        /**
         * Registers each id as a loader whose objects belong to mainSet, and also adds the ids
         * themselves to the set. An empty array changes nothing.
         */
        final void markAll(@NotNull IdSet mainSet, @NotNull int... objectIds) {
            for (int i : objectIds) {
                this.marks.put(i, mainSet);
            }
            mainSet.addAll(objectIds);
        }

        @Override
        @NotNull
        String[] getClassNames() {
            String[] classNames = {getRootClassName()};
            return classNames;
        }
    }

    private int loadLink(@NotNull IdSet result, int instance, String fieldName) {
        if (instance == 0) {
            return 0;
        }
        int link;
        try {
            link = FieldReader.getReference(this.snapshot, instance, fieldName);
        } catch (Exception unused) {
            return 0;
        }
        result.add(link);
        return link;
    }

    final String readString(int instance, String fieldName, @Nullable String defaultValue) {
        return FieldReader.getString(this.snapshot, instance, fieldName, defaultValue, true);
    }

    /**
     * Next id for a new entry, starting just above the id of WebAppInfo.NONE. It is only
     * incremented inside the synchronized block in addEntry.
     */
    private int nextId;

    /**
     * Read failures are not caught here; inside scanner callbacks they end that instance's visit.
     */
    int readRef(int instance, String fieldName) {
        return FieldReader.getReference(this.snapshot, instance, fieldName);
    }

    public ClassLoaderGraph(@NotNull HeapMemory snapshot) {
        this.nextId = WebAppInfo.NONE.id + 1;
        this.snapshot = snapshot;
        this.loaderEntries = new ArrayList<>();
        this.tasks = new TaskQueue();
        // Built first because every root pass below uses this ancestor-to-descendant loader map.
        IntMultiMap buildParentMap = buildParentMap();
        IntMultiMap buildDeploymentLinks = buildDeploymentLinks();
        // Thread roots are added twice, first with the flag true and then with it false, before
        // any server-specific pass.
        addThreadRoots(buildParentMap, buildDeploymentLinks, true);
        addThreadRoots(buildParentMap, buildDeploymentLinks, false);
        // The order of these passes matters, because some later passes skip roots or loaders that
        // findEntry already places in an earlier entry.
        addWebappRoots(buildParentMap);
        addModuleRoots(buildParentMap);
        addWebAppContextRoots(buildParentMap);
        addWebsphereRoots(buildParentMap);
        addServletRoots(buildParentMap);
        addJettyServletRoots(buildParentMap);
        // Waits for every queued addEntry store so loaderEntries is complete before the queue is
        // dropped.
        this.tasks.awaitAll();
        this.tasks = null;
    }

    public final boolean hasEntries() {
        return !this.loaderEntries.isEmpty();
    }

    @NotNull
    public WebAppInfo findEntry(int instance) {
        Iterator<WebAppInfo> it = this.loaderEntries.iterator();
        while (it.hasNext()) {
            WebAppInfo entry = it.next();
            if (Checks.notNull(entry.rootSet).contains(instance)) {
                return entry;
            }
        }
        return WebAppInfo.NONE;
    }

    public void addEntry(@NotNull final IdSet newObjects, @NotNull final String name, @NotNull final String root) {
        // Storing the id set runs on the task queue, and the entry is appended with the next id
        // when the task runs, so ids follow the order in which tasks run.
        this.tasks.submit(() -> {
            IdSet stored = snapshot.getIdSetStore().store(newObjects);
            synchronized (this.loaderEntries) {
                this.loaderEntries.add(new WebAppInfo(stored, name, root, nextId++));
            }
        });
    }

    private void addThreadRoots(final IntMultiMap up, IntMultiMap down, final boolean runtimeCtx) {
        // Thread ids keyed by their contextClassLoader. Threads with no context loader are left
        // out.
        final IntMultiMap threadLoaders = new IntMultiMap();
        new SingleClassScanner() {
            @Override
            @NotNull
            String getClassName() {
                return "java.lang.Thread";
            }

            @Override
            void visitInstance(int threadId) {
                int loader = readRef(threadId, "contextClassLoader");
                if (loader != 0) {
                    threadLoaders.put(loader, threadId);
                }
            }
        };
        // The gathered map, both link maps and the flag go to ThreadLoaderScanner, which is
        // constructed only for its effect.
        new ThreadLoaderScanner(this, runtimeCtx, up, down, threadLoaders);
    }

    private void addWebappRoots(IntMultiMap up) {
        final IntMultiMap applicationLoaders = new IntMultiMap();
        final IntObjectMap contextRoots = new IntObjectMap();
        new SingleClassScanner() {
            @Override
            @NotNull
            String getClassName() {
                return "com.sun.enterprise.deployment.WebBundleDescriptor";
            }

            @Override
            void visitInstance(int instance) {
                // Indexes each descriptor by its application: the context root, with an empty
                // default, and the descriptor's loader when it has one.
                String contextRoot = readString(instance, "contextRoot", "");
                int application = readRef(instance, "application");
                contextRoots.put(application, contextRoot);
                int loader = readRef(instance, "classLoader");
                if (loader != 0) {
                    applicationLoaders.put(application, loader);
                }
            }
        };
        new MarkingScanner() {
            @Override
            @NotNull
            String getRootClassName() {
                return "com.sun.enterprise.deployment.Application";
            }

            @Override
            void visitInstance(int instance) {
                // Pending entries must be stored before findEntry is asked, so an application
                // already placed in an entry by an earlier pass is skipped.
                tasks.awaitAll();
                if (!findEntry(instance).isUnassigned()) {
                    return;
                }
                int loader = readRef(instance, "classLoader");
                if (loader == 0) {
                    return;
                }
                IdSet createFrame = createFrame(instance);
                // The frame takes the application's loader, every loader beneath it and the
                // loaders of its descriptors, so objects of all of them join this entry.
                markAll(createFrame, new int[]{loader});
                markAll(createFrame, up.get(loader));
                markAll(createFrame, applicationLoaders.get(instance));
            }

            @Override
            void visitMatch(int instance, @NotNull IdSet newObjects) {
                // The name falls back from appName to moduleID to the undefined-name text. A
                // missing context root is passed through NumberParser.orEmpty.
                String name = readString(instance, "appName", null);
                if (name == null) {
                    name = readString(instance, "moduleID", "<Name undefined>");
                }
                String contextRoot = (String) contextRoots.get(instance);
                addEntry(newObjects, name, NumberParser.orEmpty(contextRoot));
            }
        };
    }

    private void addModuleRoots(IntMultiMap up) {
        new MarkingScanner() {
            @Override
            @NotNull
            String getRootClassName() {
                return "org.jboss.as.server.moduleservice.ModuleLoadService";
            }

            @Override
            void visitInstance(int instance) {
                // Follows the chain from service to module to module loader, and a missing link at
                // either step skips the service.
                int module = readRef(instance, "module");
                if (module == 0) {
                    return;
                }
                int moduleLoader = readRef(module, "moduleClassLoader");
                if (moduleLoader == 0) {
                    return;
                }
                tasks.awaitAll();
                WebAppInfo entry = findEntry(moduleLoader);
                // If that loader is already in an entry, the module object joins that entry's set
                // and no new frame is made.
                if (!entry.isUnassigned()) {
                    Checks.notNull(entry.rootSet).add(module);
                    return;
                }
                // The frame is rooted at the module rather than the service, so visitMatch
                // receives module ids.
                IdSet createFrame = createFrame(module);
                markAll(createFrame, new int[]{moduleLoader});
                markAll(createFrame, up.get(moduleLoader));
            }

            @Override
            void visitMatch(int instance, @NotNull IdSet newObjects) {
                // The entry name is read from the module's identifier, and the root string is
                // always empty.
                int identifier = readRef(instance, "identifier");
                addEntry(newObjects, readString(identifier, "name", "<Name undefined>"), "");
            }
        };
    }

    private void addWebAppContextRoots(IntMultiMap up) {
        // Servlet contexts and modules are indexed by application context in two passes, before
        // the marking pass needs them.
        final IntMultiMap modules = new IntMultiMap();
        final IntMultiMap servletContexts = new IntMultiMap();
        new SingleClassScanner() {
            @Override
            @NotNull
            String getClassName() {
                return "weblogic.servlet.internal.WebAppServletContext";
            }

            @Override
            void visitInstance(int instance) {
                int appContext = readRef(instance, "appCtx");
                if (appContext != 0) {
                    servletContexts.put(appContext, instance);
                }
            }
        };
        new SingleClassScanner() {
            @Override
            @NotNull
            String getClassName() {
                return "weblogic.servlet.internal.WebAppModule";
            }

            @Override
            void visitInstance(int instance) {
                int appContext = readRef(instance, "appCtx");
                if (appContext != 0) {
                    modules.put(appContext, instance);
                }
            }
        };
        new MarkingScanner() {
            @Override
            @NotNull
            String getRootClassName() {
                return "weblogic.application.internal.ApplicationContextImpl";
            }

            @Override
            void visitInstance(int instance) {
                // Application contexts without an app class loader are skipped.
                int loader = readRef(instance, "appClassLoader");
                if (loader == 0) {
                    return;
                }
                IdSet createFrame = createFrame(instance);
                markAll(createFrame, new int[]{loader});
                markAll(createFrame, up.get(loader));
            }

            @Override
            void visitMatch(int instance, @NotNull IdSet newObjects) {
                int[] contexts = servletContexts.get(instance);
                // The application's servlet contexts and modules join the frame directly, though
                // their loaders are not marked.
                newObjects.addAll(contexts);
                newObjects.addAll(modules.get(instance));
                String name = null;
                String contextPath = "";
                // Name and path come from the servlet context only when there is exactly one. With
                // two or more, the name comes from appId and the path stays empty.
                if (contexts.length == 1) {
                    name = readString(contexts[0], "displayName", null);
                    contextPath = readString(contexts[0], "contextPath", "");
                }
                if (name == null) {
                    name = readString(instance, "appId", "<Name undefined>");
                }
                addEntry(newObjects, name, contextPath);
            }
        };
    }

    private void addServletRoots(final IntMultiMap up) {
        final IntMultiMap contextServlets = new IntMultiMap();
        // Each pair is a class name and the field that holds its context, and every instance with
        // a non-zero context is indexed under that context id.
        for (String[] pair : new String[][]{new String[]{"org.mortbay.jetty.servlet.DefaultServlet", "context"}, new String[]{"org.mortbay.jetty.servlet.ServletHandler", "_servletContext"}, new String[]{"org.apache.jasper.servlet.JspServlet", "context"}, new String[]{"org.apache.jasper.compiler.JspRuntimeContext", "context"}}) {
            final String className = pair[0];
            final String fieldName = pair[1];
            new SingleClassScanner() {
                @Override
                @NotNull
                String getClassName() {
                    return className;
                }

                @Override
                void visitInstance(int instance) {
                    int context = readRef(instance, fieldName);
                    if (context != 0) {
                        contextServlets.put(context, instance);
                    }
                }
            };
        }
        // The scanner built last receives the loader map and the servlets indexed by context.
        new MortbayWebAppScanner(this, up, contextServlets);
    }

    private void addJettyServletRoots(final IntMultiMap up) {
        final IntMultiMap apps = new IntMultiMap();
        final IntMultiMap contextServlets = new IntMultiMap();
        // Uses the same indexing as addServletRoots with a different set of class and field pairs.
        for (String[] pair : new String[][]{new String[]{"org.eclipse.jetty.servlet.DefaultServlet", "_servletContext"}, new String[]{"org.eclipse.jetty.servlet.ServletHandler", "_servletContext"}, new String[]{"org.apache.jasper.servlet.JspServlet", "context"}, new String[]{"org.apache.jasper.compiler.JspRuntimeContext", "context"}}) {
            final String className = pair[0];
            final String fieldName = pair[1];
            new SingleClassScanner() {
                @Override
                @NotNull
                String getClassName() {
                    return className;
                }

                @Override
                void visitInstance(int instance) {
                    int context = readRef(instance, fieldName);
                    if (context != 0) {
                        contextServlets.put(context, instance);
                    }
                }
            };
        }
        // Deployed apps are also indexed by their context, for the scanner built last.
        new SingleClassScanner() {
            @Override
            @NotNull
            String getClassName() {
                return "org.eclipse.jetty.deploy.App";
            }

            @Override
            void visitInstance(int instance) {
                int context = readRef(instance, "_context");
                if (context != 0) {
                    apps.put(context, instance);
                }
            }
        };
        new JettyWebAppScanner(this, up, apps, contextServlets);
    }

    private void addWebsphereRoots(final IntMultiMap up) {
        final IntMultiMap contextServlets = new IntMultiMap();
        // Jar loaders are keyed by the loader in their classLoader field and servlet wrappers by
        // their context, and both maps go to the scanner built last.
        final IntMultiMap jarLoaders = new IntMultiMap();
        new SingleClassScanner() {
            @Override
            @NotNull
            String getClassName() {
                return "com.ibm.ws.classloader.JarClassLoader";
            }

            @Override
            void visitInstance(int instance) {
                int loader = readRef(instance, "classLoader");
                if (loader != 0) {
                    jarLoaders.put(loader, instance);
                }
            }
        };
        new SingleClassScanner() {
            @Override
            @NotNull
            String getClassName() {
                return "com.ibm.ws.webcontainer.servlet.ServletWrapperImpl";
            }

            @Override
            void visitInstance(int instance) {
                int context = readRef(instance, "context");
                if (context != 0) {
                    contextServlets.put(context, instance);
                }
            }
        };
        new WebSphereAppScanner(this, up, jarLoaders, contextServlets);
    }

    /** Maps every ancestor class loader to the loaders below it in the parent chain. */
    private IntMultiMap buildParentMap() {
        IntMultiMap parentMap = new IntMultiMap();
        // The id set is closed by try-with-resources once the map is returned.
        try (IdSet loaders = this.snapshot.createIdSet()) {
            // Gathers the class loader of every class into one id set.
            for (int i : this.snapshot.getClassIds()) {
                loaders.add(this.snapshot.getClassLoaderId(i));
            }
            IdIterator it = loaders.idIterator();
            while (it.hasNext()) {
                int loader = it.next();
                int parent = loader;
                // Walks the parent chain to its end, recording the starting loader under each
                // ancestor. For example, loader C with parent B, where B has parent A, gives B→C
                // and A→C; B's own walk adds A→B, so A maps to both C and B.
                while (true) {
                    try {
                        // A failed read of the parent field ends the walk for this loader, as does
                        // a parent of 0.
                        parent = FieldReader.getReference(this.snapshot, parent, "parent");
                    } catch (Exception unused) {
                        break;
                    }
                    if (parent == 0) {
                        break;
                    }
                    parentMap.put(parent, loader);
                }
            }
            return parentMap;
        }
    }

    private IntMultiMap buildDeploymentLinks() {
        // Maps a class loader id to objects tied to it, gathered from four classes. The
        // constructor passes this map only to the thread-root passes.
        final IntMultiMap links = new IntMultiMap();
        new SingleClassScanner() {
            @Override
            @NotNull
            String getClassName() {
                return "org.apache.jasper.servlet.JspServlet";
            }

            @Override
            void visitInstance(int instance) {
                // Follows the context field three times. When the third hop is non-zero, it keys
                // both contexts and the servlet itself under that object.
                int context = readRef(instance, "context");
                int innerContext = readRef(context, "context");
                int loaderContext = readRef(innerContext, "context");
                if (loaderContext != 0) {
                    links.put(loaderContext, context);
                    links.put(loaderContext, innerContext);
                    links.put(loaderContext, instance);
                }
            }
        };
        new SingleClassScanner() {
            @Override
            @NotNull
            String getClassName() {
                return "org.jboss.as.web.deployment.WebInjectionContainer";
            }

            @Override
            void visitInstance(int instance) {
                // The remaining three classes each link their own loader field straight to the
                // instance. The field is spelled classloader here but classLoader in the two
                // scanners below.
                int loader = readRef(instance, "classloader");
                if (loader != 0) {
                    links.put(loader, instance);
                }
            }
        };
        new SingleClassScanner() {
            @Override
            @NotNull
            String getClassName() {
                return "com.sun.enterprise.deployment.Application";
            }

            @Override
            void visitInstance(int instance) {
                int loader = readRef(instance, "classLoader");
                if (loader != 0) {
                    links.put(loader, instance);
                }
            }
        };
        new SingleClassScanner() {
            @Override
            @NotNull
            String getClassName() {
                return "org.apache.catalina.core.DefaultInstanceManager";
            }

            @Override
            void visitInstance(int instance) {
                int loader = readRef(instance, "classLoader");
                if (loader != 0) {
                    links.put(loader, instance);
                }
            }
        };
        return links;
    }
}
