/*
 * Registry of HelpTopic constants, each built from a lowercase key string. Every constant in a
 * nested group passes an explicit HelpProduct (YJP, YNP, YM or YCB), while the top-level constants
 * use the one-argument constructor. Callers reach a topic through its static field, for example
 * ActionKind.JavaTopics.AGENT or ActionKind.PROBES. Each nested class is a separate class, which
 * the JVM initializes, creating its HelpTopic instances, only on first use, independently of the
 * top-level fields.
 */
package com.alvero.ui;

/**
 * Help topic identifiers, grouped by the product whose help they belong to.
 */
public class ActionKind {
  /**
   * Every key in this group is paired with HelpProduct.YJP; a topic added here should pass the
   * same product argument as its neighbours.
   */
  public static class JavaTopics {
    public static final HelpTopic AGENT = new HelpTopic("agent", HelpProduct.YJP);
    public static final HelpTopic AGES = new HelpTopic("ages", HelpProduct.YJP);
    /**
     * The annot_ keys form one family of topics, one per key, and are all bound to the same
     * product as the rest of this group.
     */
    public static final HelpTopic ANNOT_CLASSREF = new HelpTopic("annot_classref", HelpProduct.YJP);
    public static final HelpTopic ANNOT_METHODNAME = new HelpTopic("annot_methodname", HelpProduct.YJP);
    public static final HelpTopic ANNOT_METHODPARAMETERTYPES = new HelpTopic("annot_methodparametertypes", HelpProduct.YJP);
    public static final HelpTopic ANNOT_METHODSIGNATURE = new HelpTopic("annot_methodsignature", HelpProduct.YJP);
    public static final HelpTopic ANNOT_METHODTIMEMS = new HelpTopic("annot_methodtimems", HelpProduct.YJP);
    public static final HelpTopic ANNOT_METHODTIMENS = new HelpTopic("annot_methodtimens", HelpProduct.YJP);
    public static final HelpTopic ANNOT_ONENTERRESULT = new HelpTopic("annot_onenterresult", HelpProduct.YJP);
    public static final HelpTopic ANNOT_PARAM = new HelpTopic("annot_param", HelpProduct.YJP);
    public static final HelpTopic ANNOT_PARAMS = new HelpTopic("annot_params", HelpProduct.YJP);
    public static final HelpTopic ANNOT_RETURNVALUE = new HelpTopic("annot_returnvalue", HelpProduct.YJP);
    public static final HelpTopic ANNOT_THIS = new HelpTopic("annot_this", HelpProduct.YJP);
    public static final HelpTopic ANNOT_THROWNEXCEPTION = new HelpTopic("annot_thrownexception", HelpProduct.YJP);
    public static final HelpTopic ASYNC_SAMPLING = new HelpTopic("async_sampling", HelpProduct.YJP);
    public static final HelpTopic AWTEVENTS = new HelpTopic("awtevents", HelpProduct.YJP);
    public static final HelpTopic BUILTIN_PROBES = new HelpTopic("builtin_probes", HelpProduct.YJP);
    public static final HelpTopic CALL_COUNTING = new HelpTopic("call_counting", HelpProduct.YJP);
    /**
     * CLASS_LOADER ("class_loader") and CLASSLOADING ("classloading") are two distinct keys and so
     * two distinct topics; pick by constant, not by a similar-looking key.
     */
    public static final HelpTopic CLASS_LOADER = new HelpTopic("class_loader", HelpProduct.YJP);
    public static final HelpTopic CLASSLOADING = new HelpTopic("classloading", HelpProduct.YJP);
    public static final HelpTopic COMPILE_PROBES = new HelpTopic("compile_probes", HelpProduct.YJP);
    public static final HelpTopic DATA_STORAGE = new HelpTopic("data_storage", HelpProduct.YJP);
    public static final HelpTopic DEADLOCKS = new HelpTopic("deadlocks", HelpProduct.YJP);
    public static final HelpTopic EC2 = new HelpTopic("ec2", HelpProduct.YJP);
    public static final HelpTopic ECLIPSE = new HelpTopic("eclipse", HelpProduct.YJP);
    public static final HelpTopic EVENT_KINDS = new HelpTopic("event_kinds", HelpProduct.YJP);
    public static final HelpTopic EVENT_METHOD_CALL = new HelpTopic("event_method_call", HelpProduct.YJP);
    public static final HelpTopic HPROF = new HelpTopic("hprof", HelpProduct.YJP);
    public static final HelpTopic IDEA = new HelpTopic("idea", HelpProduct.YJP);
    public static final HelpTopic INTEGRATION_WIZARD = new HelpTopic("integration_wizard", HelpProduct.YJP);
    public static final HelpTopic JFR = new HelpTopic("jfr", HelpProduct.YJP);
    public static final HelpTopic LANGUAGE = new HelpTopic("language", HelpProduct.YJP);
    public static final HelpTopic MEM_STRUCTURE = new HelpTopic("mem_structure", HelpProduct.YJP);
    public static final HelpTopic METHOD_PATTERN = new HelpTopic("method_pattern", HelpProduct.YJP);
    public static final HelpTopic MONITOR_PROFILING = new HelpTopic("monitor_profiling", HelpProduct.YJP);
    public static final HelpTopic MYECLIPSE = new HelpTopic("myeclipse", HelpProduct.YJP);
    public static final HelpTopic NETBEANS = new HelpTopic("netbeans", HelpProduct.YJP);
    public static final HelpTopic ONENTER = new HelpTopic("onenter", HelpProduct.YJP);
    public static final HelpTopic ONEXCEPTION = new HelpTopic("onexception", HelpProduct.YJP);
    public static final HelpTopic ONEXIT = new HelpTopic("onexit", HelpProduct.YJP);
    public static final HelpTopic ONRETURN = new HelpTopic("onreturn", HelpProduct.YJP);
    public static final HelpTopic OUT_OF_MEMORY = new HelpTopic("out_of_memory", HelpProduct.YJP);
    public static final HelpTopic PERMGEN = new HelpTopic("permgen", HelpProduct.YJP);
    public static final HelpTopic PERSISTENT_ID = new HelpTopic("persistent_id", HelpProduct.YJP);
    public static final HelpTopic PHD = new HelpTopic("phd", HelpProduct.YJP);
    public static final HelpTopic PROBE_CLASS = new HelpTopic("probe_class", HelpProduct.YJP);
    public static final HelpTopic PROBE_CLASS_RULES = new HelpTopic("probe_class_rules", HelpProduct.YJP);
    /**
     * This probes_ui key sits in the YJP group, while the other probes_ui keys are top-level
     * constants built without a product argument.
     */
    public static final HelpTopic PROBES_UI_TABLE_MESSAGES = new HelpTopic("probes_ui_table_messages", HelpProduct.YJP);
    public static final HelpTopic REACHABILITY = new HelpTopic("reachability", HelpProduct.YJP);
    public static final HelpTopic SCALABILITY = new HelpTopic("scalability", HelpProduct.YJP);
    public static final HelpTopic TABLE_API = new HelpTopic("table_api", HelpProduct.YJP);
    public static final HelpTopic TABLES = new HelpTopic("tables", HelpProduct.YJP);
    public static final HelpTopic THREADS_PROBE = new HelpTopic("threads_probe", HelpProduct.YJP);
    public static final HelpTopic UNREGISTER_PROBES = new HelpTopic("unregister_probes", HelpProduct.YJP);
    public static final HelpTopic VTHREADS = new HelpTopic("vthreads", HelpProduct.YJP);
    public static final HelpTopic WEBAPPS = new HelpTopic("webapps", HelpProduct.YJP);
  }

  /**
   * Every key in this group is paired with HelpProduct.YNP.
   */
  public static class DotNetTopics {
    public static final HelpTopic AZURE_LINUX = new HelpTopic("azure_linux", HelpProduct.YNP);
    public static final HelpTopic AZURE_WINDOWS = new HelpTopic("azure_windows", HelpProduct.YNP);
    public static final HelpTopic COMMAND_LINE_TOOL = new HelpTopic("command_line_tool", HelpProduct.YNP);
    public static final HelpTopic MODULES = new HelpTopic("modules", HelpProduct.YNP);
    public static final HelpTopic PROFILE_LOCAL_ALL = new HelpTopic("profile_local_all", HelpProduct.YNP);
    public static final HelpTopic PROFILE_LOCAL_IIS = new HelpTopic("profile_local_iis", HelpProduct.YNP);
    public static final HelpTopic PROFILE_LOCAL_MANUAL = new HelpTopic("profile_local_manual", HelpProduct.YNP);
    public static final HelpTopic PROFILE_LOCAL_STANDALONE = new HelpTopic("profile_local_standalone", HelpProduct.YNP);
    public static final HelpTopic RIDER = new HelpTopic("rider", HelpProduct.YNP);
    public static final HelpTopic VISUAL_STUDIO = new HelpTopic("visual_studio", HelpProduct.YNP);
  }

  /**
   * Every key in this group is paired with HelpProduct.YM. Several of its keys ("index",
   * "installation", "system_requirements", "telemetry") also appear among the top-level constants,
   * and some also appear in CloudTopics, so the key alone does not tell these constants apart;
   * only the constructor arguments do.
   */
  public static class IntegrationTopics {
    public static final HelpTopic ANT = new HelpTopic("ant", HelpProduct.YM);
    public static final HelpTopic BAMBOO = new HelpTopic("bamboo", HelpProduct.YM);
    public static final HelpTopic BAMBOO_INSTALLATION = new HelpTopic("bamboo_installation", HelpProduct.YM);
    public static final HelpTopic BUILD_INSIGHTS = new HelpTopic("build_insights", HelpProduct.YM);
    public static final HelpTopic DASHBOARD = new HelpTopic("dashboard", HelpProduct.YM);
    public static final HelpTopic EVENT_DETAILS = new HelpTopic("event_details", HelpProduct.YM);
    public static final HelpTopic GRADLE = new HelpTopic("gradle", HelpProduct.YM);
    public static final HelpTopic IDE_AND_COMMAND_LINE = new HelpTopic("ide_and_command_line", HelpProduct.YM);
    /**
     * Same key as CloudTopics.INDEX and the top-level INDEX; use the qualified constant you mean.
     */
    public static final HelpTopic INDEX = new HelpTopic("index", HelpProduct.YM);
    public static final HelpTopic INSTALLATION = new HelpTopic("installation", HelpProduct.YM);
    public static final HelpTopic JENKINS = new HelpTopic("jenkins", HelpProduct.YM);
    public static final HelpTopic JENKINS_INSTALLATION = new HelpTopic("jenkins_installation", HelpProduct.YM);
    public static final HelpTopic JUNIT = new HelpTopic("junit", HelpProduct.YM);
    public static final HelpTopic MAVEN = new HelpTopic("maven", HelpProduct.YM);
    public static final HelpTopic OPEN_REPOSITORY = new HelpTopic("open_repository", HelpProduct.YM);
    public static final HelpTopic OVERVIEW = new HelpTopic("overview", HelpProduct.YM);
    public static final HelpTopic REPOSITORY = new HelpTopic("repository", HelpProduct.YM);
    public static final HelpTopic SETUP_MONITORING = new HelpTopic("setup_monitoring", HelpProduct.YM);
    public static final HelpTopic SYSTEM_REQUIREMENTS = new HelpTopic("system_requirements", HelpProduct.YM);
    public static final HelpTopic TEAMCITY = new HelpTopic("teamcity", HelpProduct.YM);
    public static final HelpTopic TEAMCITY_INSTALLATION = new HelpTopic("teamcity_installation", HelpProduct.YM);
    public static final HelpTopic TELEMETRY = new HelpTopic("telemetry", HelpProduct.YM);
    public static final HelpTopic TESTNG = new HelpTopic("testng", HelpProduct.YM);
    public static final HelpTopic TIMELINE = new HelpTopic("timeline", HelpProduct.YM);
    public static final HelpTopic TRENDS = new HelpTopic("trends", HelpProduct.YM);
    public static final HelpTopic WEB_APPLICATION = new HelpTopic("web_application", HelpProduct.YM);
    public static final HelpTopic WEBAPP_ACTIVATION = new HelpTopic("webapp_activation", HelpProduct.YM);
    public static final HelpTopic WEBAPP_BUILD_EVENTS = new HelpTopic("webapp_build_events", HelpProduct.YM);
    public static final HelpTopic WEBAPP_BUILD_LIST = new HelpTopic("webapp_build_list", HelpProduct.YM);
    public static final HelpTopic WEBAPP_BUILD_OVERVIEW = new HelpTopic("webapp_build_overview", HelpProduct.YM);
    public static final HelpTopic WEBAPP_BUILD_TESTS = new HelpTopic("webapp_build_tests", HelpProduct.YM);
    public static final HelpTopic WEBAPP_BUILD_TIMELINE = new HelpTopic("webapp_build_timeline", HelpProduct.YM);
    public static final HelpTopic WEBAPP_DASHBOARD = new HelpTopic("webapp_dashboard", HelpProduct.YM);
    public static final HelpTopic WEBAPP_EVENT_DETAIL = new HelpTopic("webapp_event_detail", HelpProduct.YM);
    public static final HelpTopic WEBAPP_REPOSITORIES = new HelpTopic("webapp_repositories", HelpProduct.YM);
    public static final HelpTopic WEBAPP_REPOSITORY_SUMMARY = new HelpTopic("webapp_repository_summary", HelpProduct.YM);
    public static final HelpTopic WEBAPP_REPOSITORY_TRENDS = new HelpTopic("webapp_repository_trends", HelpProduct.YM);

    public static final HelpTopic WEBAPP_SETTINGS = new HelpTopic("webapp_settings", HelpProduct.YM);
  }

  /**
   * Every key in this group is paired with HelpProduct.YCB.
   */
  public static class CloudTopics {
    public static final HelpTopic ACC_DELETE = new HelpTopic("acc_delete", HelpProduct.YCB);
    public static final HelpTopic ACC_SIGNUP = new HelpTopic("acc_signup", HelpProduct.YCB);
    public static final HelpTopic ACCOUNT = new HelpTopic("account", HelpProduct.YCB);

    public static final HelpTopic APP_PROPERTIES = new HelpTopic("app_properties", HelpProduct.YCB);
    public static final HelpTopic APPLICATIONS = new HelpTopic("applications", HelpProduct.YCB);
    public static final HelpTopic COLLABORATOR = new HelpTopic("collaborator", HelpProduct.YCB);
    public static final HelpTopic GET_STARTED_DOTNET = new HelpTopic("get_started_dotnet", HelpProduct.YCB);
    public static final HelpTopic GET_STARTED_JAVA = new HelpTopic("get_started_java", HelpProduct.YCB);
    /**
     * Shares the key "index" with IntegrationTopics.INDEX and the top-level INDEX, but is
     * constructed with a different product argument.
     */
    public static final HelpTopic INDEX = new HelpTopic("index", HelpProduct.YCB);

    public static final HelpTopic MIGRATION = new HelpTopic("migration", HelpProduct.YCB);
    public static final HelpTopic REGION = new HelpTopic("region", HelpProduct.YCB);
    /**
     * Shares its key with IntegrationTopics.SYSTEM_REQUIREMENTS and the top-level
     * SYSTEM_REQUIREMENTS.
     */
    public static final HelpTopic SYSTEM_REQUIREMENTS = new HelpTopic("system_requirements", HelpProduct.YCB);
    public static final HelpTopic TOKEN = new HelpTopic("token", HelpProduct.YCB);
    public static final HelpTopic ZONE = new HelpTopic("zone", HelpProduct.YCB);
  }

  /**
   * Top-level topics use the one-argument HelpTopic constructor, so no HelpProduct is passed here;
   * whatever product they end up with is decided inside HelpTopic.
   */
  public static final HelpTopic ACTIVATION = new HelpTopic("activation");
  public static final HelpTopic ALLOC_FLAME_GRAPH = new HelpTopic("alloc_flame_graph");
  public static final HelpTopic ALLOC_HOT_SPOTS_BY_COUNT = new HelpTopic("alloc_hot_spots_by_count");
  public static final HelpTopic ALLOC_HOT_SPOTS_BY_SIZE = new HelpTopic("alloc_hot_spots_by_size");
  public static final HelpTopic ALLOC_METHOD_LIST = new HelpTopic("alloc_method_list");
  public static final HelpTopic ALLOC_PROFILING = new HelpTopic("alloc_profiling");
  public static final HelpTopic ALLOC_TREE_ALL_THREADS_MERGED = new HelpTopic("alloc_tree_all_threads_merged");
  public static final HelpTopic ALLOC_TREE_BY_THREAD = new HelpTopic("alloc_tree_by_thread");
  public static final HelpTopic ALLOCATIONS = new HelpTopic("allocations");
  public static final HelpTopic ANNOTATION = new HelpTopic("annotation");
  public static final HelpTopic API = new HelpTopic("api");
  public static final HelpTopic ARCHITECTURE = new HelpTopic("architecture");
  public static final HelpTopic ATTACH = new HelpTopic("attach");
  public static final HelpTopic CLASS_HIERARCHY = new HelpTopic("class_hierarchy");
  public static final HelpTopic CLASS_LIST = new HelpTopic("class_list");
  public static final HelpTopic CLASS_TREE = new HelpTopic("class_tree");
  public static final HelpTopic CLASSES = new HelpTopic("classes");
  public static final HelpTopic COMMAND_LINE = new HelpTopic("command_line");
  public static final HelpTopic COMPARE_MEM_SNAPSHOTS = new HelpTopic("compare_mem_snapshots");
  public static final HelpTopic COMPARE_PERF_SNAPSHOTS = new HelpTopic("compare_perf_snapshots");
  public static final HelpTopic CONNECT = new HelpTopic("connect");

  public static final HelpTopic CONNECTION_BROKER = new HelpTopic("connection_broker");
  public static final HelpTopic CPU_CALL_TREE_BY_THREAD = new HelpTopic("cpu_call_tree_by_thread");
  public static final HelpTopic CPU_CALL_TREE_MERGED = new HelpTopic("cpu_call_tree_merged");
  public static final HelpTopic CPU_CALLEE_LIST_VIEW = new HelpTopic("cpu_callee_list_view");
  public static final HelpTopic CPU_FLAME_GRAPH = new HelpTopic("cpu_flame_graph");
  public static final HelpTopic CPU_HIGH_LEVEL = new HelpTopic("cpu_high_level");
  public static final HelpTopic CPU_HOT_SPOTS = new HelpTopic("cpu_hot_spots");
  public static final HelpTopic CPU_METHOD_BACK_TRACES = new HelpTopic("cpu_method_back_traces");
  public static final HelpTopic CPU_METHOD_LIST = new HelpTopic("cpu_method_list");
  public static final HelpTopic CPU_METHOD_MERGED_CALLEES = new HelpTopic("cpu_method_merged_callees");
  public static final HelpTopic CPU_PROFILING = new HelpTopic("cpu_profiling");
  public static final HelpTopic CPU_PROFILING_MODES = new HelpTopic("cpu_profiling_modes");
  public static final HelpTopic CPU_TAB = new HelpTopic("cpu_tab");
  public static final HelpTopic CPU_TELEMETRY = new HelpTopic("cpu_telemetry");
  public static final HelpTopic CPU_USAGE_ESTIMATION = new HelpTopic("cpu_usage_estimation");
  public static final HelpTopic CPU_WHAT_IF = new HelpTopic("cpu_what_if");
  public static final HelpTopic DEOBFUSCATION = new HelpTopic("deobfuscation");
  public static final HelpTopic DIRECT_CONNECT = new HelpTopic("direct_connect");
  public static final HelpTopic DOCKER = new HelpTopic("docker");
  public static final HelpTopic DOCKER_BROKER = new HelpTopic("docker_broker");
  public static final HelpTopic DOCKER_DIRECT = new HelpTopic("docker_direct");
  public static final HelpTopic DOMINATORS = new HelpTopic("dominators");
  public static final HelpTopic EVENT_INSPECTIONS = new HelpTopic("event_inspections");
  public static final HelpTopic EXCEPTION_PROFILING = new HelpTopic("exception_profiling");
  public static final HelpTopic EXCESSIVE_GC = new HelpTopic("excessive_gc");
  public static final HelpTopic EXPORT = new HelpTopic("export");
  public static final HelpTopic FILTERS = new HelpTopic("filters");
  public static final HelpTopic GARBAGE_COLLECTION = new HelpTopic("garbage_collection");
  public static final HelpTopic GC_ROOTS = new HelpTopic("gc_roots");
  public static final HelpTopic GC_ROOTS_VIEW = new HelpTopic("gc_roots_view");
  public static final HelpTopic GENERATIONS = new HelpTopic("generations");
  public static final HelpTopic HIGH_MEMORY_USAGE = new HelpTopic("high_memory_usage");
  public static final HelpTopic HTTP_API = new HelpTopic("http_api");
  public static final HelpTopic IDE_INTEGRATION = new HelpTopic("ide_integration");
  /**
   * Shares the key "index" with IntegrationTopics.INDEX and CloudTopics.INDEX, which pass an
   * explicit product.
   */
  public static final HelpTopic INDEX = new HelpTopic("index");
  public static final HelpTopic INSPECTIONS = new HelpTopic("inspections");
  public static final HelpTopic INSPECTIONS_MEM = new HelpTopic("inspections_mem");
  /**
   * Shares its key with IntegrationTopics.INSTALLATION.
   */
  public static final HelpTopic INSTALLATION = new HelpTopic("installation");
  public static final HelpTopic MEM_METHOD_BACK_TRACES = new HelpTopic("mem_method_back_traces");
  public static final HelpTopic MEM_METHOD_MERGED_CALLEES = new HelpTopic("mem_method_merged_callees");
  public static final HelpTopic MEM_TELEMETRY = new HelpTopic("mem_telemetry");
  public static final HelpTopic MEMORY_ACTIONS = new HelpTopic("memory_actions");
  public static final HelpTopic MEMORY_LEAKS = new HelpTopic("memory_leaks");
  public static final HelpTopic MEMORY_PROFILING = new HelpTopic("memory_profiling");
  public static final HelpTopic MEMORY_SNAPSHOT = new HelpTopic("memory_snapshot");
  public static final HelpTopic MEMORY_TAB = new HelpTopic("memory_tab");
  public static final HelpTopic MERGED_PATHS = new HelpTopic("merged_paths");
  public static final HelpTopic OBJ_EXPLORER = new HelpTopic("obj_explorer");
  public static final HelpTopic OBJECTS_BY_CATEGORY = new HelpTopic("objects_by_category");
  public static final HelpTopic OVERHEAD = new HelpTopic("overhead");
  public static final HelpTopic PATHS = new HelpTopic("paths");
  public static final HelpTopic PERF_SNAPSHOT = new HelpTopic("perf_snapshot");
  public static final HelpTopic PERFORMANCE_BOTTLENECKS = new HelpTopic("performance_bottlenecks");
  public static final HelpTopic PERFORMANCE_PROBLEMS = new HelpTopic("performance_problems");
  public static final HelpTopic PERIODIC = new HelpTopic("periodic");
  public static final HelpTopic PROBES = new HelpTopic("probes");
  public static final HelpTopic PROBES_UI = new HelpTopic("probes_ui");
  public static final HelpTopic PROBES_UI_CALL_TREE = new HelpTopic("probes_ui_call_tree");
  public static final HelpTopic PROBES_UI_NAVIGATION = new HelpTopic("probes_ui_navigation");
  public static final HelpTopic PROBES_UI_RANGE = new HelpTopic("probes_ui_range");
  public static final HelpTopic PROBES_UI_STACKS = new HelpTopic("probes_ui_stacks");

  public static final HelpTopic PROBES_UI_TABLES = new HelpTopic("probes_ui_tables");
  public static final HelpTopic PROBES_UI_TIMELINE = new HelpTopic("probes_ui_timeline");
  public static final HelpTopic PROXY = new HelpTopic("proxy");
  public static final HelpTopic QUICK_INFO = new HelpTopic("quick_info");
  public static final HelpTopic REGISTER_PROBES = new HelpTopic("register_probes");
  public static final HelpTopic REMOTE_PROFILING = new HelpTopic("remote_profiling");
  public static final HelpTopic RUNNING_PROFILER = new HelpTopic("running_profiler");
  public static final HelpTopic SAMPLING = new HelpTopic("sampling");
  public static final HelpTopic SAMPLING_SETTINGS = new HelpTopic("sampling_settings");
  public static final HelpTopic SETTINGS = new HelpTopic("settings");
  public static final HelpTopic SHALLOW_SIZE_VIEW = new HelpTopic("shallow_size_view");
  public static final HelpTopic SIZES = new HelpTopic("sizes");
  public static final HelpTopic SNAPSHOT_DIR = new HelpTopic("snapshot_dir");
  public static final HelpTopic SNAPSHOT_ON_HIGH_MEMORY_USAGE = new HelpTopic("snapshot_on_high_memory_usage");
  public static final HelpTopic SNAPSHOTS = new HelpTopic("snapshots");
  public static final HelpTopic SSH_ACCESS = new HelpTopic("ssh_access");
  public static final HelpTopic START_PROFILING = new HelpTopic("start_profiling");
  public static final HelpTopic STARTUP_OPTIONS = new HelpTopic("startup_options");
  public static final HelpTopic SUMMARY = new HelpTopic("summary");
  /**
   * Shares its key with the SYSTEM_REQUIREMENTS constants in IntegrationTopics and CloudTopics.
   */
  public static final HelpTopic SYSTEM_REQUIREMENTS = new HelpTopic("system_requirements");

  /**
   * Shares its key with IntegrationTopics.TELEMETRY; CPU_TELEMETRY and MEM_TELEMETRY are separate
   * keys.
   */
  public static final HelpTopic TELEMETRY = new HelpTopic("telemetry");
  public static final HelpTopic THREADS = new HelpTopic("threads");
  public static final HelpTopic TIMES = new HelpTopic("times");
  public static final HelpTopic TRACING = new HelpTopic("tracing");
  public static final HelpTopic TRACING_SETTINGS = new HelpTopic("tracing_settings");
  public static final HelpTopic TRIGGERS = new HelpTopic("triggers");
  public static final HelpTopic TROUBLESHOOTING = new HelpTopic("troubleshooting");
  public static final HelpTopic UNINSTALL = new HelpTopic("uninstall");
  public static final HelpTopic WELCOME = new HelpTopic("welcome");
}
