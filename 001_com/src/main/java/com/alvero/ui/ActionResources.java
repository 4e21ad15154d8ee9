/*
 * Holds the help-page handles that UI code passes around, each a HelpText built once in a static
 * initializer. Top-level pages are built from an id alone. The four groups JavaProfilerTopics,
 * DotNetProfilerTopics, YouMonitorTopics and ConnectionBrokerTopics also pass their group's
 * private base path, so one id such as "index" yields a separate handle in each group. Apart from
 * Result, which holds one int, the other small nested classes and the upper-case fields near the
 * end build nothing new: they re-export existing HelpText objects under the names their callers
 * use, so an alias is the same object (==) as its source. HelpTopics is the one part with
 * behaviour, turning a free-form id into a HelpText at run time. Each nested class initializes on
 * its own first use, so touching an alias class such as Labels also initializes the group it
 * points into.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;

/**
 * Everything callers use is static except the two lookup methods, which are reached through the
 * shared helpTopics (or RESOURCES) instance. Initializing this outer class builds every top-level
 * page, the HelpTopics instance and, because EVENTS reads eventKinds, the whole JavaProfilerTopics
 * group.
 */
public class ActionResources {
    /**
     * MONITORS is the same object as JavaProfilerTopics.monitorProfiling and
     * HelpTopics.MONITOR_PROFILING. First use of Extra therefore initializes JavaProfilerTopics if
     * that has not already happened.
     */
    public static final class Extra { @NotNull public static final HelpText MONITORS = JavaProfilerTopics.monitorProfiling; }

    /** The result an accepted dialog closes with (PopupContent.RESULT_OK), under the name the rename dialog uses. */
    public static final class Result {
        /**
         * A static final int with a literal initializer is a compile-time constant, so callers get
         * 0 inlined into their own class files. A new value here reaches a caller only after that
         * caller is recompiled.
         */
        public static final int OK = 0;
    }


    /**
     * Looks help pages up by id, for pages that have no constant here, e.g. "oome".
     */
    @NotNull
    public static final HelpTopics helpTopics = new HelpTopics();

    /**
     * Mixes two access styles. The static fields alias pages from the topic groups and are read
     * through the class name. The instance methods resolve any id string and are called on the
     * shared helpTopics object. Initializing this class also initializes ConnectionBrokerTopics
     * and JavaProfilerTopics, since its fields read from both.
     */
    public static final class HelpTopics {
        /**
         * The get_started_java page of ConnectionBrokerTopics, built with
         * connectionBrokerHelpPath, not the top-level one-argument form. Reading it is what pulls
         * ConnectionBrokerTopics in when HelpTopics initializes.
         */
        @NotNull
        public static final HelpText getStartedJava = ConnectionBrokerTopics.getStartedJava;

        /**
         * Shares its object with Extra.MONITORS, so the page for both is defined once, in
         * JavaProfilerTopics.monitorProfiling.
         */
        @NotNull
        public static final HelpText MONITOR_PROFILING = JavaProfilerTopics.monitorProfiling;

        /**
         * This field, SnapshotFormats.HPROF_SNAPSHOTS and Labels.HPROF_SNAPSHOTS all resolve to
         * the single JavaProfilerTopics.hprof object. The same holds for the three
         * PORTABLE_HEAP_DUMP fields and phd.
         */
        @NotNull
        public static final HelpText HPROF_SNAPSHOTS = JavaProfilerTopics.hprof;

        /**
         * The "phd" page under javaProfilerHelpPath, reached here without going through
         * SnapshotFormats.
         */
        @NotNull
        public static final HelpText PORTABLE_HEAP_DUMP = JavaProfilerTopics.phd;

        /**
         * The id may carry an anchor after '#'.
         */
        @NotNull
        public HelpText getTopic(@NotNull String id) {
            // Builds the result from the id text alone through HelpText.parse and never consults
            // the constants of this class. So getTopic("hprof") gives whatever parse makes of that
            // string, and nothing here makes it the JavaProfilerTopics.hprof object. It also means
            // an id needs no matching field to be looked up.
            return HelpText.parse(id);
        }

        /**
         * A second name for getTopic with the same contract.
         */
        @NotNull
        public HelpText get(@NotNull String id) {
            // A plain delegate, so both names always agree and any change to lookup belongs in
            // getTopic alone.
            return getTopic(id);
        }
    }

    /**
     * The four base paths are constant variables (final String with a literal initializer), so the
     * nested groups see them as inlined constants. A group can therefore initialize without
     * forcing ActionResources to initialize first. Each group passes exactly one of the four, in
     * every one of its fields.
     */
    @NotNull
    private static final String javaProfilerHelpPath = "/docs/java-profiler/2026.3/help";

    /**
     * Used only by DotNetProfilerTopics, as the second argument of all ten of its pages.
     */
    @NotNull
    private static final String dotnetProfilerHelpPath = "/docs/dotnet-profiler/2026.3/help";

    /**
     * Used only by YouMonitorTopics. No field repeats this literal, so editing it relocates that
     * whole group and nothing else.
     */
    @NotNull
    private static final String youmonitorHelpPath = "/docs/youmonitor/2021.12/help";

    /**
     * Used only by ConnectionBrokerTopics, whose pages HelpTopics.getStartedJava also reaches.
     */
    @NotNull
    private static final String connectionBrokerHelpPath = "/docs/connection-broker/2026.3/help";

    /**
     * Top-level topics pass only an id, so whatever location they resolve to is decided inside
     * HelpText, not here. These fields must stay above the upper-case alias declarations near the
     * end of the class. Java rejects a static initializer that reads a static field by simple name
     * before its declaration, so moving an alias up fails to compile.
     */
    @NotNull
    public static final HelpText activation = new HelpText("activation");

    @NotNull
    public static final HelpText ages = new HelpText("ages");

    @NotNull
    public static final HelpText allocClass = new HelpText("alloc_class");

    @NotNull
    public static final HelpText allocFlameGraph = new HelpText("alloc_flame_graph");

    @NotNull
    public static final HelpText allocHotSpotsByCount = new HelpText("alloc_hot_spots_by_count");

    @NotNull
    public static final HelpText allocHotSpotsBySize = new HelpText("alloc_hot_spots_by_size");

    @NotNull
    public static final HelpText allocMethodBackTraces = new HelpText("alloc_method_back_traces");

    @NotNull
    public static final HelpText allocMethodList = new HelpText("alloc_method_list");

    @NotNull
    public static final HelpText allocMethodMergedCallees = new HelpText("alloc_method_merged_callees");

    @NotNull
    public static final HelpText allocTelemetry = new HelpText("alloc_telemetry");

    @NotNull
    public static final HelpText allocTreeAllThreadsMerged = new HelpText("alloc_tree_all_threads_merged");

    @NotNull
    public static final HelpText allocTreeByThread = new HelpText("alloc_tree_by_thread");

    /**
     * Target of three aliases: ALLOCATIONS, ALLOCATION_PROFILING and ALLOCATION_ICON all hold this
     * one object.
     */
    @NotNull
    public static final HelpText allocationProfiling = new HelpText("allocation_profiling");

    @NotNull
    public static final HelpText annotation = new HelpText("annotation");

    @NotNull
    public static final HelpText api = new HelpText("api");

    @NotNull
    public static final HelpText architecture = new HelpText("architecture");

    @NotNull
    public static final HelpText attach = new HelpText("attach");

    @NotNull
    public static final HelpText awsSsm = new HelpText("aws_ssm");

    @NotNull
    public static final HelpText classHierarchy = new HelpText("class_hierarchy");

    @NotNull
    public static final HelpText classList = new HelpText("class_list");

    @NotNull
    public static final HelpText classTree = new HelpText("class_tree");

    @NotNull
    public static final HelpText classes = new HelpText("classes");

    @NotNull
    public static final HelpText commandLine = new HelpText("command_line");

    @NotNull
    public static final HelpText compareMemSnapshots = new HelpText("compare_mem_snapshots");

    @NotNull
    public static final HelpText comparePerfSnapshots = new HelpText("compare_perf_snapshots");

    /**
     * Both CONNECTING_HELP and CONNECTION_SETTINGS alias this page, so the two names open the same
     * object.
     */
    @NotNull
    public static final HelpText connect = new HelpText("connect");

    /**
     * A top-level page with its own id. The pages inside ConnectionBrokerTopics are separate
     * objects built with connectionBrokerHelpPath, and this field is not one of them.
     */
    @NotNull
    public static final HelpText connectionBroker = new HelpText("connection_broker");

    @NotNull
    public static final HelpText cpuCallTreeByThread = new HelpText("cpu_call_tree_by_thread");

    @NotNull
    public static final HelpText cpuCallTreeMerged = new HelpText("cpu_call_tree_merged");

    @NotNull
    public static final HelpText cpuCalleeListView = new HelpText("cpu_callee_list_view");

    /**
     * Exported again as FLAME_GRAPH. The allocation and exception flame graphs have their own ids
     * and are not aliased.
     */
    @NotNull
    public static final HelpText cpuFlameGraph = new HelpText("cpu_flame_graph");

    @NotNull
    public static final HelpText cpuHighLevel = new HelpText("cpu_high_level");

    /**
     * Exported again as hotSpotsIcon. The two allocation hot-spot pages are aliased separately, as
     * SIZE_ICON and COUNT_ICON.
     */
    @NotNull
    public static final HelpText cpuHotSpots = new HelpText("cpu_hot_spots");

    @NotNull
    public static final HelpText cpuMethodBackTraces = new HelpText("cpu_method_back_traces");

    @NotNull
    public static final HelpText cpuMethodList = new HelpText("cpu_method_list");

    /**
     * Exported again as CPU_ICON, while cpuMethodList is the one exported as METHOD_LIST_ICON.
     */
    @NotNull
    public static final HelpText cpuMethodMergedCallees = new HelpText("cpu_method_merged_callees");

    /**
     * Exported again as CPU, alongside the other short capture-panel names.
     */
    @NotNull
    public static final HelpText cpuProfiling = new HelpText("cpu_profiling");

    @NotNull
    public static final HelpText cpuProfilingModes = new HelpText("cpu_profiling_modes");

    @NotNull
    public static final HelpText cpuTelemetry = new HelpText("cpu_telemetry");

    @NotNull
    public static final HelpText cpuUsageEstimation = new HelpText("cpu_usage_estimation");

    @NotNull
    public static final HelpText cpuWhatIf = new HelpText("cpu_what_if");

    @NotNull
    public static final HelpText deobfuscation = new HelpText("deobfuscation");

    @NotNull
    public static final HelpText directConnect = new HelpText("direct_connect");

    /**
     * DOCKER_INSTRUCTIONS aliases this page. dockerBroker and dockerDirect have their own ids and
     * no alias.
     */
    @NotNull
    public static final HelpText docker = new HelpText("docker");

    @NotNull
    public static final HelpText dockerBroker = new HelpText("docker_broker");

    @NotNull
    public static final HelpText dockerDirect = new HelpText("docker_direct");

    @NotNull
    public static final HelpText dominators = new HelpText("dominators");

    @NotNull
    public static final HelpText eventInspections = new HelpText("event_inspections");

    @NotNull
    public static final HelpText exceptionClass = new HelpText("exception_class");

    @NotNull
    public static final HelpText exceptionFlameGraph = new HelpText("exception_flame_graph");

    /**
     * Target of both EXCEPTIONS and EXCEPTION_PROFILING.
     */
    @NotNull
    public static final HelpText exceptionProfiling = new HelpText("exception_profiling");

    @NotNull
    public static final HelpText exceptionTelemetry = new HelpText("exception_telemetry");

    @NotNull
    public static final HelpText exceptionTreeAllThreadsMerged = new HelpText("exception_tree_all_threads_merged");

    @NotNull
    public static final HelpText exceptionTreeByThread = new HelpText("exception_tree_by_thread");

    @NotNull
    public static final HelpText excessiveGc = new HelpText("excessive_gc");

    @NotNull
    public static final HelpText export = new HelpText("export");

    @NotNull
    public static final HelpText filters = new HelpText("filters");

    @NotNull
    public static final HelpText frozenThreads = new HelpText("frozen_threads");

    @NotNull
    public static final HelpText gcRoots = new HelpText("gc_roots");

    /**
     * GC_ROOTS aliases this view page, not gcRoots, whose id lacks the "_view" suffix.
     */
    @NotNull
    public static final HelpText gcRootsView = new HelpText("gc_roots_view");

    @NotNull
    public static final HelpText generations = new HelpText("generations");

    @NotNull
    public static final HelpText highMemoryUsage = new HelpText("high_memory_usage");

    @NotNull
    public static final HelpText httpApi = new HelpText("http_api");

    @NotNull
    public static final HelpText ideIntegration = new HelpText("ide_integration");

    /**
     * The id "index" is also used in YouMonitorTopics and ConnectionBrokerTopics. These are three
     * distinct objects, and only the grouped two are given a base path by this class. Pick the
     * field you need rather than relying on the id.
     */
    @NotNull
    public static final HelpText index = new HelpText("index");

    @NotNull
    public static final HelpText inspections = new HelpText("inspections");

    /**
     * INSPECTIONS aliases this memory page, not the general inspections page above.
     */
    @NotNull
    public static final HelpText inspectionsMem = new HelpText("inspections_mem");

    /**
     * Shares its id with YouMonitorTopics.installation, but the two are separate objects built
     * with different constructor forms.
     */
    @NotNull
    public static final HelpText installation = new HelpText("installation");

    @NotNull
    public static final HelpText memTelemetry = new HelpText("mem_telemetry");

    /**
     * Exported again as FORCE_GC.
     */
    @NotNull
    public static final HelpText memoryActions = new HelpText("memory_actions");

    @NotNull
    public static final HelpText memoryLeaks = new HelpText("memory_leaks");

    @NotNull
    public static final HelpText memoryProfiling = new HelpText("memory_profiling");

    @NotNull
    public static final HelpText memorySnapshot = new HelpText("memory_snapshot");

    @NotNull
    public static final HelpText memoryTab = new HelpText("memory_tab");

    @NotNull
    public static final HelpText mergedPaths = new HelpText("merged_paths");

    @NotNull
    public static final HelpText objExplorer = new HelpText("obj_explorer");

    @NotNull
    public static final HelpText objectsByCategory = new HelpText("objects_by_category");

    @NotNull
    public static final HelpText overhead = new HelpText("overhead");

    @NotNull
    public static final HelpText paths = new HelpText("paths");

    @NotNull
    public static final HelpText perfSnapshot = new HelpText("perf_snapshot");

    @NotNull
    public static final HelpText performanceBottlenecks = new HelpText("performance_bottlenecks");

    /**
     * Exported again as PERFORMANCE_PROBLEMS_HELP. performanceBottlenecks is a different page with
     * no alias.
     */
    @NotNull
    public static final HelpText performanceProblems = new HelpText("performance_problems");

    @NotNull
    public static final HelpText periodic = new HelpText("periodic");

    @NotNull
    public static final HelpText probes = new HelpText("probes");

    @NotNull
    public static final HelpText probesUi = new HelpText("probes_ui");

    @NotNull
    public static final HelpText probesUiCallTree = new HelpText("probes_ui_call_tree");

    @NotNull
    public static final HelpText probesUiNavigation = new HelpText("probes_ui_navigation");

    @NotNull
    public static final HelpText probesUiRange = new HelpText("probes_ui_range");

    @NotNull
    public static final HelpText probesUiStacks = new HelpText("probes_ui_stacks");

    @NotNull
    public static final HelpText probesUiTables = new HelpText("probes_ui_tables");

    @NotNull
    public static final HelpText probesUiTimeline = new HelpText("probes_ui_timeline");

    @NotNull
    public static final HelpText proxy = new HelpText("proxy");

    /**
     * Exported again as CLOSE_ICON in the dialog alias declaration.
     */
    @NotNull
    public static final HelpText quickInfo = new HelpText("quick_info");

    @NotNull
    public static final HelpText registerProbes = new HelpText("register_probes");

    @NotNull
    public static final HelpText remoteProfiling = new HelpText("remote_profiling");

    @NotNull
    public static final HelpText runningProfiler = new HelpText("running_profiler");

    @NotNull
    public static final HelpText sampling = new HelpText("sampling");

    @NotNull
    public static final HelpText settings = new HelpText("settings");

    @NotNull
    public static final HelpText shallowSizeView = new HelpText("shallow_size_view");

    @NotNull
    public static final HelpText sizes = new HelpText("sizes");

    @NotNull
    public static final HelpText snapshotDir = new HelpText("snapshot_dir");

    @NotNull
    public static final HelpText snapshotOnHighMemoryUsage = new HelpText("snapshot_on_high_memory_usage");

    @NotNull
    public static final HelpText snapshots = new HelpText("snapshots");

    @NotNull
    public static final HelpText sshAccess = new HelpText("ssh_access");

    @NotNull
    public static final HelpText startProfiling = new HelpText("start_profiling");

    /**
     * Exported again as DIALOG_ICON.
     */
    @NotNull
    public static final HelpText startupOptions = new HelpText("startup_options");

    /**
     * Exported again as SUMMARY_TAB.
     */
    @NotNull
    public static final HelpText summary = new HelpText("summary");

    /**
     * The id "system_requirements" appears three times, here and in YouMonitorTopics and
     * ConnectionBrokerTopics, each a separate object.
     */
    @NotNull
    public static final HelpText systemRequirements = new HelpText("system_requirements");

    /**
     * Aliased by both TELEMETRY and LIVE_UPDATE. It is distinct from YouMonitorTopics.telemetry,
     * which has the same id but the group's base path.
     */
    @NotNull
    public static final HelpText telemetry = new HelpText("telemetry");

    /**
     * Exported again as THREADS.
     */
    @NotNull
    public static final HelpText threadProfiling = new HelpText("thread_profiling");

    @NotNull
    public static final HelpText threadStates = new HelpText("thread_states");

    @NotNull
    public static final HelpText threadTelemetry = new HelpText("thread_telemetry");

    @NotNull
    public static final HelpText times = new HelpText("times");

    @NotNull
    public static final HelpText tracing = new HelpText("tracing");

    @NotNull
    public static final HelpText triggers = new HelpText("triggers");

    @NotNull
    public static final HelpText troubleshooting = new HelpText("troubleshooting");

    @NotNull
    public static final HelpText uninstall = new HelpText("uninstall");

    @NotNull
    public static final HelpText welcome = new HelpText("welcome");

    /**
     * Its fields are built on first use of the class. That happens through any of its own fields,
     * through an alias class that reads them (Extra, HelpTopics, Topic, Help, SnapshotFormats,
     * Labels), or when ActionResources initializes, since EVENTS reads eventKinds.
     */
    public static class JavaProfilerTopics {

        /**
         * Every page in this group passes javaProfilerHelpPath, so changing that one constant
         * moves all of them together.
         */
        @NotNull
        public static final HelpText agent = new HelpText("agent", javaProfilerHelpPath);

        @NotNull
        public static final HelpText allocBci = new HelpText("alloc_bci", javaProfilerHelpPath);

        @NotNull
        public static final HelpText allocHeapSampling = new HelpText("alloc_heap_sampling", javaProfilerHelpPath);

        @NotNull
        public static final HelpText allocObjectCounting = new HelpText("alloc_object_counting", javaProfilerHelpPath);

        @NotNull
        public static final HelpText allocationProfilingModes = new HelpText("allocation_profiling_modes", javaProfilerHelpPath);

        @NotNull
        public static final HelpText annotClassref = new HelpText("annot_classref", javaProfilerHelpPath);

        @NotNull
        public static final HelpText annotMethodname = new HelpText("annot_methodname", javaProfilerHelpPath);

        @NotNull
        public static final HelpText annotMethodparametertypes = new HelpText("annot_methodparametertypes", javaProfilerHelpPath);

        @NotNull
        public static final HelpText annotMethodsignature = new HelpText("annot_methodsignature", javaProfilerHelpPath);

        @NotNull
        public static final HelpText annotMethodtimems = new HelpText("annot_methodtimems", javaProfilerHelpPath);

        @NotNull
        public static final HelpText annotMethodtimens = new HelpText("annot_methodtimens", javaProfilerHelpPath);

        @NotNull
        public static final HelpText annotOnenterresult = new HelpText("annot_onenterresult", javaProfilerHelpPath);

        @NotNull
        public static final HelpText annotParam = new HelpText("annot_param", javaProfilerHelpPath);

        @NotNull
        public static final HelpText annotParams = new HelpText("annot_params", javaProfilerHelpPath);

        @NotNull
        public static final HelpText annotReturnvalue = new HelpText("annot_returnvalue", javaProfilerHelpPath);

        @NotNull
        public static final HelpText annotThis = new HelpText("annot_this", javaProfilerHelpPath);

        @NotNull
        public static final HelpText annotThrownexception = new HelpText("annot_thrownexception", javaProfilerHelpPath);

        @NotNull
        public static final HelpText awtevents = new HelpText("awtevents", javaProfilerHelpPath);

        @NotNull
        public static final HelpText builtinProbes = new HelpText("builtin_probes", javaProfilerHelpPath);

        @NotNull
        public static final HelpText callCounting = new HelpText("call_counting", javaProfilerHelpPath);

        @NotNull
        public static final HelpText classLoader = new HelpText("class_loader", javaProfilerHelpPath);

        @NotNull
        public static final HelpText classloading = new HelpText("classloading", javaProfilerHelpPath);

        @NotNull
        public static final HelpText compileProbes = new HelpText("compile_probes", javaProfilerHelpPath);

        @NotNull
        public static final HelpText dataStorage = new HelpText("data_storage", javaProfilerHelpPath);

        @NotNull
        public static final HelpText deadlocks = new HelpText("deadlocks", javaProfilerHelpPath);

        @NotNull
        public static final HelpText ec2 = new HelpText("ec2", javaProfilerHelpPath);

        /**
         * Re-exported as Topic.PLUGIN_INSTALL.
         */
        @NotNull
        public static final HelpText eclipse = new HelpText("eclipse", javaProfilerHelpPath);

        /**
         * Also exported as ActionResources.EVENTS. Because that outer field reads it, initializing
         * ActionResources initializes this whole group too.
         */
        @NotNull
        public static final HelpText eventKinds = new HelpText("event_kinds", javaProfilerHelpPath);

        @NotNull
        public static final HelpText eventMethodCall = new HelpText("event_method_call", javaProfilerHelpPath);

        /**
         * The one hprof page object, which three alias fields (in HelpTopics, SnapshotFormats and
         * Labels) all hold.
         */
        @NotNull
        public static final HelpText hprof = new HelpText("hprof", javaProfilerHelpPath);

        @NotNull
        public static final HelpText idea = new HelpText("idea", javaProfilerHelpPath);

        @NotNull
        public static final HelpText integrationWizard = new HelpText("integration_wizard", javaProfilerHelpPath);

        @NotNull
        public static final HelpText jfr = new HelpText("jfr", javaProfilerHelpPath);

        @NotNull
        public static final HelpText jfrSnapshot = new HelpText("jfr_snapshot", javaProfilerHelpPath);

        @NotNull
        public static final HelpText language = new HelpText("language", javaProfilerHelpPath);

        @NotNull
        public static final HelpText memStructure = new HelpText("mem_structure", javaProfilerHelpPath);

        @NotNull
        public static final HelpText methodPattern = new HelpText("method_pattern", javaProfilerHelpPath);

        @NotNull
        public static final HelpText monitorClass = new HelpText("monitor_class", javaProfilerHelpPath);

        @NotNull
        public static final HelpText monitorFlameGraph = new HelpText("monitor_flame_graph", javaProfilerHelpPath);

        @NotNull
        public static final HelpText monitorOwnerThread = new HelpText("monitor_owner_thread", javaProfilerHelpPath);

        /**
         * Source of both Extra.MONITORS and HelpTopics.MONITOR_PROFILING.
         */
        @NotNull
        public static final HelpText monitorProfiling = new HelpText("monitor_profiling", javaProfilerHelpPath);

        @NotNull
        public static final HelpText monitorWaitTreeAllThreadsMerged = new HelpText("monitor_wait_tree_all_threads_merged", javaProfilerHelpPath);

        @NotNull
        public static final HelpText monitorWaitTreeByThread = new HelpText("monitor_wait_tree_by_thread", javaProfilerHelpPath);

        /**
         * Re-exported as Help.page, separate from the eclipse page that Topic exports.
         */
        @NotNull
        public static final HelpText myeclipse = new HelpText("myeclipse", javaProfilerHelpPath);

        @NotNull
        public static final HelpText netbeans = new HelpText("netbeans", javaProfilerHelpPath);

        @NotNull
        public static final HelpText onenter = new HelpText("onenter", javaProfilerHelpPath);

        @NotNull
        public static final HelpText onexception = new HelpText("onexception", javaProfilerHelpPath);

        @NotNull
        public static final HelpText onexit = new HelpText("onexit", javaProfilerHelpPath);

        @NotNull
        public static final HelpText onreturn = new HelpText("onreturn", javaProfilerHelpPath);

        @NotNull
        public static final HelpText outOfMemory = new HelpText("out_of_memory", javaProfilerHelpPath);

        @NotNull
        public static final HelpText permgen = new HelpText("permgen", javaProfilerHelpPath);

        @NotNull
        public static final HelpText persistentId = new HelpText("persistent_id", javaProfilerHelpPath);

        /**
         * The one phd page object, held by the three PORTABLE_HEAP_DUMP aliases.
         */
        @NotNull
        public static final HelpText phd = new HelpText("phd", javaProfilerHelpPath);

        @NotNull
        public static final HelpText probeClass = new HelpText("probe_class", javaProfilerHelpPath);

        @NotNull
        public static final HelpText probeClassRules = new HelpText("probe_class_rules", javaProfilerHelpPath);

        @NotNull
        public static final HelpText probesUiTableMessages = new HelpText("probes_ui_table_messages", javaProfilerHelpPath);

        @NotNull
        public static final HelpText reachability = new HelpText("reachability", javaProfilerHelpPath);

        @NotNull
        public static final HelpText scalability = new HelpText("scalability", javaProfilerHelpPath);

        @NotNull
        public static final HelpText tableApi = new HelpText("table_api", javaProfilerHelpPath);

        @NotNull
        public static final HelpText tables = new HelpText("tables", javaProfilerHelpPath);

        @NotNull
        public static final HelpText threadsProbe = new HelpText("threads_probe", javaProfilerHelpPath);

        @NotNull
        public static final HelpText unregisterProbes = new HelpText("unregister_probes", javaProfilerHelpPath);

        @NotNull
        public static final HelpText vthreads = new HelpText("vthreads", javaProfilerHelpPath);
    }

    /**
     * Help.PROFILE_IIS and Help.PROFILE_ALL_DOT_NET point into this group, so first use of Help
     * initializes it.
     */
    public static class DotNetProfilerTopics {

        @NotNull
        public static final HelpText azureLinux = new HelpText("azure_linux", dotnetProfilerHelpPath);

        @NotNull
        public static final HelpText azureWindows = new HelpText("azure_windows", dotnetProfilerHelpPath);

        @NotNull
        public static final HelpText commandLineTool = new HelpText("command_line_tool", dotnetProfilerHelpPath);

        @NotNull
        public static final HelpText modules = new HelpText("modules", dotnetProfilerHelpPath);

        /**
         * Re-exported as Help.PROFILE_ALL_DOT_NET.
         */
        @NotNull
        public static final HelpText profileLocalAll = new HelpText("profile_local_all", dotnetProfilerHelpPath);

        /**
         * Re-exported as Help.PROFILE_IIS.
         */
        @NotNull
        public static final HelpText profileLocalIis = new HelpText("profile_local_iis", dotnetProfilerHelpPath);

        @NotNull
        public static final HelpText profileLocalManual = new HelpText("profile_local_manual", dotnetProfilerHelpPath);

        @NotNull
        public static final HelpText profileLocalStandalone = new HelpText("profile_local_standalone", dotnetProfilerHelpPath);

        @NotNull
        public static final HelpText rider = new HelpText("rider", dotnetProfilerHelpPath);

        @NotNull
        public static final HelpText visualStudio = new HelpText("visual_studio", dotnetProfilerHelpPath);
    }

    /**
     * Several ids here repeat top-level ones (index, installation, system_requirements,
     * telemetry). Inside this class a simple name such as index resolves to this class's own
     * field. Code added within the group gets the grouped page, while outside code must qualify
     * which one it means.
     */
    public static class YouMonitorTopics {

        @NotNull
        public static final HelpText ant = new HelpText("ant", youmonitorHelpPath);

        @NotNull
        public static final HelpText bamboo = new HelpText("bamboo", youmonitorHelpPath);

        @NotNull
        public static final HelpText bambooInstallation = new HelpText("bamboo_installation", youmonitorHelpPath);

        @NotNull
        public static final HelpText buildInsights = new HelpText("build_insights", youmonitorHelpPath);

        @NotNull
        public static final HelpText dashboard = new HelpText("dashboard", youmonitorHelpPath);

        @NotNull
        public static final HelpText eventDetails = new HelpText("event_details", youmonitorHelpPath);

        @NotNull
        public static final HelpText gradle = new HelpText("gradle", youmonitorHelpPath);

        @NotNull
        public static final HelpText ideAndCommandLine = new HelpText("ide_and_command_line", youmonitorHelpPath);

        /**
         * Shadows the outer index within this class. It is built with youmonitorHelpPath, so it is
         * a different object from ActionResources.index and ConnectionBrokerTopics.index.
         */
        @NotNull
        public static final HelpText index = new HelpText("index", youmonitorHelpPath);

        @NotNull
        public static final HelpText installation = new HelpText("installation", youmonitorHelpPath);

        @NotNull
        public static final HelpText jenkins = new HelpText("jenkins", youmonitorHelpPath);

        @NotNull
        public static final HelpText jenkinsInstallation = new HelpText("jenkins_installation", youmonitorHelpPath);

        @NotNull
        public static final HelpText junit = new HelpText("junit", youmonitorHelpPath);

        @NotNull
        public static final HelpText maven = new HelpText("maven", youmonitorHelpPath);

        /**
         * Re-exported as Icons.ADD_REPOSITORY.
         */
        @NotNull
        public static final HelpText openRepository = new HelpText("open_repository", youmonitorHelpPath);

        @NotNull
        public static final HelpText overview = new HelpText("overview", youmonitorHelpPath);

        @NotNull
        public static final HelpText repository = new HelpText("repository", youmonitorHelpPath);

        /**
         * Re-exported as Views.CONSOLE.
         */
        @NotNull
        public static final HelpText setupMonitoring = new HelpText("setup_monitoring", youmonitorHelpPath);

        @NotNull
        public static final HelpText systemRequirements = new HelpText("system_requirements", youmonitorHelpPath);

        @NotNull
        public static final HelpText teamcity = new HelpText("teamcity", youmonitorHelpPath);

        @NotNull
        public static final HelpText teamcityInstallation = new HelpText("teamcity_installation", youmonitorHelpPath);

        /**
         * Shares its id with the top-level telemetry page, but LIVE_UPDATE and TELEMETRY alias
         * that one, not this.
         */
        @NotNull
        public static final HelpText telemetry = new HelpText("telemetry", youmonitorHelpPath);

        @NotNull
        public static final HelpText testng = new HelpText("testng", youmonitorHelpPath);

        @NotNull
        public static final HelpText timeline = new HelpText("timeline", youmonitorHelpPath);

        @NotNull
        public static final HelpText trends = new HelpText("trends", youmonitorHelpPath);

        @NotNull
        public static final HelpText webApplication = new HelpText("web_application", youmonitorHelpPath);

        @NotNull
        public static final HelpText webappActivation = new HelpText("webapp_activation", youmonitorHelpPath);

        @NotNull
        public static final HelpText webappBuildEvents = new HelpText("webapp_build_events", youmonitorHelpPath);

        @NotNull
        public static final HelpText webappBuildList = new HelpText("webapp_build_list", youmonitorHelpPath);

        @NotNull
        public static final HelpText webappBuildOverview = new HelpText("webapp_build_overview", youmonitorHelpPath);

        @NotNull
        public static final HelpText webappBuildTests = new HelpText("webapp_build_tests", youmonitorHelpPath);

        @NotNull
        public static final HelpText webappBuildTimeline = new HelpText("webapp_build_timeline", youmonitorHelpPath);

        @NotNull
        public static final HelpText webappDashboard = new HelpText("webapp_dashboard", youmonitorHelpPath);

        @NotNull
        public static final HelpText webappEventDetail = new HelpText("webapp_event_detail", youmonitorHelpPath);

        @NotNull
        public static final HelpText webappRepositories = new HelpText("webapp_repositories", youmonitorHelpPath);

        @NotNull
        public static final HelpText webappRepositorySummary = new HelpText("webapp_repository_summary", youmonitorHelpPath);

        @NotNull
        public static final HelpText webappRepositoryTrends = new HelpText("webapp_repository_trends", youmonitorHelpPath);

        @NotNull
        public static final HelpText webappSettings = new HelpText("webapp_settings", youmonitorHelpPath);
    }

    /**
     * Its getStartedJava is re-exported as HelpTopics.getStartedJava, so first use of HelpTopics
     * initializes this group as well.
     */
    public static class ConnectionBrokerTopics {

        @NotNull
        public static final HelpText accDelete = new HelpText("acc_delete", connectionBrokerHelpPath);

        @NotNull
        public static final HelpText accSignup = new HelpText("acc_signup", connectionBrokerHelpPath);

        @NotNull
        public static final HelpText account = new HelpText("account", connectionBrokerHelpPath);

        @NotNull
        public static final HelpText appProperties = new HelpText("app_properties", connectionBrokerHelpPath);

        @NotNull
        public static final HelpText applications = new HelpText("applications", connectionBrokerHelpPath);

        @NotNull
        public static final HelpText collaborator = new HelpText("collaborator", connectionBrokerHelpPath);

        @NotNull
        public static final HelpText getStartedDotnet = new HelpText("get_started_dotnet", connectionBrokerHelpPath);

        /**
         * Source of HelpTopics.getStartedJava. getStartedDotnet has no alias.
         */
        @NotNull
        public static final HelpText getStartedJava = new HelpText("get_started_java", connectionBrokerHelpPath);

        /**
         * A third "index" page, shadowing the outer field inside this class and carrying
         * connectionBrokerHelpPath.
         */
        @NotNull
        public static final HelpText index = new HelpText("index", connectionBrokerHelpPath);

        @NotNull
        public static final HelpText migration = new HelpText("migration", connectionBrokerHelpPath);

        @NotNull
        public static final HelpText region = new HelpText("region", connectionBrokerHelpPath);

        @NotNull
        public static final HelpText systemRequirements = new HelpText("system_requirements", connectionBrokerHelpPath);

        @NotNull
        public static final HelpText token = new HelpText("token", connectionBrokerHelpPath);

        @NotNull
        public static final HelpText zone = new HelpText("zone", connectionBrokerHelpPath);
    }

    // The names the capture panels and actions give some of the topics above
    @NotNull public static final HelpText CONNECTING_HELP = connect, PERFORMANCE_PROBLEMS_HELP = performanceProblems,
        ALLOCATIONS = allocationProfiling, ALLOCATION_PROFILING = allocationProfiling, CPU = cpuProfiling,
        EXCEPTIONS = exceptionProfiling, EXCEPTION_PROFILING = exceptionProfiling, TELEMETRY = telemetry, THREADS = threadProfiling;

    // The names the result views give their help topics
    @NotNull public static final HelpText METHOD_LIST_ICON = cpuMethodList, FLAME_GRAPH = cpuFlameGraph, hotSpotsIcon = cpuHotSpots,
        CPU_ICON = cpuMethodMergedCallees, SUMMARY_TAB = summary, groupObjectsByClass = classList, INSPECTIONS = inspectionsMem,
        GC_ROOTS = gcRootsView, SIZE_ICON = allocHotSpotsBySize, COUNT_ICON = allocHotSpotsByCount,
        allocationTreeAllThreads = allocTreeAllThreadsMerged, allocationTreeByThread = allocTreeByThread,
        DOCKER_INSTRUCTIONS = docker, CONNECTION_SETTINGS = connect, LIVE_UPDATE = telemetry, FORCE_GC = memoryActions;

    /** The topics by id (helpTopics) under the name the thread view uses. */
    @NotNull
    public static final HelpTopics RESOURCES = helpTopics;

    /** The IDE plugin topics under the name the installers use. */
    public static final class Topic {
        /**
         * Same object as JavaProfilerTopics.eclipse. The myeclipse page is exported separately,
         * through Help.page.
         */
        @NotNull public static final HelpText PLUGIN_INSTALL = JavaProfilerTopics.eclipse;
    }

    /** The MyEclipse plugin page, under the name its installer uses. */
    public static final class Help {
        /**
         * Same object as JavaProfilerTopics.myeclipse.
         */
        @NotNull public static final HelpText page = JavaProfilerTopics.myeclipse;
        /**
         * Both fields point into DotNetProfilerTopics. So first use of Help initializes both
         * JavaProfilerTopics and DotNetProfilerTopics.
         */
        @NotNull public static final HelpText PROFILE_IIS = DotNetProfilerTopics.profileLocalIis, PROFILE_ALL_DOT_NET = DotNetProfilerTopics.profileLocalAll;
    }

    /** The events help (HelpTopics.EVENTS) under the name the views' "not available" notes use. */
    @NotNull
    public static final HelpText EVENTS = JavaProfilerTopics.eventKinds;

    /** The allocation profiling page, for the allocation views' help items. */
    @NotNull
    public static final HelpText ALLOCATION_ICON = allocationProfiling;

    /** The snapshot format pages that the "not available in ..." notes link to. */
    public static final class SnapshotFormats {
        /**
         * Reading either field initializes JavaProfilerTopics if needed. The values are the hprof
         * and phd objects that HelpTopics also holds.
         */
        @NotNull public static final HelpText HPROF_SNAPSHOTS = JavaProfilerTopics.hprof;
        /**
         * The phd page under javaProfilerHelpPath, the same object as
         * HelpTopics.PORTABLE_HEAP_DUMP.
         */
        @NotNull public static final HelpText PORTABLE_HEAP_DUMP = JavaProfilerTopics.phd;
    }

    /** The help pages of dialogs whose help button the callers set under icon names (setIcon/setTitleIcon). */
    @NotNull
    public static final HelpText DIALOG_ICON = startupOptions, CLOSE_ICON = quickInfo;

    /** The YouMonitor page that opens from the welcome screen's CI-server entry (ActionManager.show). */
    public static final class Views {
        /**
         * Same object as YouMonitorTopics.setupMonitoring.
         */
        @NotNull public static final HelpText CONSOLE = YouMonitorTopics.setupMonitoring;
    }

    /** The YouMonitor page of the repository chooser's help button. */
    public static final class Icons {
        /**
         * Same object as YouMonitorTopics.openRepository.
         */
        @NotNull public static final HelpText ADD_REPOSITORY = YouMonitorTopics.openRepository;
    }

    /** SnapshotFormats under the name EventsAction and ExceptionsAction use. */
    public static final class Labels {
        /**
         * Copies SnapshotFormats rather than JavaProfilerTopics directly. Initializing Labels
         * therefore initializes SnapshotFormats and, through it, JavaProfilerTopics. None of the
         * three reads the others in a loop, so no field here is read before it is set.
         */
        @NotNull public static final HelpText HPROF_SNAPSHOTS = SnapshotFormats.HPROF_SNAPSHOTS;
        /**
         * Ends up as JavaProfilerTopics.phd through SnapshotFormats.
         */
        @NotNull public static final HelpText PORTABLE_HEAP_DUMP = SnapshotFormats.PORTABLE_HEAP_DUMP;
    }
}
