package com.alvero.ui;

import com.alvero.annotations.NotNull;

/**
 * Holds shared HelpPage constants, one per help page, grouped by the documentation base path they
 * are built with. Each constant is created once, when its declaring class is initialized. Within
 * each group the entries are sorted by identifier in character order, with an underscore before
 * any letter: "alloc_tree_by_thread" comes before "allocation_profiling", and "snapshot_dir"
 * before "snapshots". A new entry belongs at its sorted position.
 */
public class MenuIcons {
  /**
   * These base paths are compile-time constants, so the nested classes read them as inlined values
   * and using them does not initialize this outer class. If a path were computed instead of
   * written as a literal, first use of a nested class would also initialize this class and build
   * every top-level page. Each nested group below passes exactly one of these as the second
   * constructor argument.
   */
  @NotNull private static final String javaHelpPath = "/docs/java-profiler/2025.9/help";
  @NotNull private static final String dotnetHelpPath = "/docs/dotnet-profiler/2025.9/help";
  @NotNull private static final String youmonitorHelpPath = "/docs/youmonitor/2021.12/help";
  @NotNull private static final String connectionBrokerHelpPath = "/docs/connection-broker/2025.9/help";
  
  /**
   * Top-level pages use the one-argument constructor, so they take the default base path chosen by
   * HelpPage rather than any of the four paths above. Each field name is the camelCase form of its
   * identifier ("alloc_class" becomes allocClass). Renaming a field therefore leaves the
   * identifier, and so the page it names, unchanged. Every initializer is a new expression, so the
   * NotNull contract holds for all constants in this file.
   */
  @NotNull public static final HelpPage activation = new HelpPage("activation");
  @NotNull public static final HelpPage ages = new HelpPage("ages");
  @NotNull public static final HelpPage allocClass = new HelpPage("alloc_class");
  @NotNull public static final HelpPage allocFlameGraph = new HelpPage("alloc_flame_graph");
  @NotNull public static final HelpPage allocHotSpotsByCount = new HelpPage("alloc_hot_spots_by_count");
  @NotNull public static final HelpPage allocHotSpotsBySize = new HelpPage("alloc_hot_spots_by_size");
  @NotNull public static final HelpPage allocMethodBackTraces = new HelpPage("alloc_method_back_traces");
  @NotNull public static final HelpPage allocMethodList = new HelpPage("alloc_method_list");
  @NotNull public static final HelpPage allocMethodMergedCallees = new HelpPage("alloc_method_merged_callees");
  @NotNull public static final HelpPage allocTelemetry = new HelpPage("alloc_telemetry");
  @NotNull public static final HelpPage allocTreeAllThreadsMerged = new HelpPage("alloc_tree_all_threads_merged");
  @NotNull public static final HelpPage allocTreeByThread = new HelpPage("alloc_tree_by_thread");
  /**
   * Sorted after the alloc_ entries because an underscore sorts before "a" in "allocation".
   */
  @NotNull public static final HelpPage allocationProfiling = new HelpPage("allocation_profiling");
  @NotNull public static final HelpPage annotation = new HelpPage("annotation");
  @NotNull public static final HelpPage api = new HelpPage("api");
  @NotNull public static final HelpPage architecture = new HelpPage("architecture");
  @NotNull public static final HelpPage attach = new HelpPage("attach");
  @NotNull public static final HelpPage awsSsm = new HelpPage("aws_ssm");
  @NotNull public static final HelpPage classHierarchy = new HelpPage("class_hierarchy");
  @NotNull public static final HelpPage classList = new HelpPage("class_list");
  @NotNull public static final HelpPage classTree = new HelpPage("class_tree");
  @NotNull public static final HelpPage classes = new HelpPage("classes");
  @NotNull public static final HelpPage commandLine = new HelpPage("command_line");
  @NotNull public static final HelpPage compareMemSnapshots = new HelpPage("compare_mem_snapshots");
  @NotNull public static final HelpPage comparePerfSnapshots = new HelpPage("compare_perf_snapshots");
  @NotNull public static final HelpPage connect = new HelpPage("connect");
  /**
   * This page is built with the default base path. The pages in ConnectionBrokerHelpPages are
   * built with connectionBrokerHelpPath, so this entry is not part of that group despite the
   * shared name.
   */
  @NotNull public static final HelpPage connectionBroker = new HelpPage("connection_broker");
  @NotNull public static final HelpPage cpuCallTreeByThread = new HelpPage("cpu_call_tree_by_thread");
  @NotNull public static final HelpPage cpuCallTreeMerged = new HelpPage("cpu_call_tree_merged");
  @NotNull public static final HelpPage cpuCalleeListView = new HelpPage("cpu_callee_list_view");
  @NotNull public static final HelpPage cpuFlameGraph = new HelpPage("cpu_flame_graph");
  @NotNull public static final HelpPage cpuHighLevel = new HelpPage("cpu_high_level");
  @NotNull public static final HelpPage cpuHotSpots = new HelpPage("cpu_hot_spots");
  @NotNull public static final HelpPage cpuMethodBackTraces = new HelpPage("cpu_method_back_traces");
  @NotNull public static final HelpPage cpuMethodList = new HelpPage("cpu_method_list");
  @NotNull public static final HelpPage cpuMethodMergedCallees = new HelpPage("cpu_method_merged_callees");
  @NotNull public static final HelpPage cpuProfiling = new HelpPage("cpu_profiling");
  @NotNull public static final HelpPage cpuProfilingModes = new HelpPage("cpu_profiling_modes");
  @NotNull public static final HelpPage cpuTab = new HelpPage("cpu_tab");
  @NotNull public static final HelpPage cpuTelemetry = new HelpPage("cpu_telemetry");
  @NotNull public static final HelpPage cpuUsageEstimation = new HelpPage("cpu_usage_estimation");
  @NotNull public static final HelpPage cpuWhatIf = new HelpPage("cpu_what_if");
  @NotNull public static final HelpPage deobfuscation = new HelpPage("deobfuscation");
  @NotNull public static final HelpPage directConnect = new HelpPage("direct_connect");
  @NotNull public static final HelpPage docker = new HelpPage("docker");
  @NotNull public static final HelpPage dockerBroker = new HelpPage("docker_broker");
  @NotNull public static final HelpPage dockerDirect = new HelpPage("docker_direct");
  @NotNull public static final HelpPage dominators = new HelpPage("dominators");
  @NotNull public static final HelpPage eventInspections = new HelpPage("event_inspections");
  @NotNull public static final HelpPage exceptionClass = new HelpPage("exception_class");
  @NotNull public static final HelpPage exceptionFlameGraph = new HelpPage("exception_flame_graph");
  @NotNull public static final HelpPage exceptionProfiling = new HelpPage("exception_profiling");
  @NotNull public static final HelpPage exceptionTelemetry = new HelpPage("exception_telemetry");
  @NotNull public static final HelpPage exceptionTreeAllThreadsMerged = new HelpPage("exception_tree_all_threads_merged");
  @NotNull public static final HelpPage exceptionTreeByThread = new HelpPage("exception_tree_by_thread");
  @NotNull public static final HelpPage excessiveGc = new HelpPage("excessive_gc");
  @NotNull public static final HelpPage export = new HelpPage("export");
  @NotNull public static final HelpPage filters = new HelpPage("filters");
  @NotNull public static final HelpPage frozenThreads = new HelpPage("frozen_threads");
  @NotNull public static final HelpPage gcRoots = new HelpPage("gc_roots");
  @NotNull public static final HelpPage gcRootsView = new HelpPage("gc_roots_view");
  @NotNull public static final HelpPage generations = new HelpPage("generations");
  @NotNull public static final HelpPage highMemoryUsage = new HelpPage("high_memory_usage");
  @NotNull public static final HelpPage httpApi = new HelpPage("http_api");
  @NotNull public static final HelpPage ideIntegration = new HelpPage("ide_integration");
  /**
   * The identifier "index" also appears in YouMonitorHelpPages and ConnectionBrokerHelpPages. So
   * do "installation", "system_requirements" and "telemetry". Only the base path tells these pages
   * apart, so moving one of them between groups changes which page it names even though the
   * identifier stays the same.
   */
  @NotNull public static final HelpPage index = new HelpPage("index");
  @NotNull public static final HelpPage inspections = new HelpPage("inspections");
  @NotNull public static final HelpPage inspectionsMem = new HelpPage("inspections_mem");
  @NotNull public static final HelpPage installation = new HelpPage("installation");
  @NotNull public static final HelpPage memTelemetry = new HelpPage("mem_telemetry");
  @NotNull public static final HelpPage memoryActions = new HelpPage("memory_actions");
  @NotNull public static final HelpPage memoryLeaks = new HelpPage("memory_leaks");
  @NotNull public static final HelpPage memoryProfiling = new HelpPage("memory_profiling");
  @NotNull public static final HelpPage memorySnapshot = new HelpPage("memory_snapshot");
  @NotNull public static final HelpPage memoryTab = new HelpPage("memory_tab");
  @NotNull public static final HelpPage mergedPaths = new HelpPage("merged_paths");
  @NotNull public static final HelpPage objExplorer = new HelpPage("obj_explorer");
  @NotNull public static final HelpPage objectsByCategory = new HelpPage("objects_by_category");
  @NotNull public static final HelpPage overhead = new HelpPage("overhead");
  @NotNull public static final HelpPage paths = new HelpPage("paths");
  @NotNull public static final HelpPage perfSnapshot = new HelpPage("perf_snapshot");
  @NotNull public static final HelpPage performanceBottlenecks = new HelpPage("performance_bottlenecks");
  @NotNull public static final HelpPage performanceProblems = new HelpPage("performance_problems");
  @NotNull public static final HelpPage periodic = new HelpPage("periodic");
  @NotNull public static final HelpPage probes = new HelpPage("probes");
  @NotNull public static final HelpPage probesUi = new HelpPage("probes_ui");
  @NotNull public static final HelpPage probesUiCallTree = new HelpPage("probes_ui_call_tree");
  @NotNull public static final HelpPage probesUiNavigation = new HelpPage("probes_ui_navigation");
  @NotNull public static final HelpPage probesUiRange = new HelpPage("probes_ui_range");
  @NotNull public static final HelpPage probesUiStacks = new HelpPage("probes_ui_stacks");
  @NotNull public static final HelpPage probesUiTables = new HelpPage("probes_ui_tables");
  @NotNull public static final HelpPage probesUiTimeline = new HelpPage("probes_ui_timeline");
  @NotNull public static final HelpPage proxy = new HelpPage("proxy");
  @NotNull public static final HelpPage quickInfo = new HelpPage("quick_info");
  @NotNull public static final HelpPage registerProbes = new HelpPage("register_probes");
  @NotNull public static final HelpPage remoteProfiling = new HelpPage("remote_profiling");
  @NotNull public static final HelpPage runningProfiler = new HelpPage("running_profiler");
  @NotNull public static final HelpPage sampling = new HelpPage("sampling");
  @NotNull public static final HelpPage samplingSettings = new HelpPage("sampling_settings");
  @NotNull public static final HelpPage settings = new HelpPage("settings");
  @NotNull public static final HelpPage shallowSizeView = new HelpPage("shallow_size_view");
  @NotNull public static final HelpPage sizes = new HelpPage("sizes");
  @NotNull public static final HelpPage snapshotDir = new HelpPage("snapshot_dir");
  @NotNull public static final HelpPage snapshotOnHighMemoryUsage = new HelpPage("snapshot_on_high_memory_usage");
  @NotNull public static final HelpPage snapshots = new HelpPage("snapshots");
  @NotNull public static final HelpPage sshAccess = new HelpPage("ssh_access");
  @NotNull public static final HelpPage startProfiling = new HelpPage("start_profiling");
  @NotNull public static final HelpPage startupOptions = new HelpPage("startup_options");
  @NotNull public static final HelpPage summary = new HelpPage("summary");
  @NotNull public static final HelpPage systemRequirements = new HelpPage("system_requirements");
  @NotNull public static final HelpPage telemetry = new HelpPage("telemetry");
  @NotNull public static final HelpPage threadProfiling = new HelpPage("thread_profiling");
  @NotNull public static final HelpPage threadStates = new HelpPage("thread_states");
  @NotNull public static final HelpPage threadTelemetry = new HelpPage("thread_telemetry");
  @NotNull public static final HelpPage times = new HelpPage("times");
  @NotNull public static final HelpPage tracing = new HelpPage("tracing");
  @NotNull public static final HelpPage tracingSettings = new HelpPage("tracing_settings");
  @NotNull public static final HelpPage triggers = new HelpPage("triggers");
  @NotNull public static final HelpPage troubleshooting = new HelpPage("troubleshooting");
  @NotNull public static final HelpPage uninstall = new HelpPage("uninstall");
  @NotNull public static final HelpPage welcome = new HelpPage("welcome");
  
  /**
   * Every entry here passes javaHelpPath. The nested class gives these fields their own namespace,
   * so a name may repeat a top-level one without clashing. The class is initialized on first
   * access to any of its fields, which creates all of its pages at once, independently of the
   * other groups.
   */
  public static class ProfilingIcons {
    /**
     * The first entry of a group built with javaHelpPath. Every page added to this class must pass
     * the same path, or it would no longer match its siblings.
     */
    @NotNull public static final HelpPage agent = new HelpPage("agent", javaHelpPath);
    @NotNull public static final HelpPage allocBci = new HelpPage("alloc_bci", javaHelpPath);
    @NotNull public static final HelpPage allocHeapSampling = new HelpPage("alloc_heap_sampling", javaHelpPath);
    @NotNull public static final HelpPage allocObjectCounting = new HelpPage("alloc_object_counting", javaHelpPath);
    @NotNull public static final HelpPage allocationProfilingModes = new HelpPage("allocation_profiling_modes", javaHelpPath);
    @NotNull public static final HelpPage annotClassref = new HelpPage("annot_classref", javaHelpPath);
    @NotNull public static final HelpPage annotMethodname = new HelpPage("annot_methodname", javaHelpPath);
    /**
     * The field name splits words that the identifier runs together ("annot_methodparametertypes"
     * becomes annotMethodParameterTypes). So the identifier cannot be rebuilt from the field name
     * by the camelCase rule used elsewhere. Anything that looks pages up must use the string.
     */
    @NotNull public static final HelpPage annotMethodParameterTypes = new HelpPage("annot_methodparametertypes", javaHelpPath);
    @NotNull public static final HelpPage annotMethodsignature = new HelpPage("annot_methodsignature", javaHelpPath);
    @NotNull public static final HelpPage annotMethodtimems = new HelpPage("annot_methodtimems", javaHelpPath);
    @NotNull public static final HelpPage annotMethodtimens = new HelpPage("annot_methodtimens", javaHelpPath);
    @NotNull public static final HelpPage annotOnenterresult = new HelpPage("annot_onenterresult", javaHelpPath);
    @NotNull public static final HelpPage annotParam = new HelpPage("annot_param", javaHelpPath);
    @NotNull public static final HelpPage annotParams = new HelpPage("annot_params", javaHelpPath);
    @NotNull public static final HelpPage annotReturnvalue = new HelpPage("annot_returnvalue", javaHelpPath);
    @NotNull public static final HelpPage annotThis = new HelpPage("annot_this", javaHelpPath);
    @NotNull public static final HelpPage annotThrownexception = new HelpPage("annot_thrownexception", javaHelpPath);
    @NotNull public static final HelpPage asyncSampling = new HelpPage("async_sampling", javaHelpPath);
    @NotNull public static final HelpPage awtevents = new HelpPage("awtevents", javaHelpPath);
    @NotNull public static final HelpPage builtinProbes = new HelpPage("builtin_probes", javaHelpPath);
    @NotNull public static final HelpPage callCounting = new HelpPage("call_counting", javaHelpPath);
    @NotNull public static final HelpPage classLoader = new HelpPage("class_loader", javaHelpPath);
    @NotNull public static final HelpPage classloading = new HelpPage("classloading", javaHelpPath);
    @NotNull public static final HelpPage compileProbes = new HelpPage("compile_probes", javaHelpPath);
    @NotNull public static final HelpPage dataStorage = new HelpPage("data_storage", javaHelpPath);
    @NotNull public static final HelpPage deadlocks = new HelpPage("deadlocks", javaHelpPath);
    @NotNull public static final HelpPage ec2 = new HelpPage("ec2", javaHelpPath);
    @NotNull public static final HelpPage eclipse = new HelpPage("eclipse", javaHelpPath);
    @NotNull public static final HelpPage eventKinds = new HelpPage("event_kinds", javaHelpPath);
    @NotNull public static final HelpPage eventMethodCall = new HelpPage("event_method_call", javaHelpPath);
    @NotNull public static final HelpPage hprof = new HelpPage("hprof", javaHelpPath);
    @NotNull public static final HelpPage idea = new HelpPage("idea", javaHelpPath);
    @NotNull public static final HelpPage integrationWizard = new HelpPage("integration_wizard", javaHelpPath);
    @NotNull public static final HelpPage jfr = new HelpPage("jfr", javaHelpPath);
    @NotNull public static final HelpPage jfrSnapshot = new HelpPage("jfr_snapshot", javaHelpPath);
    @NotNull public static final HelpPage language = new HelpPage("language", javaHelpPath);
    @NotNull public static final HelpPage memStructure = new HelpPage("mem_structure", javaHelpPath);
    @NotNull public static final HelpPage methodPattern = new HelpPage("method_pattern", javaHelpPath);
    @NotNull public static final HelpPage monitorClass = new HelpPage("monitor_class", javaHelpPath);
    @NotNull public static final HelpPage monitorFlameGraph = new HelpPage("monitor_flame_graph", javaHelpPath);
    @NotNull public static final HelpPage monitorOwnerThread = new HelpPage("monitor_owner_thread", javaHelpPath);
    @NotNull public static final HelpPage monitorProfiling = new HelpPage("monitor_profiling", javaHelpPath);
    @NotNull public static final HelpPage monitorWaitTreeAllThreadsMerged = new HelpPage("monitor_wait_tree_all_threads_merged", javaHelpPath);
    @NotNull public static final HelpPage monitorWaitTreeByThread = new HelpPage("monitor_wait_tree_by_thread", javaHelpPath);
    @NotNull public static final HelpPage myeclipse = new HelpPage("myeclipse", javaHelpPath);
    @NotNull public static final HelpPage netbeans = new HelpPage("netbeans", javaHelpPath);
    @NotNull public static final HelpPage onenter = new HelpPage("onenter", javaHelpPath);
    /**
     * Like annotMethodParameterTypes, the field name capitalizes a word boundary that the
     * identifier "onexception" does not mark. The neighbouring onenter, onexit and onreturn keep
     * the identifier's lowercase form.
     */
    @NotNull public static final HelpPage onException = new HelpPage("onexception", javaHelpPath);
    @NotNull public static final HelpPage onexit = new HelpPage("onexit", javaHelpPath);
    @NotNull public static final HelpPage onreturn = new HelpPage("onreturn", javaHelpPath);
    @NotNull public static final HelpPage outOfMemory = new HelpPage("out_of_memory", javaHelpPath);
    @NotNull public static final HelpPage permgen = new HelpPage("permgen", javaHelpPath);
    @NotNull public static final HelpPage persistentId = new HelpPage("persistent_id", javaHelpPath);
    @NotNull public static final HelpPage phd = new HelpPage("phd", javaHelpPath);
    @NotNull public static final HelpPage probeClass = new HelpPage("probe_class", javaHelpPath);
    @NotNull public static final HelpPage probeClassRules = new HelpPage("probe_class_rules", javaHelpPath);
    @NotNull public static final HelpPage probesUiTableMessages = new HelpPage("probes_ui_table_messages", javaHelpPath);
    @NotNull public static final HelpPage reachability = new HelpPage("reachability", javaHelpPath);
    @NotNull public static final HelpPage scalability = new HelpPage("scalability", javaHelpPath);
    @NotNull public static final HelpPage tableApi = new HelpPage("table_api", javaHelpPath);
    @NotNull public static final HelpPage tables = new HelpPage("tables", javaHelpPath);
    @NotNull public static final HelpPage threadsProbe = new HelpPage("threads_probe", javaHelpPath);
    @NotNull public static final HelpPage unregisterProbes = new HelpPage("unregister_probes", javaHelpPath);
    @NotNull public static final HelpPage vthreads = new HelpPage("vthreads", javaHelpPath);
  }
  
  /**
   * Every entry here passes dotnetHelpPath. None of these identifiers repeats one from the other
   * groups, so each field can be referred to without confusion once qualified by this class name.
   */
  public static class DotNetProfilerHelpPages {
    @NotNull public static final HelpPage azureLinux = new HelpPage("azure_linux", dotnetHelpPath);
    @NotNull public static final HelpPage azureWindows = new HelpPage("azure_windows", dotnetHelpPath);
    @NotNull public static final HelpPage commandLineTool = new HelpPage("command_line_tool", dotnetHelpPath);
    @NotNull public static final HelpPage modules = new HelpPage("modules", dotnetHelpPath);
    @NotNull public static final HelpPage profileLocalAll = new HelpPage("profile_local_all", dotnetHelpPath);
    @NotNull public static final HelpPage profileLocalIis = new HelpPage("profile_local_iis", dotnetHelpPath);
    @NotNull public static final HelpPage profileLocalManual = new HelpPage("profile_local_manual", dotnetHelpPath);
    @NotNull public static final HelpPage profileLocalStandalone = new HelpPage("profile_local_standalone", dotnetHelpPath);
    @NotNull public static final HelpPage rider = new HelpPage("rider", dotnetHelpPath);
    @NotNull public static final HelpPage visualStudio = new HelpPage("visual_studio", dotnetHelpPath);
  }
  
  /**
   * Every entry here passes youmonitorHelpPath. The fields index, installation, systemRequirements
   * and telemetry share both name and identifier with top-level fields. An unqualified use inside
   * MenuIcons reaches the top-level one, so these must be written as YouMonitorHelpPages.index and
   * so on.
   */
  public static class YouMonitorHelpPages {
    @NotNull public static final HelpPage ant = new HelpPage("ant", youmonitorHelpPath);
    @NotNull public static final HelpPage bamboo = new HelpPage("bamboo", youmonitorHelpPath);
    @NotNull public static final HelpPage bambooInstallation = new HelpPage("bamboo_installation", youmonitorHelpPath);
    @NotNull public static final HelpPage buildInsights = new HelpPage("build_insights", youmonitorHelpPath);
    @NotNull public static final HelpPage dashboard = new HelpPage("dashboard", youmonitorHelpPath);
    @NotNull public static final HelpPage eventDetails = new HelpPage("event_details", youmonitorHelpPath);
    @NotNull public static final HelpPage gradle = new HelpPage("gradle", youmonitorHelpPath);
    @NotNull public static final HelpPage ideAndCommandLine = new HelpPage("ide_and_command_line", youmonitorHelpPath);
    /**
     * Same identifier and field name as MenuIcons.index and ConnectionBrokerHelpPages.index; only
     * the base path differs. Statically importing more than one of these classes on demand makes
     * an unqualified index ambiguous and fails to compile.
     */
    @NotNull public static final HelpPage index = new HelpPage("index", youmonitorHelpPath);
    @NotNull public static final HelpPage installation = new HelpPage("installation", youmonitorHelpPath);
    @NotNull public static final HelpPage jenkins = new HelpPage("jenkins", youmonitorHelpPath);
    @NotNull public static final HelpPage jenkinsInstallation = new HelpPage("jenkins_installation", youmonitorHelpPath);
    @NotNull public static final HelpPage junit = new HelpPage("junit", youmonitorHelpPath);
    @NotNull public static final HelpPage maven = new HelpPage("maven", youmonitorHelpPath);
    @NotNull public static final HelpPage openRepository = new HelpPage("open_repository", youmonitorHelpPath);
    @NotNull public static final HelpPage overview = new HelpPage("overview", youmonitorHelpPath);
    @NotNull public static final HelpPage repository = new HelpPage("repository", youmonitorHelpPath);
    @NotNull public static final HelpPage setupMonitoring = new HelpPage("setup_monitoring", youmonitorHelpPath);
    @NotNull public static final HelpPage systemRequirements = new HelpPage("system_requirements", youmonitorHelpPath);
    @NotNull public static final HelpPage teamcity = new HelpPage("teamcity", youmonitorHelpPath);
    @NotNull public static final HelpPage teamcityInstallation = new HelpPage("teamcity_installation", youmonitorHelpPath);
    @NotNull public static final HelpPage telemetry = new HelpPage("telemetry", youmonitorHelpPath);
    @NotNull public static final HelpPage testng = new HelpPage("testng", youmonitorHelpPath);
    @NotNull public static final HelpPage timeline = new HelpPage("timeline", youmonitorHelpPath);
    @NotNull public static final HelpPage trends = new HelpPage("trends", youmonitorHelpPath);
    @NotNull public static final HelpPage webApplication = new HelpPage("web_application", youmonitorHelpPath);
    @NotNull public static final HelpPage webappActivation = new HelpPage("webapp_activation", youmonitorHelpPath);
    @NotNull public static final HelpPage webappBuildEvents = new HelpPage("webapp_build_events", youmonitorHelpPath);
    @NotNull public static final HelpPage webappBuildList = new HelpPage("webapp_build_list", youmonitorHelpPath);
    @NotNull public static final HelpPage webappBuildOverview = new HelpPage("webapp_build_overview", youmonitorHelpPath);
    @NotNull public static final HelpPage webappBuildTests = new HelpPage("webapp_build_tests", youmonitorHelpPath);
    @NotNull public static final HelpPage webappBuildTimeline = new HelpPage("webapp_build_timeline", youmonitorHelpPath);
    @NotNull public static final HelpPage webappDashboard = new HelpPage("webapp_dashboard", youmonitorHelpPath);
    @NotNull public static final HelpPage webappEventDetail = new HelpPage("webapp_event_detail", youmonitorHelpPath);
    @NotNull public static final HelpPage webappRepositories = new HelpPage("webapp_repositories", youmonitorHelpPath);
    @NotNull public static final HelpPage webappRepositorySummary = new HelpPage("webapp_repository_summary", youmonitorHelpPath);
    @NotNull public static final HelpPage webappRepositoryTrends = new HelpPage("webapp_repository_trends", youmonitorHelpPath);
    @NotNull public static final HelpPage webappSettings = new HelpPage("webapp_settings", youmonitorHelpPath);
  }
  
  /**
   * Every entry here passes connectionBrokerHelpPath. The fields index and systemRequirements
   * repeat names found at top level and in YouMonitorHelpPages, so they must be qualified with
   * this class name.
   */
  public static class ConnectionBrokerHelpPages {
    @NotNull public static final HelpPage accDelete = new HelpPage("acc_delete", connectionBrokerHelpPath);
    @NotNull public static final HelpPage accSignup = new HelpPage("acc_signup", connectionBrokerHelpPath);
    @NotNull public static final HelpPage account = new HelpPage("account", connectionBrokerHelpPath);
    @NotNull public static final HelpPage appProperties = new HelpPage("app_properties", connectionBrokerHelpPath);
    @NotNull public static final HelpPage applications = new HelpPage("applications", connectionBrokerHelpPath);
    @NotNull public static final HelpPage collaborator = new HelpPage("collaborator", connectionBrokerHelpPath);
    @NotNull public static final HelpPage getStartedDotnet = new HelpPage("get_started_dotnet", connectionBrokerHelpPath);
    @NotNull public static final HelpPage getStartedJava = new HelpPage("get_started_java", connectionBrokerHelpPath);
    /**
     * Distinct from MenuIcons.index and YouMonitorHelpPages.index. It shares their identifier but
     * is built with a different base path.
     */
    @NotNull public static final HelpPage index = new HelpPage("index", connectionBrokerHelpPath);
    @NotNull public static final HelpPage migration = new HelpPage("migration", connectionBrokerHelpPath);
    @NotNull public static final HelpPage region = new HelpPage("region", connectionBrokerHelpPath);
    /**
     * Shares its identifier with MenuIcons.systemRequirements and
     * YouMonitorHelpPages.systemRequirements. Only the base path makes it a separate page.
     */
    @NotNull public static final HelpPage systemRequirements = new HelpPage("system_requirements", connectionBrokerHelpPath);
    @NotNull public static final HelpPage token = new HelpPage("token", connectionBrokerHelpPath);
    @NotNull public static final HelpPage zone = new HelpPage("zone", connectionBrokerHelpPath);
  }
}
