/*
 * Declares a fixed catalog of HelpText constants, each built from a lowercase,
 * underscore-separated topic key and, in the nested classes, one of four private base-path
 * strings. The outer class holds entries built from the key alone. Each nested class pairs every
 * one of its keys with the same single path constant, so the class an entry lives in decides which
 * path it gets. Nothing here computes or changes state: all entries are public static final fields
 * created during class initialization, and callers only read them. The outer class and each nested
 * class initialize separately, on first use of one of their own fields.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;

/**
 * Only static fields and nested classes are declared here, and no constructor is written, so the
 * compiler adds a public no-argument one. Instances carry no state, and every use goes through the
 * static members. Reading any field declared directly here runs this class's static initializer
 * once, which constructs every outer entry in textual order before the read returns.
 */
public class MenuIcons {
  /**
   * This is declared with a string literal, which makes it a compile-time constant. Its uses in
   * ProfilingIcons are inlined by the compiler, so reading a field there does not start
   * initialization of the outer class. If it were computed at runtime instead, the first use of
   * any ProfilingIcons field would also initialize the outer class and build all of its entries.
   */
  @NotNull private static final String javaHelpPath = "/docs/java-profiler/2025.9/help";
  /**
   * Private, so only this class and its nested classes can pass it. DotNetProfilerHelpPages is the
   * one place that uses it, for every one of its entries.
   */
  @NotNull private static final String dotnetHelpPath = "/docs/dotnet-profiler/2025.9/help";
  /**
   * Used only by YouMonitorHelpPages, for all of its entries. Each of the four paths is its own
   * literal with no shared prefix constant, so editing one leaves the other three untouched.
   */
  @NotNull private static final String youmonitorHelpPath = "/docs/youmonitor/2021.12/help";
  /**
   * Used only by ConnectionBrokerHelpPages. The path is passed beside the key rather than joined
   * into it. As a result, two entries with the same key stay distinguishable by this argument, as
   * index and systemRequirements show here and in YouMonitorHelpPages.
   */
  @NotNull private static final String connectionBrokerHelpPath = "/docs/connection-broker/2025.9/help";
  
  /**
   * Every outer entry uses the one-argument constructor, so none of them is given any of the four
   * paths; how HelpText behaves without one is decided there, not here. Entries are created in
   * declaration order during initialization. If any constructor call throws, class initialization
   * fails with ExceptionInInitializerError, and later reads of any outer field fail with
   * NoClassDefFoundError.
   */
  @NotNull public static final HelpText activation = new HelpText("activation");
  @NotNull public static final HelpText ages = new HelpText("ages");
  @NotNull public static final HelpText allocClass = new HelpText("alloc_class");
  @NotNull public static final HelpText allocFlameGraph = new HelpText("alloc_flame_graph");
  @NotNull public static final HelpText allocHotSpotsByCount = new HelpText("alloc_hot_spots_by_count");
  @NotNull public static final HelpText allocHotSpotsBySize = new HelpText("alloc_hot_spots_by_size");
  @NotNull public static final HelpText allocMethodBackTraces = new HelpText("alloc_method_back_traces");
  @NotNull public static final HelpText allocMethodList = new HelpText("alloc_method_list");
  @NotNull public static final HelpText allocMethodMergedCallees = new HelpText("alloc_method_merged_callees");
  @NotNull public static final HelpText allocTelemetry = new HelpText("alloc_telemetry");
  @NotNull public static final HelpText allocTreeAllThreadsMerged = new HelpText("alloc_tree_all_threads_merged");
  @NotNull public static final HelpText allocTreeByThread = new HelpText("alloc_tree_by_thread");
  /**
   * Keys in each group are listed in ascending character order, which is why the alloc_ keys come
   * before allocation_profiling. At the sixth character, '_' is 0x5F and 'a' is 0x61, so
   * alloc_tree_by_thread sorts ahead of allocation_profiling. New entries placed by the same
   * comparison keep every list in order.
   */
  @NotNull public static final HelpText allocationProfiling = new HelpText("allocation_profiling");
  @NotNull public static final HelpText annotation = new HelpText("annotation");
  @NotNull public static final HelpText api = new HelpText("api");
  @NotNull public static final HelpText architecture = new HelpText("architecture");
  @NotNull public static final HelpText attach = new HelpText("attach");
  @NotNull public static final HelpText awsSsm = new HelpText("aws_ssm");
  @NotNull public static final HelpText classHierarchy = new HelpText("class_hierarchy");
  @NotNull public static final HelpText classList = new HelpText("class_list");
  @NotNull public static final HelpText classTree = new HelpText("class_tree");
  /**
   * classes follows class_tree for the same reason: at the sixth character '_' sorts before 'e'.
   */
  @NotNull public static final HelpText classes = new HelpText("classes");
  @NotNull public static final HelpText commandLine = new HelpText("command_line");
  @NotNull public static final HelpText compareMemSnapshots = new HelpText("compare_mem_snapshots");
  @NotNull public static final HelpText comparePerfSnapshots = new HelpText("compare_perf_snapshots");
  @NotNull public static final HelpText connect = new HelpText("connect");
  @NotNull public static final HelpText connectionBroker = new HelpText("connection_broker");
  @NotNull public static final HelpText cpuCallTreeByThread = new HelpText("cpu_call_tree_by_thread");
  @NotNull public static final HelpText cpuCallTreeMerged = new HelpText("cpu_call_tree_merged");
  @NotNull public static final HelpText cpuCalleeListView = new HelpText("cpu_callee_list_view");
  @NotNull public static final HelpText cpuFlameGraph = new HelpText("cpu_flame_graph");
  @NotNull public static final HelpText cpuHighLevel = new HelpText("cpu_high_level");
  @NotNull public static final HelpText cpuHotSpots = new HelpText("cpu_hot_spots");
  @NotNull public static final HelpText cpuMethodBackTraces = new HelpText("cpu_method_back_traces");
  @NotNull public static final HelpText cpuMethodList = new HelpText("cpu_method_list");
  @NotNull public static final HelpText cpuMethodMergedCallees = new HelpText("cpu_method_merged_callees");
  @NotNull public static final HelpText cpuProfiling = new HelpText("cpu_profiling");
  @NotNull public static final HelpText cpuProfilingModes = new HelpText("cpu_profiling_modes");
  @NotNull public static final HelpText cpuTab = new HelpText("cpu_tab");
  @NotNull public static final HelpText cpuTelemetry = new HelpText("cpu_telemetry");
  @NotNull public static final HelpText cpuUsageEstimation = new HelpText("cpu_usage_estimation");
  @NotNull public static final HelpText cpuWhatIf = new HelpText("cpu_what_if");
  @NotNull public static final HelpText deobfuscation = new HelpText("deobfuscation");
  @NotNull public static final HelpText directConnect = new HelpText("direct_connect");
  @NotNull public static final HelpText docker = new HelpText("docker");
  @NotNull public static final HelpText dockerBroker = new HelpText("docker_broker");
  @NotNull public static final HelpText dockerDirect = new HelpText("docker_direct");
  @NotNull public static final HelpText dominators = new HelpText("dominators");
  @NotNull public static final HelpText eventInspections = new HelpText("event_inspections");
  @NotNull public static final HelpText exceptionClass = new HelpText("exception_class");
  @NotNull public static final HelpText exceptionFlameGraph = new HelpText("exception_flame_graph");
  @NotNull public static final HelpText exceptionProfiling = new HelpText("exception_profiling");
  @NotNull public static final HelpText exceptionTelemetry = new HelpText("exception_telemetry");
  @NotNull public static final HelpText exceptionTreeAllThreadsMerged = new HelpText("exception_tree_all_threads_merged");
  @NotNull public static final HelpText exceptionTreeByThread = new HelpText("exception_tree_by_thread");
  @NotNull public static final HelpText excessiveGc = new HelpText("excessive_gc");
  @NotNull public static final HelpText export = new HelpText("export");
  @NotNull public static final HelpText filters = new HelpText("filters");
  @NotNull public static final HelpText frozenThreads = new HelpText("frozen_threads");
  @NotNull public static final HelpText gcRoots = new HelpText("gc_roots");
  @NotNull public static final HelpText gcRootsView = new HelpText("gc_roots_view");
  @NotNull public static final HelpText generations = new HelpText("generations");
  @NotNull public static final HelpText highMemoryUsage = new HelpText("high_memory_usage");
  @NotNull public static final HelpText httpApi = new HelpText("http_api");
  @NotNull public static final HelpText ideIntegration = new HelpText("ide_integration");
  /**
   * The key index is reused in YouMonitorHelpPages and ConnectionBrokerHelpPages, paired there
   * with their paths. Keys are therefore unique only within one class, and comparing keys alone
   * could not tell these three entries apart.
   */
  @NotNull public static final HelpText index = new HelpText("index");
  @NotNull public static final HelpText inspections = new HelpText("inspections");
  @NotNull public static final HelpText inspectionsMem = new HelpText("inspections_mem");
  /**
   * installation is another key that YouMonitorHelpPages also defines with its own path, so
   * changing the key here does not change that entry.
   */
  @NotNull public static final HelpText installation = new HelpText("installation");
  @NotNull public static final HelpText memTelemetry = new HelpText("mem_telemetry");
  @NotNull public static final HelpText memoryActions = new HelpText("memory_actions");
  @NotNull public static final HelpText memoryLeaks = new HelpText("memory_leaks");
  @NotNull public static final HelpText memoryProfiling = new HelpText("memory_profiling");
  @NotNull public static final HelpText memorySnapshot = new HelpText("memory_snapshot");
  @NotNull public static final HelpText memoryTab = new HelpText("memory_tab");
  @NotNull public static final HelpText mergedPaths = new HelpText("merged_paths");
  @NotNull public static final HelpText objExplorer = new HelpText("obj_explorer");
  @NotNull public static final HelpText objectsByCategory = new HelpText("objects_by_category");
  @NotNull public static final HelpText overhead = new HelpText("overhead");
  @NotNull public static final HelpText paths = new HelpText("paths");
  @NotNull public static final HelpText perfSnapshot = new HelpText("perf_snapshot");
  @NotNull public static final HelpText performanceBottlenecks = new HelpText("performance_bottlenecks");
  @NotNull public static final HelpText performanceProblems = new HelpText("performance_problems");
  @NotNull public static final HelpText periodic = new HelpText("periodic");
  @NotNull public static final HelpText probes = new HelpText("probes");
  @NotNull public static final HelpText probesUi = new HelpText("probes_ui");
  @NotNull public static final HelpText probesUiCallTree = new HelpText("probes_ui_call_tree");
  @NotNull public static final HelpText probesUiNavigation = new HelpText("probes_ui_navigation");
  @NotNull public static final HelpText probesUiRange = new HelpText("probes_ui_range");
  @NotNull public static final HelpText probesUiStacks = new HelpText("probes_ui_stacks");
  @NotNull public static final HelpText probesUiTables = new HelpText("probes_ui_tables");
  @NotNull public static final HelpText probesUiTimeline = new HelpText("probes_ui_timeline");
  @NotNull public static final HelpText proxy = new HelpText("proxy");
  @NotNull public static final HelpText quickInfo = new HelpText("quick_info");
  @NotNull public static final HelpText registerProbes = new HelpText("register_probes");
  @NotNull public static final HelpText remoteProfiling = new HelpText("remote_profiling");
  @NotNull public static final HelpText runningProfiler = new HelpText("running_profiler");
  @NotNull public static final HelpText sampling = new HelpText("sampling");
  @NotNull public static final HelpText samplingSettings = new HelpText("sampling_settings");
  @NotNull public static final HelpText settings = new HelpText("settings");
  @NotNull public static final HelpText shallowSizeView = new HelpText("shallow_size_view");
  @NotNull public static final HelpText sizes = new HelpText("sizes");
  @NotNull public static final HelpText snapshotDir = new HelpText("snapshot_dir");
  @NotNull public static final HelpText snapshotOnHighMemoryUsage = new HelpText("snapshot_on_high_memory_usage");
  /**
   * snapshots comes after snapshot_dir and snapshot_on_high_memory_usage because at the ninth
   * character '_' sorts before 's'.
   */
  @NotNull public static final HelpText snapshots = new HelpText("snapshots");
  @NotNull public static final HelpText sshAccess = new HelpText("ssh_access");
  @NotNull public static final HelpText startProfiling = new HelpText("start_profiling");
  @NotNull public static final HelpText startupOptions = new HelpText("startup_options");
  @NotNull public static final HelpText summary = new HelpText("summary");
  /**
   * system_requirements appears in three classes: here with no path, and in YouMonitorHelpPages
   * and ConnectionBrokerHelpPages with their paths. Each class has its own namespace, so renaming
   * the field in one leaves the others unchanged.
   */
  @NotNull public static final HelpText systemRequirements = new HelpText("system_requirements");
  /**
   * telemetry is also defined in YouMonitorHelpPages. Inside that nested class, its own field
   * shadows this one by simple name, so code there that writes telemetry gets the nested entry,
   * not this one.
   */
  @NotNull public static final HelpText telemetry = new HelpText("telemetry");
  @NotNull public static final HelpText threadProfiling = new HelpText("thread_profiling");
  @NotNull public static final HelpText threadStates = new HelpText("thread_states");
  @NotNull public static final HelpText threadTelemetry = new HelpText("thread_telemetry");
  @NotNull public static final HelpText times = new HelpText("times");
  @NotNull public static final HelpText tracing = new HelpText("tracing");
  @NotNull public static final HelpText tracingSettings = new HelpText("tracing_settings");
  @NotNull public static final HelpText triggers = new HelpText("triggers");
  @NotNull public static final HelpText troubleshooting = new HelpText("troubleshooting");
  @NotNull public static final HelpText uninstall = new HelpText("uninstall");
  /**
   * welcome is the last outer entry and closes the ascending run. The outer class declares no
   * further fields, only the four nested classes below.
   */
  @NotNull public static final HelpText welcome = new HelpText("welcome");
  
  /**
   * Although nested, this class has its own static initializer. Its entries are built the first
   * time one of them is read, not when the outer class loads, and every one of them passes
   * javaHelpPath. Moving an entry between this class and the outer one changes both its qualified
   * name and whether a path is passed.
   */
  public static class ProfilingIcons {
    /**
     * agent opens the ascending run for this class. None of the field names here also appears in
     * the outer class, so no entry here shadows an outer one by simple name.
     */
    @NotNull public static final HelpText agent = new HelpText("agent", javaHelpPath);
    @NotNull public static final HelpText allocBci = new HelpText("alloc_bci", javaHelpPath);
    @NotNull public static final HelpText allocHeapSampling = new HelpText("alloc_heap_sampling", javaHelpPath);
    @NotNull public static final HelpText allocObjectCounting = new HelpText("alloc_object_counting", javaHelpPath);
    /**
     * allocation_profiling_modes sits after the alloc_ entries because '_' sorts before 'a', as in
     * the outer list. The outer allocationProfiling is a separate entry with no path.
     */
    @NotNull public static final HelpText allocationProfilingModes = new HelpText("allocation_profiling_modes", javaHelpPath);
    @NotNull public static final HelpText annotClassref = new HelpText("annot_classref", javaHelpPath);
    @NotNull public static final HelpText annotMethodname = new HelpText("annot_methodname", javaHelpPath);
    /**
     * Here the field name and key differ in shape: the key runs methodparametertypes together as
     * one lowercase word, while the field splits it into annotMethodParameterTypes. Keys are
     * passed as written and are not derived from field names, so renaming the field leaves the key
     * unchanged.
     */
    @NotNull public static final HelpText annotMethodParameterTypes = new HelpText("annot_methodparametertypes", javaHelpPath);
    @NotNull public static final HelpText annotMethodsignature = new HelpText("annot_methodsignature", javaHelpPath);
    @NotNull public static final HelpText annotMethodtimems = new HelpText("annot_methodtimems", javaHelpPath);
    @NotNull public static final HelpText annotMethodtimens = new HelpText("annot_methodtimens", javaHelpPath);
    @NotNull public static final HelpText annotOnenterresult = new HelpText("annot_onenterresult", javaHelpPath);
    @NotNull public static final HelpText annotParam = new HelpText("annot_param", javaHelpPath);
    @NotNull public static final HelpText annotParams = new HelpText("annot_params", javaHelpPath);
    @NotNull public static final HelpText annotReturnvalue = new HelpText("annot_returnvalue", javaHelpPath);
    @NotNull public static final HelpText annotThis = new HelpText("annot_this", javaHelpPath);
    @NotNull public static final HelpText annotThrownexception = new HelpText("annot_thrownexception", javaHelpPath);
    @NotNull public static final HelpText asyncSampling = new HelpText("async_sampling", javaHelpPath);
    @NotNull public static final HelpText awtevents = new HelpText("awtevents", javaHelpPath);
    @NotNull public static final HelpText builtinProbes = new HelpText("builtin_probes", javaHelpPath);
    @NotNull public static final HelpText callCounting = new HelpText("call_counting", javaHelpPath);
    @NotNull public static final HelpText classLoader = new HelpText("class_loader", javaHelpPath);
    @NotNull public static final HelpText classloading = new HelpText("classloading", javaHelpPath);
    @NotNull public static final HelpText compileProbes = new HelpText("compile_probes", javaHelpPath);
    @NotNull public static final HelpText dataStorage = new HelpText("data_storage", javaHelpPath);
    @NotNull public static final HelpText deadlocks = new HelpText("deadlocks", javaHelpPath);
    /**
     * ec2 precedes eclipse because '2' (0x32) sorts before 'l' (0x6C) at the third character.
     */
    @NotNull public static final HelpText ec2 = new HelpText("ec2", javaHelpPath);
    @NotNull public static final HelpText eclipse = new HelpText("eclipse", javaHelpPath);
    @NotNull public static final HelpText eventKinds = new HelpText("event_kinds", javaHelpPath);
    @NotNull public static final HelpText eventMethodCall = new HelpText("event_method_call", javaHelpPath);
    @NotNull public static final HelpText hprof = new HelpText("hprof", javaHelpPath);
    @NotNull public static final HelpText idea = new HelpText("idea", javaHelpPath);
    @NotNull public static final HelpText integrationWizard = new HelpText("integration_wizard", javaHelpPath);
    @NotNull public static final HelpText jfr = new HelpText("jfr", javaHelpPath);
    @NotNull public static final HelpText jfrSnapshot = new HelpText("jfr_snapshot", javaHelpPath);
    @NotNull public static final HelpText language = new HelpText("language", javaHelpPath);
    @NotNull public static final HelpText memStructure = new HelpText("mem_structure", javaHelpPath);
    @NotNull public static final HelpText methodPattern = new HelpText("method_pattern", javaHelpPath);
    @NotNull public static final HelpText monitorClass = new HelpText("monitor_class", javaHelpPath);
    @NotNull public static final HelpText monitorFlameGraph = new HelpText("monitor_flame_graph", javaHelpPath);
    @NotNull public static final HelpText monitorOwnerThread = new HelpText("monitor_owner_thread", javaHelpPath);
    @NotNull public static final HelpText monitorProfiling = new HelpText("monitor_profiling", javaHelpPath);
    @NotNull public static final HelpText monitorWaitTreeAllThreadsMerged = new HelpText("monitor_wait_tree_all_threads_merged", javaHelpPath);
    @NotNull public static final HelpText monitorWaitTreeByThread = new HelpText("monitor_wait_tree_by_thread", javaHelpPath);
    @NotNull public static final HelpText myeclipse = new HelpText("myeclipse", javaHelpPath);
    @NotNull public static final HelpText netbeans = new HelpText("netbeans", javaHelpPath);
    @NotNull public static final HelpText onenter = new HelpText("onenter", javaHelpPath);
    /**
     * Another case of a camel-case field name with a lowercase key: onException passes
     * onexception, matching the all-lowercase onenter, onexit and onreturn keys around it.
     */
    @NotNull public static final HelpText onException = new HelpText("onexception", javaHelpPath);
    @NotNull public static final HelpText onexit = new HelpText("onexit", javaHelpPath);
    @NotNull public static final HelpText onreturn = new HelpText("onreturn", javaHelpPath);
    @NotNull public static final HelpText outOfMemory = new HelpText("out_of_memory", javaHelpPath);
    @NotNull public static final HelpText permgen = new HelpText("permgen", javaHelpPath);
    @NotNull public static final HelpText persistentId = new HelpText("persistent_id", javaHelpPath);
    @NotNull public static final HelpText phd = new HelpText("phd", javaHelpPath);
    @NotNull public static final HelpText probeClass = new HelpText("probe_class", javaHelpPath);
    @NotNull public static final HelpText probeClassRules = new HelpText("probe_class_rules", javaHelpPath);
    /**
     * This probes_ui_ key is passed javaHelpPath, while the outer class's probes_ui_ entries get
     * no path. It is therefore reached as ProfilingIcons.probesUiTableMessages rather than beside
     * the other probesUi fields.
     */
    @NotNull public static final HelpText probesUiTableMessages = new HelpText("probes_ui_table_messages", javaHelpPath);
    @NotNull public static final HelpText reachability = new HelpText("reachability", javaHelpPath);
    @NotNull public static final HelpText scalability = new HelpText("scalability", javaHelpPath);
    @NotNull public static final HelpText tableApi = new HelpText("table_api", javaHelpPath);
    @NotNull public static final HelpText tables = new HelpText("tables", javaHelpPath);
    @NotNull public static final HelpText threadsProbe = new HelpText("threads_probe", javaHelpPath);
    @NotNull public static final HelpText unregisterProbes = new HelpText("unregister_probes", javaHelpPath);
    /**
     * vthreads is the last entry here. A throw from any constructor call in this class makes the
     * whole nested class unusable, but leaves the outer class and the other nested classes
     * unaffected.
     */
    @NotNull public static final HelpText vthreads = new HelpText("vthreads", javaHelpPath);
  }
  
  /**
   * Every entry passes dotnetHelpPath. As in the other nested classes, its fields are built on the
   * first read of any one of them. None of its field names overlaps an outer one.
   */
  public static class DotNetProfilerHelpPages {
    @NotNull public static final HelpText azureLinux = new HelpText("azure_linux", dotnetHelpPath);
    @NotNull public static final HelpText azureWindows = new HelpText("azure_windows", dotnetHelpPath);
    @NotNull public static final HelpText commandLineTool = new HelpText("command_line_tool", dotnetHelpPath);
    @NotNull public static final HelpText modules = new HelpText("modules", dotnetHelpPath);
    /**
     * The four profile_local_ keys share a prefix and are ordered by their last part: all, iis,
     * manual, standalone.
     */
    @NotNull public static final HelpText profileLocalAll = new HelpText("profile_local_all", dotnetHelpPath);
    @NotNull public static final HelpText profileLocalIis = new HelpText("profile_local_iis", dotnetHelpPath);
    @NotNull public static final HelpText profileLocalManual = new HelpText("profile_local_manual", dotnetHelpPath);
    @NotNull public static final HelpText profileLocalStandalone = new HelpText("profile_local_standalone", dotnetHelpPath);
    @NotNull public static final HelpText rider = new HelpText("rider", dotnetHelpPath);
    @NotNull public static final HelpText visualStudio = new HelpText("visual_studio", dotnetHelpPath);
  }
  
  /**
   * Every entry passes youmonitorHelpPath. Four of its field names, index, installation,
   * systemRequirements and telemetry, also exist in the outer class. Within this class the simple
   * name refers to the field here, and outer code must write YouMonitorHelpPages.index and so on
   * to reach these entries.
   */
  public static class YouMonitorHelpPages {
    @NotNull public static final HelpText ant = new HelpText("ant", youmonitorHelpPath);
    @NotNull public static final HelpText bamboo = new HelpText("bamboo", youmonitorHelpPath);
    @NotNull public static final HelpText bambooInstallation = new HelpText("bamboo_installation", youmonitorHelpPath);
    @NotNull public static final HelpText buildInsights = new HelpText("build_insights", youmonitorHelpPath);
    @NotNull public static final HelpText dashboard = new HelpText("dashboard", youmonitorHelpPath);
    @NotNull public static final HelpText eventDetails = new HelpText("event_details", youmonitorHelpPath);
    @NotNull public static final HelpText gradle = new HelpText("gradle", youmonitorHelpPath);
    @NotNull public static final HelpText ideAndCommandLine = new HelpText("ide_and_command_line", youmonitorHelpPath);
    /**
     * The key index is the same string as the outer and broker entries; only the path argument
     * sets them apart.
     */
    @NotNull public static final HelpText index = new HelpText("index", youmonitorHelpPath);
    @NotNull public static final HelpText installation = new HelpText("installation", youmonitorHelpPath);
    @NotNull public static final HelpText jenkins = new HelpText("jenkins", youmonitorHelpPath);
    @NotNull public static final HelpText jenkinsInstallation = new HelpText("jenkins_installation", youmonitorHelpPath);
    @NotNull public static final HelpText junit = new HelpText("junit", youmonitorHelpPath);
    @NotNull public static final HelpText maven = new HelpText("maven", youmonitorHelpPath);
    @NotNull public static final HelpText openRepository = new HelpText("open_repository", youmonitorHelpPath);
    @NotNull public static final HelpText overview = new HelpText("overview", youmonitorHelpPath);
    @NotNull public static final HelpText repository = new HelpText("repository", youmonitorHelpPath);
    @NotNull public static final HelpText setupMonitoring = new HelpText("setup_monitoring", youmonitorHelpPath);
    @NotNull public static final HelpText systemRequirements = new HelpText("system_requirements", youmonitorHelpPath);
    @NotNull public static final HelpText teamcity = new HelpText("teamcity", youmonitorHelpPath);
    @NotNull public static final HelpText teamcityInstallation = new HelpText("teamcity_installation", youmonitorHelpPath);
    @NotNull public static final HelpText telemetry = new HelpText("telemetry", youmonitorHelpPath);
    @NotNull public static final HelpText testng = new HelpText("testng", youmonitorHelpPath);
    @NotNull public static final HelpText timeline = new HelpText("timeline", youmonitorHelpPath);
    @NotNull public static final HelpText trends = new HelpText("trends", youmonitorHelpPath);
    /**
     * web_application sorts before the webapp_ entries because at the fourth character '_' comes
     * before 'a'.
     */
    @NotNull public static final HelpText webApplication = new HelpText("web_application", youmonitorHelpPath);
    @NotNull public static final HelpText webappActivation = new HelpText("webapp_activation", youmonitorHelpPath);
    @NotNull public static final HelpText webappBuildEvents = new HelpText("webapp_build_events", youmonitorHelpPath);
    @NotNull public static final HelpText webappBuildList = new HelpText("webapp_build_list", youmonitorHelpPath);
    @NotNull public static final HelpText webappBuildOverview = new HelpText("webapp_build_overview", youmonitorHelpPath);
    @NotNull public static final HelpText webappBuildTests = new HelpText("webapp_build_tests", youmonitorHelpPath);
    @NotNull public static final HelpText webappBuildTimeline = new HelpText("webapp_build_timeline", youmonitorHelpPath);
    @NotNull public static final HelpText webappDashboard = new HelpText("webapp_dashboard", youmonitorHelpPath);
    @NotNull public static final HelpText webappEventDetail = new HelpText("webapp_event_detail", youmonitorHelpPath);
    @NotNull public static final HelpText webappRepositories = new HelpText("webapp_repositories", youmonitorHelpPath);
    /**
     * webapp_repositories precedes webapp_repository_summary because 'i' sorts before 'y' where
     * the two keys first differ.
     */
    @NotNull public static final HelpText webappRepositorySummary = new HelpText("webapp_repository_summary", youmonitorHelpPath);
    @NotNull public static final HelpText webappRepositoryTrends = new HelpText("webapp_repository_trends", youmonitorHelpPath);
    @NotNull public static final HelpText webappSettings = new HelpText("webapp_settings", youmonitorHelpPath);
  }
  
  /**
   * Every entry passes connectionBrokerHelpPath. Its index and systemRequirements share field
   * names with the outer class and with YouMonitorHelpPages, so references from outside this class
   * need the ConnectionBrokerHelpPages qualifier to get these entries.
   */
  public static class ConnectionBrokerHelpPages {
    @NotNull public static final HelpText accDelete = new HelpText("acc_delete", connectionBrokerHelpPath);
    @NotNull public static final HelpText accSignup = new HelpText("acc_signup", connectionBrokerHelpPath);
    /**
     * account follows acc_delete and acc_signup because '_' sorts before 'o' at the fourth
     * character.
     */
    @NotNull public static final HelpText account = new HelpText("account", connectionBrokerHelpPath);
    @NotNull public static final HelpText appProperties = new HelpText("app_properties", connectionBrokerHelpPath);
    @NotNull public static final HelpText applications = new HelpText("applications", connectionBrokerHelpPath);
    @NotNull public static final HelpText collaborator = new HelpText("collaborator", connectionBrokerHelpPath);
    /**
     * get_started_dotnet and get_started_java differ only in their final part and keep the same
     * ascending order.
     */
    @NotNull public static final HelpText getStartedDotnet = new HelpText("get_started_dotnet", connectionBrokerHelpPath);
    @NotNull public static final HelpText getStartedJava = new HelpText("get_started_java", connectionBrokerHelpPath);
    @NotNull public static final HelpText index = new HelpText("index", connectionBrokerHelpPath);
    @NotNull public static final HelpText migration = new HelpText("migration", connectionBrokerHelpPath);
    @NotNull public static final HelpText region = new HelpText("region", connectionBrokerHelpPath);
    @NotNull public static final HelpText systemRequirements = new HelpText("system_requirements", connectionBrokerHelpPath);
    @NotNull public static final HelpText token = new HelpText("token", connectionBrokerHelpPath);
    /**
     * zone closes the last ascending run. Like every field in this file it is final, so the
     * reference cannot be reassigned, though nothing here shows whether the HelpText it points to
     * can change.
     */
    @NotNull public static final HelpText zone = new HelpText("zone", connectionBrokerHelpPath);
  }
}
