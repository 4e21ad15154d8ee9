/*
 * Stand-in for the profiler agent's native library (a host program that is not part of this project).
 * com.alvero.Natives loads it in its static initializer; this stand-in holds only the process and log natives
 * that the UI's start and command-line modes call (logging, the single-instance mutex, pid, process path, the Java pids,
 * memory size, temp folder, sort, and the method and field access that support/MethodInvoker and
 * support/NativeFieldAccessor do through JNI), those of the list of local JVMs and the agent start (command line,
 * application name, owner, CPU architecture and time of a process, the machine's word size, the agent markers), and
 * the heap storage that HPROF/PHD dumps are loaded into (per-object references and data, reachability, retained sets,
 * dominators; see "Heap storage" below), and the id of this machine that the local JVM list tags each process with
 * (getHostId). Of the licence natives it has only those that grant nothing (host name, evaluation id) and a key decoder
 * that refuses every key; every other native of Natives, among them the token and host-id checks, is left out on
 * purpose: calling one throws UnsatisfiedLinkError, so a licence is never granted here.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libyjpagent.so natives.c
 * Use:   java -Dyk.agent.path=/path/to/libyjpagent.so ...
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <signal.h>
#include <errno.h>
#include <unistd.h>
#include <sys/stat.h>
#include <dirent.h>
#include <time.h>
#include <pwd.h>
#include <sys/utsname.h>

static char log_path[4096];

static const char *log_file(void) {
  if (!log_path[0]) {
    const char *home = getenv("ALVERO_HOME");
    if (home == NULL || !home[0]) home = getenv("HOME");
    if (home == NULL) home = "/tmp";
    char dir[4000];
    snprintf(dir, sizeof dir, "%s/.yjp", home);
    mkdir(dir, 0755);
    snprintf(dir, sizeof dir, "%s/.yjp/log", home);
    mkdir(dir, 0755);
    snprintf(log_path, sizeof log_path, "%s/ui-%d.log", dir, (int) getpid());
  }
  return log_path;
}

JNIEXPORT void JNICALL Java_com_alvero_Natives_messageToLogFile(JNIEnv *env, jclass cls, jstring message) {
  if (message == NULL) return;
  const char *text = (*env)->GetStringUTFChars(env, message, NULL);
  if (text == NULL) return;
  FILE *f = fopen(log_file(), "a");
  if (f != NULL) {
    fputs(text, f);
    if (text[0] && text[strlen(text) - 1] != '\n') fputc('\n', f);
    fclose(f);
  }
  (*env)->ReleaseStringUTFChars(env, message, text);
}

JNIEXPORT jstring JNICALL Java_com_alvero_Natives_getLogFilePath(JNIEnv *env, jclass cls) {
  return (*env)->NewStringUTF(env, log_file());
}

/* The mutex tells an installer on Windows that the UI runs; there is none to make on Linux. */
JNIEXPORT void JNICALL Java_com_alvero_Natives_createMutex(JNIEnv *env, jclass cls) {
}

JNIEXPORT jint JNICALL Java_com_alvero_Natives_getPid(JNIEnv *env, jclass cls) {
  return (jint) getpid();
}

JNIEXPORT jboolean JNICALL Java_com_alvero_Natives_isLivePid(JNIEnv *env, jclass cls, jint pid) {
  return pid > 0 && (kill((pid_t) pid, 0) == 0 || errno == EPERM) ? JNI_TRUE : JNI_FALSE;
}

/* The executable of a process, or "" when it is gone or not readable. */
JNIEXPORT jstring JNICALL Java_com_alvero_Natives_getProcessPathByPid(JNIEnv *env, jclass cls, jint pid) {
  char link[64], path[4096];
  snprintf(link, sizeof link, "/proc/%d/exe", (int) pid);
  ssize_t n = readlink(link, path, sizeof path - 1);
  path[n > 0 ? n : 0] = 0;
  return (*env)->NewStringUTF(env, path);
}

/* Whether the process has a JVM (libjvm.so, HotSpot's or OpenJ9's) mapped; 0 when its maps are not readable. */
static int maps_jvm(int pid) {
  char path[64], line[4096];
  snprintf(path, sizeof path, "/proc/%d/maps", pid);
  FILE *f = fopen(path, "r");
  if (f == NULL) return 0;
  int found = 0;
  while (!found && fgets(line, sizeof line, f) != NULL) {
    const char *name = strrchr(line, '/');
    found = name != NULL && strncmp(name, "/libjvm.so", 10) == 0;
  }
  fclose(f);
  return found;
}

/* JvmLister's third source, for the Java processes that the attach API and the attach folders miss
 * (started with -XX:-UsePerfData, another temp folder or mount namespace): every process running a JVM.
 * JvmLister itself skips the pids it already has, those with no readable command line, and this UI's own. */
JNIEXPORT jintArray JNICALL Java_com_alvero_Natives_getSpecialJavaPids(JNIEnv *env, jclass cls) {
  jint *pids = NULL;
  size_t count = 0, capacity = 0;
  DIR *proc = opendir("/proc");
  if (proc != NULL) {
    struct dirent *entry;
    while ((entry = readdir(proc)) != NULL) {
      char *end;
      long pid = strtol(entry->d_name, &end, 10);
      if (pid <= 0 || *end || !maps_jvm((int) pid)) continue;
      if (count == capacity) {
        jint *grown = realloc(pids, (capacity = capacity ? capacity * 2 : 16) * sizeof(jint));
        if (grown == NULL) break;
        pids = grown;
      }
      pids[count++] = (jint) pid;
    }
    closedir(proc);
  }
  jintArray result = (*env)->NewIntArray(env, (jsize) count);
  if (result != NULL && count > 0) (*env)->SetIntArrayRegion(env, result, 0, (jsize) count, pids);
  free(pids);
  return result;
}

/* The whole of /proc/PID/FILE (malloc'ed, NUL-terminated, its length in *length), or NULL when the process is gone
 * or the file not readable. */
static char *read_proc(int pid, const char *file, size_t *length) {
  char path[64];
  snprintf(path, sizeof path, "/proc/%d/%s", pid, file);
  FILE *f = fopen(path, "r");
  if (f == NULL) return NULL;
  size_t n = 0, capacity = 4096;
  char *data = malloc(capacity + 1);
  size_t got;
  while (data != NULL && (got = fread(data + n, 1, capacity - n, f)) > 0) {
    n += got;
    if (n == capacity) {
      char *grown = realloc(data, (capacity *= 2) + 1);
      if (grown == NULL) free(data);
      data = grown;
    }
  }
  fclose(f);
  if (data == NULL) return NULL;
  data[n] = 0;
  *length = n;
  return data;
}

/* The command line of a process, its arguments joined by spaces (as jvmstat gives a JVM's), or "" when it is gone
 * or has none (a kernel thread). */
JNIEXPORT jstring JNICALL Java_com_alvero_Natives_getCommandLineByPid(JNIEnv *env, jclass cls, jint pid) {
  size_t n = 0;
  char *args = read_proc((int) pid, "cmdline", &n);
  if (args == NULL) return (*env)->NewStringUTF(env, "");
  while (n > 0 && args[n - 1] == 0) n--;
  args[n] = 0;
  for (size_t i = 0; i < n; i++) {
    if (args[i] == 0) args[i] = ' ';
  }
  jstring result = (*env)->NewStringUTF(env, args);
  free(args);
  return result;
}

/* The java launcher's options that take the next argument as their value (the class and module path, module
 * options); "-jar" and "-m"/"--module" are read apart. */
static int takes_value(const char *arg) {
  static const char *const options[] = {"-cp", "-classpath", "--class-path", "-p", "--module-path",
      "--upgrade-module-path", "--add-modules", "--limit-modules", "--add-exports", "--add-opens", "--add-reads",
      "--patch-module", "--enable-native-access", "--source", NULL};
  for (int i = 0; options[i] != NULL; i++) {
    if (strcmp(arg, options[i]) == 0) return 1;
  }
  return 0;
}

/* ProcessInfo's name of a JVM that jvmstat gave no command line for (Natives.getAppNameByPid): from the process's
 * arguments, the jar of "-jar" without its folder and ".jar", else the main class (of "-m module/class" the class)
 * without its package; "" when the process is gone. A main class is named by its simple name, and a process
 * with neither (a JVM in another launcher) by its executable's file name. */
JNIEXPORT jstring JNICALL Java_com_alvero_Natives_getAppNameByCommandLine(JNIEnv *env, jclass cls, jint pid) {
  size_t n = 0;
  char *args = read_proc((int) pid, "cmdline", &n);
  if (args == NULL || n == 0) {
    free(args);
    return (*env)->NewStringUTF(env, "");
  }
  const char *name = NULL, *end = args + n;
  int jar = 0;
  for (const char *arg = args + strlen(args) + 1; name == NULL && arg < end; arg += strlen(arg) + 1) {
    if (strcmp(arg, "-jar") == 0 || strcmp(arg, "-m") == 0 || strcmp(arg, "--module") == 0) {
      jar = arg[1] == 'j';
      arg += strlen(arg) + 1;
      if (arg < end) name = arg;
    } else if (strncmp(arg, "--module=", 9) == 0) {
      name = arg + 9;
    } else if (takes_value(arg)) {
      arg += strlen(arg) + 1;
      if (arg >= end) break;
    } else if (arg[0] != '-') {
      name = arg;
    }
  }
  char *app;
  if (name == NULL) {
    app = strrchr(args, '/') != NULL ? strrchr(args, '/') + 1 : args;
  } else if (jar) {
    app = strrchr(name, '/') != NULL ? strrchr(name, '/') + 1 : (char *) name;
    size_t length = strlen(app);
    if (length > 4 && strcmp(app + length - 4, ".jar") == 0) app[length - 4] = 0;
  } else {
    app = strrchr(name, '/') != NULL ? strrchr(name, '/') + 1 : (char *) name;
    if (strrchr(app, '.') != NULL) app = strrchr(app, '.') + 1;
  }
  jstring result = (*env)->NewStringUTF(env, app);
  free(args);
  return result;
}

/* The CPU architecture of a process (CpuArch's names) from the ELF header of its executable: "unknown" when that
 * is not readable, "unknown-32"/"unknown-64" for a machine CpuArch has no name for. */
JNIEXPORT jstring JNICALL Java_com_alvero_Natives_getProcessCpuArchitectureImpl(JNIEnv *env, jclass cls, jint pid) {
  char path[64];
  unsigned char header[20];
  snprintf(path, sizeof path, "/proc/%d/exe", (int) pid);
  FILE *f = fopen(path, "rb");
  size_t got = f != NULL ? fread(header, 1, sizeof header, f) : 0;
  if (f != NULL) fclose(f);
  const char *arch = "unknown";
  if (got == sizeof header && memcmp(header, "\177ELF", 4) == 0 && (header[4] == 1 || header[4] == 2)) {
    int is64 = header[4] == 2;
    /* e_machine, in the byte order EI_DATA names (1: little endian) */
    int machine = header[5] == 1 ? header[18] | header[19] << 8 : header[18] << 8 | header[19];
    if (machine == 3) arch = "x86-32";
    else if (machine == 62) arch = "x86-64";
    else if (machine == 40) arch = "arm32";
    else if (machine == 183) arch = "arm64";
    else if (machine == 243 && is64) arch = "riscv64";
    else arch = is64 ? "unknown-64" : "unknown-32";
  }
  return (*env)->NewStringUTF(env, arch);
}

/* The id of this machine (attach/ProcessInfo2 tags each local process with it): /etc/machine-id, else the host name. */
JNIEXPORT jstring JNICALL Java_com_alvero_Natives_getHostId(JNIEnv *env, jclass cls) {
  char id[256] = "";
  FILE *f = fopen("/etc/machine-id", "r");
  if (f != NULL) {
    if (fgets(id, sizeof id, f) == NULL) id[0] = 0;
    fclose(f);
  }
  id[strcspn(id, "\r\n")] = 0;
  if (!id[0] && gethostname(id, sizeof id - 1) != 0) id[0] = 0;
  return (*env)->NewStringUTF(env, id);
}

/* Licence natives that grant nothing: the host name that an activation request names, and the id that the evaluation
 * form's web address carries (FNV-1a of this machine's id, in hex); the key decoder refuses every key (no message, so
 * the program reports its own "Bad format"). The natives that check tokens or host ids against a licence are not
 * here. */
JNIEXPORT jstring JNICALL Java_com_alvero_Natives_getHostName(JNIEnv *env, jclass cls) {
  char name[256] = "";
  if (gethostname(name, sizeof name - 1) != 0) name[0] = 0;
  return (*env)->NewStringUTF(env, name);
}

JNIEXPORT jstring JNICALL Java_com_alvero_Natives_getEvalId(JNIEnv *env, jclass cls) {
  jstring hostId = Java_com_alvero_Natives_getHostId(env, cls);
  const char *id = (*env)->GetStringUTFChars(env, hostId, NULL);
  if (id == NULL) return NULL;
  uint64_t hash = 1469598103934665603ULL;
  for (const char *c = id; *c; c++) hash = (hash ^ (unsigned char) *c) * 1099511628211ULL;
  (*env)->ReleaseStringUTFChars(env, hostId, id);
  char text[17];
  snprintf(text, sizeof text, "%016llx", (unsigned long long) hash);
  return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jstring JNICALL Java_com_alvero_Natives_dmapdcm(JNIEnv *env, jclass cls, jbyteArray data, jboolean test) {
  jclass refused = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
  if (refused != NULL) (*env)->ThrowNew(env, refused, NULL);
  return NULL;
}

/* The user a process runs as (the effective uid of /proc/PID/status), by name, or the uid's number where the user
 * database has no name for it; null when the process is gone. */
JNIEXPORT jstring JNICALL Java_com_alvero_Natives_getProcessOwner(JNIEnv *env, jclass cls, jint pid) {
  size_t n = 0;
  char *status = read_proc((int) pid, "status", &n);
  if (status == NULL) return NULL;
  const char *line = strstr(status, "\nUid:");
  unsigned long real, effective;
  int found = line != NULL && sscanf(line + 5, "%lu %lu", &real, &effective) == 2;
  free(status);
  if (!found) return NULL;
  struct passwd entry, *user = NULL;
  char buffer[4096], name[32];
  if (getpwuid_r((uid_t) effective, &entry, buffer, sizeof buffer, &user) != 0 || user == NULL) {
    snprintf(name, sizeof name, "%lu", effective);
    return (*env)->NewStringUTF(env, name);
  }
  return (*env)->NewStringUTF(env, user->pw_name);
}

/* Whether the machine (the kernel, uname) is 64-bit, so that CommandBuilder offers 64-bit agents. */
JNIEXPORT jboolean JNICALL Java_com_alvero_Natives_is64BitMachineImpl(JNIEnv *env, jclass cls) {
  struct utsname name;
  if (uname(&name) != 0) return JNI_FALSE;
  return strstr(name.machine, "64") != NULL || strcmp(name.machine, "s390x") == 0 ? JNI_TRUE : JNI_FALSE;
}

/* The CPU time (user and system) a process has used, from /proc/PID/stat; -1 when it is gone (JvmListing,
 * AppNode: no sample). */
JNIEXPORT jlong JNICALL Java_com_alvero_Natives_getOtherProcessCpuTimeNs(JNIEnv *env, jclass cls, jint pid) {
  size_t n = 0;
  char *stat = read_proc((int) pid, "stat", &n);
  if (stat == NULL) return -1;
  /* after the name, in parentheses: state (field 3) ... utime and stime (fields 14 and 15), in clock ticks */
  const char *rest = strrchr(stat, ')');
  unsigned long long user, system;
  int found = rest != NULL && sscanf(rest + 1, " %*c %*d %*d %*d %*d %*d %*u %*u %*u %*u %*u %llu %llu",
      &user, &system) == 2;
  free(stat);
  long ticks = sysconf(_SC_CLK_TCK);
  if (!found || ticks <= 0) return -1;
  return (jlong) ((user + system) * (1000000000ULL / (unsigned long long) ticks));
}

/* A monotonic clock, for the time between two CPU time samples (AppNode's CPU usage). */
JNIEXPORT jlong JNICALL Java_com_alvero_Natives_getTimeNsForTracing(JNIEnv *env, jclass cls) {
  struct timespec now;
  clock_gettime(CLOCK_MONOTONIC, &now);
  return (jlong) now.tv_sec * 1000000000LL + now.tv_nsec;
}

/* Agent markers (support/AgentEndpoint.listFromMarkers, ProcessInfo, Natives.getAppName): each loaded agent tells
 * the UI its pid, port, address and application name. The agent's own store is not in this project (the UI calls it
 * shared memory); here it is one file per agent, <temp folder>/.yjp_agent_markers/<pid>, of key=value lines (port=,
 * ip_address=, app_name=), as JvmLister reads OpenJ9's .com_ibm_tools_attach/<pid>/attachInfo. The agent stand-in
 * (Agent_OnLoad/Agent_OnAttach below) writes it; the marker of a process that is gone is skipped. */
static void marker_path(char *path, size_t size, int pid) {
  const char *tmp = getenv("TMPDIR");
  if (pid > 0) snprintf(path, size, "%s/.yjp_agent_markers/%d", tmp != NULL && tmp[0] ? tmp : "/tmp", pid);
  else snprintf(path, size, "%s/.yjp_agent_markers", tmp != NULL && tmp[0] ? tmp : "/tmp");
}

/* The value of key in the marker of pid into value; 0 when there is no such marker or key. */
static int marker_value(int pid, const char *key, char *value, size_t size) {
  char path[4096], line[4096];
  marker_path(path, sizeof path, pid);
  FILE *f = fopen(path, "r");
  if (f == NULL) return 0;
  size_t length = strlen(key);
  int found = 0;
  while (!found && fgets(line, sizeof line, f) != NULL) {
    if (strncmp(line, key, length) != 0 || line[length] != '=') continue;
    line[strcspn(line, "\r\n")] = 0;
    snprintf(value, size, "%s", line + length + 1);
    found = 1;
  }
  fclose(f);
  return found;
}

/* The pids that have a marker; null when the marker folder is there but cannot be read ("shared memory
 * inaccessible"), empty when there is none. */
JNIEXPORT jintArray JNICALL Java_com_alvero_Natives_getPidsFromMarker(JNIEnv *env, jclass cls) {
  char path[4096];
  marker_path(path, sizeof path, 0);
  DIR *dir = opendir(path);
  if (dir == NULL && errno != ENOENT) return NULL;
  jint *pids = NULL;
  size_t count = 0, capacity = 0;
  struct dirent *entry;
  while (dir != NULL && (entry = readdir(dir)) != NULL) {
    char *end;
    long pid = strtol(entry->d_name, &end, 10);
    if (pid <= 0 || *end || (kill((pid_t) pid, 0) != 0 && errno != EPERM)) continue;
    if (count == capacity) {
      jint *grown = realloc(pids, (capacity = capacity ? capacity * 2 : 16) * sizeof(jint));
      if (grown == NULL) break;
      pids = grown;
    }
    pids[count++] = (jint) pid;
  }
  if (dir != NULL) closedir(dir);
  jintArray result = (*env)->NewIntArray(env, (jsize) count);
  if (result != NULL && count > 0) (*env)->SetIntArrayRegion(env, result, 0, (jsize) count, pids);
  free(pids);
  return result;
}

/* The agent's port from the marker of pid; 0 when there is none. */
JNIEXPORT jint JNICALL Java_com_alvero_Natives_getPortFromMarker(JNIEnv *env, jclass cls, jint pid) {
  char value[64];
  return marker_value((int) pid, "port", value, sizeof value) ? (jint) atoi(value) : 0;
}

/* The address the agent listens on, from the marker of pid; "" when there is none. */
JNIEXPORT jstring JNICALL Java_com_alvero_Natives_getIpAddressFromMarker(JNIEnv *env, jclass cls, jint pid) {
  char value[4096];
  return (*env)->NewStringUTF(env, marker_value((int) pid, "ip_address", value, sizeof value) ? value : "");
}

/* The application name the agent was given (its app_name option), from the marker of pid; "" when there is none. */
JNIEXPORT jstring JNICALL Java_com_alvero_Natives_getAppNameFromMarker(JNIEnv *env, jclass cls, jint pid) {
  char value[4096];
  return (*env)->NewStringUTF(env, marker_value((int) pid, "app_name", value, sizeof value) ? value : "");
}

/* A number of digits only, in [min, max]. */
static int in_range(const char *text, size_t length, long min, long max) {
  long value = 0;
  if (length == 0 || length > 9) return 0;
  for (size_t i = 0; i < length; i++) {
    if (text[i] < '0' || text[i] > '9') return 0;
    value = value * 10 + (text[i] - '0');
  }
  return value >= min && value <= max;
}

/* Whether one agent option is well formed: a name of letters, digits and '_', with "=value" or without; a port
 * "<port>" or "<min>-<max>" as AgentOptions.isValidPortSpec, a delay and the allocation limits a number, an address
 * to listen on not empty. The agent's list of option names is not in this project, so other names and their
 * values are taken as they are. */
static int valid_option(const char *option, size_t length) {
  size_t name = 0;
  while (name < length && (option[name] == '_' || (option[name] >= 'a' && option[name] <= 'z')
      || (option[name] >= 'A' && option[name] <= 'Z') || (option[name] >= '0' && option[name] <= '9'))) {
    name++;
  }
  if (name == 0 || (name < length && option[name] != '=')) return 0;
  if (name == length) return 1;
  const char *value = option + name + 1;
  size_t size = length - name - 1;
  if (name == 4 && strncmp(option, "port", 4) == 0) {
    const char *dash = memchr(value, '-', size);
    if (dash == NULL) return in_range(value, size, 1, 65535);
    size_t first = (size_t) (dash - value);
    if (!in_range(value, first, 1, 65535) || !in_range(dash + 1, size - first - 1, 1, 65535)) return 0;
    return atol(dash + 1) >= atol(value);
  }
  if ((name == 5 && strncmp(option, "delay", 5) == 0) || (name == 10 && strncmp(option, "alloc_each", 10) == 0)
      || (name == 16 && strncmp(option, "alloc_size_limit", 16) == 0)) {
    return in_range(value, size, 0, 999999999);
  }
  if (name == 6 && strncmp(option, "listen", 6) == 0) return size > 0;
  return 1;
}

/* The wizards' and the command-line integration's check of comma-separated agent options (empty ones are skipped,
 * as FileUtils.parseOptions does): the first option that is not valid, "" when all are. */
JNIEXPORT jstring JNICALL Java_com_alvero_Natives_validateStartupOptions(JNIEnv *env, jclass cls, jstring options) {
  const char *text = options != NULL ? (*env)->GetStringUTFChars(env, options, NULL) : NULL;
  if (text == NULL) return (*env)->NewStringUTF(env, "");
  char *invalid = NULL;
  for (const char *option = text; invalid == NULL && *option; ) {
    size_t length = strcspn(option, ",");
    const char *start = option, *end = option + length;
    while (start < end && (*start == ' ' || *start == '\t' || *start == '\n' || *start == '\r')) start++;
    while (end > start && (end[-1] == ' ' || end[-1] == '\t' || end[-1] == '\n' || end[-1] == '\r')) end--;
    if (end > start && !valid_option(start, (size_t) (end - start))) invalid = strndup(start, (size_t) (end - start));
    option += length + (option[length] == ',');
  }
  (*env)->ReleaseStringUTFChars(env, options, text);
  jstring result = (*env)->NewStringUTF(env, invalid != NULL ? invalid : "");
  free(invalid);
  return result;
}

JNIEXPORT jlong JNICALL Java_com_alvero_Natives_getSystemPhysicalMemorySize(JNIEnv *env, jclass cls) {
  long pages = sysconf(_SC_PHYS_PAGES);
  long size = sysconf(_SC_PAGESIZE);
  return pages > 0 && size > 0 ? (jlong) pages * (jlong) size : -1;
}

JNIEXPORT jstring JNICALL Java_com_alvero_Natives_getPlatformTempDir(JNIEnv *env, jclass cls) {
  const char *tmp = getenv("TMPDIR");
  return (*env)->NewStringUTF(env, tmp != NULL && tmp[0] ? tmp : "/tmp");
}

static int compare_longs(const void *a, const void *b) {
  jlong x = *(const jlong *) a, y = *(const jlong *) b;
  return x < y ? -1 : x > y;
}

JNIEXPORT void JNICALL Java_com_alvero_Natives_sort(JNIEnv *env, jclass cls, jlongArray array) {
  jsize n = (*env)->GetArrayLength(env, array);
  jlong *values = (*env)->GetLongArrayElements(env, array, NULL);
  if (values == NULL) return;
  qsort(values, (size_t) n, sizeof(jlong), compare_longs);
  (*env)->ReleaseLongArrayElements(env, array, values, 0);
}

/* Method and field access through JNI (support/MethodInvoker2, support/FieldAccessor): a class and no object
 * means a static member. Primitive values travel as long (floating values as their raw bits); on a
 * little-endian machine the low bytes of jvalue.j are the narrower member, so the long is passed as it is. */
JNIEXPORT jlong JNICALL Java_com_alvero_Natives_getMethodId(JNIEnv *env, jclass c, jclass cls, jstring name,
    jstring sig, jboolean isStatic) {
  const char *n = (*env)->GetStringUTFChars(env, name, NULL), *s = (*env)->GetStringUTFChars(env, sig, NULL);
  jmethodID id = isStatic ? (*env)->GetStaticMethodID(env, cls, n, s) : (*env)->GetMethodID(env, cls, n, s);
  (*env)->ReleaseStringUTFChars(env, name, n);
  (*env)->ReleaseStringUTFChars(env, sig, s);
  return (jlong) (intptr_t) id;
}

JNIEXPORT jlong JNICALL Java_com_alvero_Natives_getFieldId(JNIEnv *env, jclass c, jclass cls, jstring name,
    jstring sig, jboolean isStatic) {
  const char *n = (*env)->GetStringUTFChars(env, name, NULL), *s = (*env)->GetStringUTFChars(env, sig, NULL);
  jfieldID id = isStatic ? (*env)->GetStaticFieldID(env, cls, n, s) : (*env)->GetFieldID(env, cls, n, s);
  (*env)->ReleaseStringUTFChars(env, name, n);
  (*env)->ReleaseStringUTFChars(env, sig, s);
  return (jlong) (intptr_t) id;
}

static void unpack(JNIEnv *env, jlong mask, jobjectArray args, jlongArray prims, jvalue *v) {
  jsize n = (*env)->GetArrayLength(env, args);
  for (jsize i = 0; i < n && i < 32; i++) {
    if (mask & (1LL << i)) (*env)->GetLongArrayRegion(env, prims, i, 1, &v[i].j);
    else v[i].l = (*env)->GetObjectArrayElement(env, args, i);
  }
}

#define CALL(T, v) (cls != NULL ? (*env)->CallStatic##T##MethodA(env, cls, m, v) : (*env)->Call##T##MethodA(env, obj, m, v))

JNIEXPORT jobject JNICALL Java_com_alvero_Natives_callObjectMethod(JNIEnv *env, jclass c, jclass cls, jobject obj,
    jlong id, jlong mask, jobjectArray args, jlongArray prims) {
  jvalue v[32];
  jmethodID m = (jmethodID) (intptr_t) id;
  unpack(env, mask, args, prims, v);
  return CALL(Object, v);
}

JNIEXPORT jlong JNICALL Java_com_alvero_Natives_callPrimOrVoidMethod(JNIEnv *env, jclass c, jclass cls, jobject obj,
    jlong id, jlong mask, jint type, jobjectArray args, jlongArray prims) {
  jvalue v[32], r;
  jmethodID m = (jmethodID) (intptr_t) id;
  unpack(env, mask, args, prims, v);
  r.j = 0;
  switch (type) {
    case 'Z': return CALL(Boolean, v);
    case 'B': return CALL(Byte, v);
    case 'C': return CALL(Char, v);
    case 'S': return CALL(Short, v);
    case 'I': return CALL(Int, v);
    case 'J': return CALL(Long, v);
    case 'F': r.f = CALL(Float, v); return (jlong) r.i;
    case 'D': r.d = CALL(Double, v); return r.j;
    default: if (cls != NULL) (*env)->CallStaticVoidMethodA(env, cls, m, v); else (*env)->CallVoidMethodA(env, obj, m, v);
  }
  return 0;
}

#define GET(T) (cls != NULL ? (*env)->GetStatic##T##Field(env, cls, f) : (*env)->Get##T##Field(env, obj, f))
#define SET(T, x) (cls != NULL ? (*env)->SetStatic##T##Field(env, cls, f, x) : (*env)->Set##T##Field(env, obj, f, x))

JNIEXPORT jobject JNICALL Java_com_alvero_Natives_getFieldObjectValue(JNIEnv *env, jclass c, jclass cls, jobject obj,
    jlong id) {
  jfieldID f = (jfieldID) (intptr_t) id;
  return GET(Object);
}

JNIEXPORT void JNICALL Java_com_alvero_Natives_setFieldObjectValue(JNIEnv *env, jclass c, jclass cls, jobject obj,
    jlong id, jobject value) {
  jfieldID f = (jfieldID) (intptr_t) id;
  SET(Object, value);
}

JNIEXPORT jlong JNICALL Java_com_alvero_Natives_getFieldPrimValue(JNIEnv *env, jclass c, jclass cls, jobject obj,
    jlong id, jint type) {
  jfieldID f = (jfieldID) (intptr_t) id;
  jvalue r;
  r.j = 0;
  switch (type) {
    case 'Z': return GET(Boolean);
    case 'B': return GET(Byte);
    case 'C': return GET(Char);
    case 'S': return GET(Short);
    case 'I': return GET(Int);
    case 'F': r.f = GET(Float); return (jlong) r.i;
    case 'D': r.d = GET(Double); return r.j;
    default: return GET(Long);
  }
}

JNIEXPORT void JNICALL Java_com_alvero_Natives_setFieldPrimValue(JNIEnv *env, jclass c, jclass cls, jobject obj,
    jlong id, jint type, jlong value) {
  jfieldID f = (jfieldID) (intptr_t) id;
  jvalue v;
  v.j = value;
  switch (type) {
    case 'Z': SET(Boolean, v.z); break;
    case 'B': SET(Byte, v.b); break;
    case 'C': SET(Char, v.c); break;
    case 'S': SET(Short, v.s); break;
    case 'I': SET(Int, v.i); break;
    case 'F': SET(Float, v.f); break;
    case 'D': SET(Double, v.d); break;
    default: SET(Long, v.j);
  }
}

/* Heap storage (allocation/HeapStorage, allocation/Heap; alloc/DataWriter, alloc/HeapSnapshot): per-object data of a
 * loaded heap dump, held for ids 0..size (id 0 means "none"). Each object has a row of reference slots (slot 0: its
 * class; then its reference fields, array elements or, for a class, loader, signers, protection domain and statics from
 * slot 5), its generation, array length (-1: not an array), file position of its primitive data, oid, CRC32, allocator
 * (thread, frame, time) and, once computed, its immediate dominator (0: none in the heap). Unset values read as 0.
 * The rows live in chunks of one arena; a row that grows is taken anew and its old slots copied. */
#define ARENA_SLOTS (1 << 20)

struct chunk {
  struct chunk *next;
  size_t used, capacity;
  jint slots[];
};

struct storage {
  jint size;
  jint *ref_counts;
  jint **refs;
  jint *generations;
  jint *array_lengths;
  jlong *data_positions;
  jlong *oids;
  jint *crcs;
  jint *dominators;
  jint *alloc_threads;
  jint *alloc_frames;
  jlong *alloc_times;
  struct chunk *chunks;
  jlong slots_used;
  jlong dropped_refs;
};

static struct storage *storage_of(jlong handle) {
  return (struct storage *) (intptr_t) handle;
}

static int in_storage(const struct storage *s, jint id) {
  return id >= 0 && id <= s->size;
}

static void throw_oom(JNIEnv *env, const char *what) {
  jclass oom = (*env)->FindClass(env, "java/lang/OutOfMemoryError");
  if (oom != NULL) (*env)->ThrowNew(env, oom, what);
}

static jint *arena_take(struct storage *s, jint count) {
  struct chunk *c = s->chunks;
  if (c == NULL || c->used + (size_t) count > c->capacity) {
    size_t capacity = count > ARENA_SLOTS ? (size_t) count : ARENA_SLOTS;
    c = malloc(sizeof(struct chunk) + capacity * sizeof(jint));
    if (c == NULL) return NULL;
    c->used = 0;
    c->capacity = capacity;
    c->next = s->chunks;
    s->chunks = c;
  }
  jint *row = c->slots + c->used;
  c->used += (size_t) count;
  memset(row, 0, (size_t) count * sizeof(jint));
  s->slots_used += count;
  return row;
}

/* Gives the object count slots; the slots it had keep their references (a repeated record of an object keeps those of
 * its first record, and Heap.addRefs grows a row), new ones are 0. */
static int set_ref_count(struct storage *s, jint id, jint count) {
  if (!in_storage(s, id) || count < 0) return 1;
  if (count > s->ref_counts[id]) {
    jint *row = arena_take(s, count);
    if (row == NULL) return 0;
    if (s->refs[id] != NULL) memcpy(row, s->refs[id], (size_t) s->ref_counts[id] * sizeof(jint));
    s->refs[id] = row;
  }
  s->ref_counts[id] = count;
  return 1;
}

static void set_ref(struct storage *s, jint id, jint ref, jint slot) {
  if (in_storage(s, id) && slot >= 0 && slot < s->ref_counts[id]) s->refs[id][slot] = ref;
  else s->dropped_refs++;
}

static void free_storage(struct storage *s) {
  if (s == NULL) return;
  while (s->chunks != NULL) {
    struct chunk *next = s->chunks->next;
    free(s->chunks);
    s->chunks = next;
  }
  free(s->ref_counts);
  free(s->refs);
  free(s->generations);
  free(s->array_lengths);
  free(s->data_positions);
  free(s->oids);
  free(s->crcs);
  free(s->dominators);
  free(s->alloc_threads);
  free(s->alloc_frames);
  free(s->alloc_times);
  free(s);
}

/* Storage for ids 0..size; 0 when it cannot be allocated. */
JNIEXPORT jlong JNICALL Java_com_alvero_Natives_createStorage(JNIEnv *env, jclass cls, jint size) {
  if (size < 0) return 0;
  struct storage *s = calloc(1, sizeof(struct storage));
  if (s == NULL) return 0;
  size_t n = (size_t) size + 1;
  s->size = size;
  s->ref_counts = calloc(n, sizeof(jint));
  s->refs = calloc(n, sizeof(jint *));
  s->generations = calloc(n, sizeof(jint));
  s->array_lengths = malloc(n * sizeof(jint));
  s->data_positions = calloc(n, sizeof(jlong));
  s->oids = calloc(n, sizeof(jlong));
  s->crcs = calloc(n, sizeof(jint));
  s->dominators = calloc(n, sizeof(jint));
  if (s->ref_counts == NULL || s->refs == NULL || s->generations == NULL || s->array_lengths == NULL
      || s->data_positions == NULL || s->oids == NULL || s->crcs == NULL || s->dominators == NULL) {
    free_storage(s);
    return 0;
  }
  for (size_t i = 0; i < n; i++) s->array_lengths[i] = -1;
  return (jlong) (intptr_t) s;
}

JNIEXPORT void JNICALL Java_com_alvero_Natives_deleteStorage(JNIEnv *env, jclass cls, jlong handle) {
  free_storage(storage_of(handle));
}

/* The allocation record of an object: thread, stack frame and time (HPROF_GC_OBJ... / the snapshot's allocation data);
 * the tables are made on the first record, as most dumps have none. */
JNIEXPORT void JNICALL Java_com_alvero_Natives_setAllocatorImpl(JNIEnv *env, jclass cls, jlong handle, jint pos,
    jint thread, jint frame, jlong time) {
  struct storage *s = storage_of(handle);
  if (!in_storage(s, pos)) return;
  if (s->alloc_threads == NULL) {
    size_t n = (size_t) s->size + 1;
    s->alloc_threads = calloc(n, sizeof(jint));
    s->alloc_frames = calloc(n, sizeof(jint));
    s->alloc_times = calloc(n, sizeof(jlong));
    if (s->alloc_threads == NULL || s->alloc_frames == NULL || s->alloc_times == NULL) {
      free(s->alloc_threads);
      free(s->alloc_frames);
      free(s->alloc_times);
      s->alloc_threads = s->alloc_frames = NULL;
      s->alloc_times = NULL;
      throw_oom(env, "heap storage: allocation records");
      return;
    }
  }
  s->alloc_threads[pos] = thread;
  s->alloc_frames[pos] = frame;
  s->alloc_times[pos] = time;
}

JNIEXPORT jint JNICALL Java_com_alvero_Natives_getAllocatorThreadImpl(JNIEnv *env, jclass cls, jlong handle, jint pos) {
  struct storage *s = storage_of(handle);
  return s->alloc_threads != NULL && in_storage(s, pos) ? s->alloc_threads[pos] : 0;
}

JNIEXPORT jint JNICALL Java_com_alvero_Natives_getAllocatorFrameImpl(JNIEnv *env, jclass cls, jlong handle, jint pos) {
  struct storage *s = storage_of(handle);
  return s->alloc_frames != NULL && in_storage(s, pos) ? s->alloc_frames[pos] : 0;
}

JNIEXPORT jlong JNICALL Java_com_alvero_Natives_getAllocatorTimestampMs(JNIEnv *env, jclass cls, jlong handle, jint pos) {
  struct storage *s = storage_of(handle);
  return s->alloc_times != NULL && in_storage(s, pos) ? s->alloc_times[pos] : 0;
}

/* The batch setters take the first count entries of parallel arrays: ids and their values. */
#define SET_BATCH(T, field, ids, values, count) do { \
    jint *id_ = (*env)->GetPrimitiveArrayCritical(env, ids, NULL); \
    T *value_ = id_ != NULL ? (*env)->GetPrimitiveArrayCritical(env, values, NULL) : NULL; \
    if (value_ != NULL) { \
      for (jint i_ = 0; i_ < (count); i_++) if (in_storage(s, id_[i_])) s->field[id_[i_]] = value_[i_]; \
      (*env)->ReleasePrimitiveArrayCritical(env, values, value_, JNI_ABORT); \
    } \
    if (id_ != NULL) (*env)->ReleasePrimitiveArrayCritical(env, ids, id_, JNI_ABORT); \
  } while (0)

JNIEXPORT jint JNICALL Java_com_alvero_Natives_getGenerationImpl(JNIEnv *env, jclass cls, jlong handle, jint pos) {
  struct storage *s = storage_of(handle);
  return in_storage(s, pos) ? s->generations[pos] : 0;
}

JNIEXPORT void JNICALL Java_com_alvero_Natives_setGenerations(JNIEnv *env, jclass cls, jlong handle, jintArray ids,
    jintArray generations, jint count) {
  struct storage *s = storage_of(handle);
  SET_BATCH(jint, generations, ids, generations, count);
}

JNIEXPORT jint JNICALL Java_com_alvero_Natives_getArrayLengthImpl(JNIEnv *env, jclass cls, jlong handle, jint pos) {
  struct storage *s = storage_of(handle);
  return in_storage(s, pos) ? s->array_lengths[pos] : -1;
}

JNIEXPORT void JNICALL Java_com_alvero_Natives_setArrayLengths(JNIEnv *env, jclass cls, jlong handle, jintArray ids,
    jintArray lengths, jint count) {
  struct storage *s = storage_of(handle);
  SET_BATCH(jint, array_lengths, ids, lengths, count);
}

JNIEXPORT jlong JNICALL Java_com_alvero_Natives_getPrimitiveDataPositionImpl(JNIEnv *env, jclass cls, jlong handle,
    jint pos) {
  struct storage *s = storage_of(handle);
  return in_storage(s, pos) ? s->data_positions[pos] : 0;
}

JNIEXPORT void JNICALL Java_com_alvero_Natives_setPrimitiveDataPositions(JNIEnv *env, jclass cls, jlong handle,
    jintArray ids, jlongArray positions, jint count) {
  struct storage *s = storage_of(handle);
  SET_BATCH(jlong, data_positions, ids, positions, count);
}

JNIEXPORT jlong JNICALL Java_com_alvero_Natives_getOIDImpl(JNIEnv *env, jclass cls, jlong handle, jint pos) {
  struct storage *s = storage_of(handle);
  return in_storage(s, pos) ? s->oids[pos] : 0;
}

JNIEXPORT void JNICALL Java_com_alvero_Natives_setOIDs(JNIEnv *env, jclass cls, jlong handle, jintArray ids,
    jlongArray oids, jint count) {
  struct storage *s = storage_of(handle);
  SET_BATCH(jlong, oids, ids, oids, count);
}

JNIEXPORT jint JNICALL Java_com_alvero_Natives_getCrc32(JNIEnv *env, jclass cls, jlong handle, jint pos) {
  struct storage *s = storage_of(handle);
  return in_storage(s, pos) ? s->crcs[pos] : 0;
}

JNIEXPORT void JNICALL Java_com_alvero_Natives_setCrc32(JNIEnv *env, jclass cls, jlong handle, jintArray ids,
    jintArray crcs, jint count) {
  struct storage *s = storage_of(handle);
  SET_BATCH(jint, crcs, ids, crcs, count);
}

JNIEXPORT jint JNICALL Java_com_alvero_Natives_getRefCountImpl(JNIEnv *env, jclass cls, jlong handle, jint pos) {
  struct storage *s = storage_of(handle);
  return in_storage(s, pos) ? s->ref_counts[pos] : 0;
}

JNIEXPORT void JNICALL Java_com_alvero_Natives_setNewRefCount(JNIEnv *env, jclass cls, jlong handle, jint pos,
    jint count) {
  if (!set_ref_count(storage_of(handle), pos, count)) throw_oom(env, "heap storage: references");
}

JNIEXPORT jint JNICALL Java_com_alvero_Natives_getRefImpl(JNIEnv *env, jclass cls, jlong handle, jint pos, jint slot) {
  struct storage *s = storage_of(handle);
  return in_storage(s, pos) && slot >= 0 && slot < s->ref_counts[pos] ? s->refs[pos][slot] : 0;
}

JNIEXPORT void JNICALL Java_com_alvero_Natives_setRefImpl(JNIEnv *env, jclass cls, jlong handle, jint pos, jint ref,
    jint slot) {
  set_ref(storage_of(handle), pos, ref, slot);
}

/* A batch of the reference buffer (HeapGraphBuffer.refsBuffer, EventWriter.refBuffer): each entry is either
 * (0, id, count), which gives the object count slots, or (id, ref, slot), which stores a reference in a slot. */
JNIEXPORT void JNICALL Java_com_alvero_Natives_setRefs(JNIEnv *env, jclass cls, jlong handle, jintArray ids,
    jintArray refs, jintArray slots, jint count) {
  struct storage *s = storage_of(handle);
  jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
  jint *ref = (*env)->GetIntArrayElements(env, refs, NULL);
  jint *slot = (*env)->GetIntArrayElements(env, slots, NULL);
  int ok = 1;
  if (id != NULL && ref != NULL && slot != NULL) {
    for (jint i = 0; i < count && ok; i++) {
      if (id[i] == 0) ok = set_ref_count(s, ref[i], slot[i]);
      else set_ref(s, id[i], ref[i], slot[i]);
    }
  }
  if (slot != NULL) (*env)->ReleaseIntArrayElements(env, slots, slot, JNI_ABORT);
  if (ref != NULL) (*env)->ReleaseIntArrayElements(env, refs, ref, JNI_ABORT);
  if (id != NULL) (*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
  if (!ok) throw_oom(env, "heap storage: references");
}

JNIEXPORT jint JNICALL Java_com_alvero_Natives_getDominatorImpl(JNIEnv *env, jclass cls, jlong handle, jint pos) {
  struct storage *s = storage_of(handle);
  return in_storage(s, pos) ? s->dominators[pos] : 0;
}

JNIEXPORT jstring JNICALL Java_com_alvero_Natives_getStorageStatisticsImpl(JNIEnv *env, jclass cls, jlong handle) {
  struct storage *s = storage_of(handle);
  jlong arena = 0, with_refs = 0, arrays = 0, with_data = 0;
  for (struct chunk *c = s->chunks; c != NULL; c = c->next) arena += (jlong) (sizeof(struct chunk) + c->capacity * sizeof(jint));
  for (jint i = 0; i <= s->size; i++) {
    if (s->ref_counts[i] > 0) with_refs++;
    if (s->array_lengths[i] != -1) arrays++;
    if (s->data_positions[i] != 0) with_data++;
  }
  char text[512];
  snprintf(text, sizeof text,
      "STORAGE ids=%ld with_refs=%ld arrays=%ld with_data=%ld slots=%ld dropped_refs=%ld arena_bytes=%ld alloc_records=%s\n",
      (long) s->size, (long) with_refs, (long) arrays, (long) with_data, (long) s->slots_used, (long) s->dropped_refs,
      (long) arena, s->alloc_threads != NULL ? "yes" : "no");
  return (*env)->NewStringUTF(env, text);
}

/* Marker words (marker/Marker, core/snapshot/BitMarker): bit id & 31 of word id >> 5. */
static int bit_get(const jint *words, jsize nwords, jint id) {
  return (id >> 5) < nwords && (words[id >> 5] & (jint) (1u << (id & 31))) != 0;
}

static void bit_set(jint *words, jsize nwords, jint id) {
  if ((id >> 5) < nwords) words[id >> 5] |= (jint) (1u << (id & 31));
}

/* Walks the references from every id marked in from (slot 0, the class, included: an object keeps its class) and
 * marks in seen what it reaches. Ids marked in stop are neither marked nor entered; with skip_slot (indexed by class
 * id, a slot + 1, 0: none), slot skip_slot[class] - 1 of an object of that class is not followed, nor the slot
 * skip_from_slot of the object skip_from. Returns 0 when out of memory. */
static int walk(const struct storage *s, jint *from, jint nfrom, const jint *from_words, jsize from_nwords,
    jint *seen, jsize seen_nwords, const jint *stop, const jint *skip_slot, jint skip_from, jint skip_from_slot) {
  jint *stack = malloc(((size_t) s->size + 1) * sizeof(jint));
  if (stack == NULL) return 0;
  size_t top = 0;
  jint count = from != NULL ? nfrom : from_nwords * 32;
  for (jint i = 0; i < count; i++) {
    jint id = from != NULL ? from[i] : i;
    if (from == NULL && !bit_get(from_words, from_nwords, id)) continue;
    if (id <= 0 || id > s->size || bit_get(seen, seen_nwords, id) || (stop != NULL && bit_get(stop, seen_nwords, id))) continue;
    bit_set(seen, seen_nwords, id);
    stack[top++] = id;
    while (top > 0) {
      jint x = stack[--top];
      jint n = s->ref_counts[x];
      const jint *row = s->refs[x];
      jint skip = skip_slot != NULL && n > 0 && in_storage(s, row[0]) ? skip_slot[row[0]] - 1 : -1;
      for (jint j = 0; j < n; j++) {
        jint y = row[j];
        if (y <= 0 || y > s->size || j == skip || (x == skip_from && j == skip_from_slot)) continue;
        if (bit_get(seen, seen_nwords, y) || (stop != NULL && bit_get(stop, seen_nwords, y))) continue;
        bit_set(seen, seen_nwords, y);
        stack[top++] = y;
      }
    }
  }
  free(stack);
  return 1;
}

/* Marks in marks what the roots reach (SizeCalculator: the reachable objects). */
JNIEXPORT void JNICALL Java_com_alvero_Natives_f(JNIEnv *env, jclass cls, jlong handle, jintArray roots,
    jintArray marks) {
  struct storage *s = storage_of(handle);
  jsize nroots = (*env)->GetArrayLength(env, roots), nwords = (*env)->GetArrayLength(env, marks);
  jint *root = (*env)->GetIntArrayElements(env, roots, NULL);
  jint *words = root != NULL ? (*env)->GetIntArrayElements(env, marks, NULL) : NULL;
  int ok = words != NULL && walk(s, root, nroots, NULL, 0, words, nwords, NULL, NULL, 0, -1);
  if (words != NULL) (*env)->ReleaseIntArrayElements(env, marks, words, 0);
  if (root != NULL) (*env)->ReleaseIntArrayElements(env, roots, root, JNI_ABORT);
  if (!ok && !(*env)->ExceptionCheck(env)) throw_oom(env, "heap storage: reachability");
}

/* The retained set of a selection, marked in result: the selected objects and what they reach that the roots no
 * longer reach once the selected objects are taken away. */
static int retained(const struct storage *s, jint *selected, jint nselected, const jint *selected_words,
    jsize selected_nwords, jint *roots, jint nroots, jint *result, jsize nwords) {
  jint *kept = calloc((size_t) nwords, sizeof(jint));
  jint *stop = selected != NULL ? calloc((size_t) nwords, sizeof(jint)) : NULL;
  int ok = kept != NULL && (selected == NULL || stop != NULL);
  if (ok && selected != NULL) {
    for (jint i = 0; i < nselected; i++) if (selected[i] > 0 && selected[i] <= s->size) bit_set(stop, nwords, selected[i]);
  }
  const jint *stop_words = selected != NULL ? stop : selected_words;
  if (ok && selected == NULL && selected_nwords < nwords) {
    /* the walk reads stop with the result's word count */
    stop = calloc((size_t) nwords, sizeof(jint));
    ok = stop != NULL;
    if (ok) memcpy(stop, selected_words, (size_t) selected_nwords * sizeof(jint));
    stop_words = stop;
  }
  ok = ok && walk(s, roots, nroots, NULL, 0, kept, nwords, stop_words, NULL, 0, -1);
  /* what the selection reaches, less what the roots keep without it */
  ok = ok && walk(s, NULL, 0, stop_words, nwords, result, nwords, kept, NULL, 0, -1);
  free(kept);
  free(stop);
  return ok;
}

/* SizeCalculator.copySelection: the retained set of the objects marked in selection. */
JNIEXPORT void JNICALL Java_com_alvero_Natives_f0m(JNIEnv *env, jclass cls, jlong handle, jintArray selection,
    jintArray roots, jintArray result) {
  struct storage *s = storage_of(handle);
  jsize nselected = (*env)->GetArrayLength(env, selection), nroots = (*env)->GetArrayLength(env, roots);
  jsize nwords = (*env)->GetArrayLength(env, result);
  jint *selected = (*env)->GetIntArrayElements(env, selection, NULL);
  jint *root = selected != NULL ? (*env)->GetIntArrayElements(env, roots, NULL) : NULL;
  jint *words = root != NULL ? (*env)->GetIntArrayElements(env, result, NULL) : NULL;
  int ok = words != NULL && retained(s, NULL, 0, selected, nselected, root, nroots, words, nwords);
  if (words != NULL) (*env)->ReleaseIntArrayElements(env, result, words, 0);
  if (root != NULL) (*env)->ReleaseIntArrayElements(env, roots, root, JNI_ABORT);
  if (selected != NULL) (*env)->ReleaseIntArrayElements(env, selection, selected, JNI_ABORT);
  if (!ok && !(*env)->ExceptionCheck(env)) throw_oom(env, "heap storage: retained set");
}

/* SizeCalculator.sliceSelection: the retained set of the objects ids[from..to). */
JNIEXPORT void JNICALL Java_com_alvero_Natives_f0o(JNIEnv *env, jclass cls, jlong handle, jintArray ids, jint from,
    jint to, jintArray roots, jintArray result) {
  struct storage *s = storage_of(handle);
  jsize nroots = (*env)->GetArrayLength(env, roots), nwords = (*env)->GetArrayLength(env, result);
  jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
  jint *root = id != NULL ? (*env)->GetIntArrayElements(env, roots, NULL) : NULL;
  jint *words = root != NULL ? (*env)->GetIntArrayElements(env, result, NULL) : NULL;
  int ok = words != NULL && retained(s, id + from, to - from, NULL, 0, root, nroots, words, nwords);
  if (words != NULL) (*env)->ReleaseIntArrayElements(env, result, words, 0);
  if (root != NULL) (*env)->ReleaseIntArrayElements(env, roots, root, JNI_ABORT);
  if (id != NULL) (*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
  if (!ok && !(*env)->ExceptionCheck(env)) throw_oom(env, "heap storage: retained set");
}

/* Heap.computeStrongMarks/computeFinalizerMarks: marks in marks what the objects marked in start reach without going
 * through a reference's referent (skip: pairs of a reference class id and its referent slot, ReferenceFilter
 * .collectReferences) nor through the static slot finalizerSlot of the class finalizerClass (Finalizer.unfinalized). */
JNIEXPORT void JNICALL Java_com_alvero_Natives_fStrong(JNIEnv *env, jclass cls, jlong handle, jintArray start,
    jintArray marks, jintArray skip, jint finalizerClass, jint finalizerSlot) {
  struct storage *s = storage_of(handle);
  jsize nstart = (*env)->GetArrayLength(env, start), nwords = (*env)->GetArrayLength(env, marks);
  jsize nskip = (*env)->GetArrayLength(env, skip);
  jint *skip_slot = calloc((size_t) s->size + 1, sizeof(jint));
  jint *pairs = skip_slot != NULL ? (*env)->GetIntArrayElements(env, skip, NULL) : NULL;
  jint *from = pairs != NULL ? (*env)->GetIntArrayElements(env, start, NULL) : NULL;
  jint *words = from != NULL ? (*env)->GetIntArrayElements(env, marks, NULL) : NULL;
  int ok = 0;
  if (words != NULL) {
    for (jsize i = 0; i + 1 < nskip; i += 2) if (in_storage(s, pairs[i])) skip_slot[pairs[i]] = pairs[i + 1] + 1;
    ok = walk(s, NULL, 0, from, nstart, words, nwords, NULL, skip_slot, finalizerClass != 0 ? finalizerClass : -1,
        finalizerSlot);
  }
  if (words != NULL) (*env)->ReleaseIntArrayElements(env, marks, words, 0);
  if (from != NULL) (*env)->ReleaseIntArrayElements(env, start, from, JNI_ABORT);
  if (pairs != NULL) (*env)->ReleaseIntArrayElements(env, skip, pairs, JNI_ABORT);
  free(skip_slot);
  if (!ok && !(*env)->ExceptionCheck(env)) throw_oom(env, "heap storage: strong reachability");
}

static void log_line(const char *text, const char *path) {
  FILE *f = fopen(log_file(), "a");
  if (f != NULL) {
    fprintf(f, "%s%s\n", text, path != NULL ? path : "");
    fclose(f);
  }
}

/* Dominators. The input of the dominator computer is a file of native ints: the id count, the root count, the roots,
 * then for each reachable object its id, its reference count and those of its references that are reachable. The
 * computer (dc) writes the tree: the immediate dominator of each id, 0 for the ids that only the roots dominate and for
 * those not reachable. Both of the program's algorithm names ("snca", "low_mem") run the one computation here,
 * Lengauer-Tarjan with path compression, so their trees are equal. Result codes: 0 done, 100 out of memory, 1 an I/O
 * error (logged). */
static int write_dominator_input(const struct storage *s, const char *path, const jint *roots, jint nroots,
    const jint *reachable, jsize nwords) {
  FILE *f = fopen(path, "wb");
  if (f == NULL) {
    log_line("DC: cannot write ", path);
    return 1;
  }
  jint *row = malloc(((size_t) 2 + (size_t) nroots) * sizeof(jint));
  if (row == NULL) {
    fclose(f);
    return 100;
  }
  jint head[2] = { s->size + 1, 0 };
  for (jint i = 0; i < nroots; i++) if (in_storage(s, roots[i]) && bit_get(reachable, nwords, roots[i])) row[head[1]++] = roots[i];
  int ok = fwrite(head, sizeof(jint), 2, f) == 2 && fwrite(row, sizeof(jint), (size_t) head[1], f) == (size_t) head[1];
  free(row);
  jint *refs = NULL;
  size_t capacity = 0;
  for (jint id = 1; ok && id <= s->size; id++) {
    if (!bit_get(reachable, nwords, id)) continue;
    jint n = s->ref_counts[id];
    if ((size_t) n + 2 > capacity) {
      free(refs);
      capacity = (size_t) n + 2;
      refs = malloc(capacity * sizeof(jint));
      if (refs == NULL) {
        fclose(f);
        return 100;
      }
    }
    size_t m = 2;
    for (jint j = 0; j < n; j++) {
      jint y = s->refs[id][j];
      if (y > 0 && y <= s->size && bit_get(reachable, nwords, y)) refs[m++] = y;
    }
    refs[0] = id;
    refs[1] = (jint) (m - 2);
    ok = fwrite(refs, sizeof(jint), m, f) == m;
  }
  free(refs);
  if (fclose(f) != 0) ok = 0;
  if (!ok) log_line("DC: cannot write ", path);
  return ok ? 0 : 1;
}

/* The path compression of Lengauer-Tarjan's eval, without recursion: the nodes from v up to the last one below its
 * forest root are compressed from the top down. */
static jint dom_eval(jint v, jint *ancestor, jint *label, const jint *semi, jint *path) {
  if (ancestor[v] == 0) return v;
  jint depth = 0, x = v;
  while (ancestor[ancestor[x]] != 0) {
    path[depth++] = x;
    x = ancestor[x];
  }
  while (depth > 0) {
    jint y = path[--depth], a = ancestor[y];
    if (semi[label[a]] < semi[label[y]]) label[y] = label[a];
    ancestor[y] = ancestor[a];
  }
  return label[v];
}

/* Immediate dominators of the graph rows (rows[id]: reference count, then references; NULL: not in the graph) as seen
 * from a virtual root whose successors are roots. DFS numbers start at 1, the virtual root's. */
static int dominators(jint count, const jint *roots, jint nroots, const jint *const *rows, jint *idom_of) {
  size_t n = (size_t) count + 2;
  jint *dfnum = calloc((size_t) count, sizeof(jint));
  jint *vertex = malloc(n * sizeof(jint)), *parent = malloc(n * sizeof(jint)), *semi = malloc(n * sizeof(jint));
  jint *idom = calloc(n, sizeof(jint)), *ancestor = calloc(n, sizeof(jint)), *label = malloc(n * sizeof(jint));
  jint *bucket = calloc(n, sizeof(jint)), *next = calloc(n, sizeof(jint)), *stack = malloc(n * sizeof(jint));
  jint *stack_slot = malloc(n * sizeof(jint));
  size_t *pred_start = calloc(n + 1, sizeof(size_t));
  jint *preds = NULL;
  int rc = 100;
  if (dfnum == NULL || vertex == NULL || parent == NULL || semi == NULL || idom == NULL || ancestor == NULL
      || label == NULL || bucket == NULL || next == NULL || stack == NULL || stack_slot == NULL || pred_start == NULL) {
    goto done;
  }
  jint last = 1;
  vertex[1] = 0;
  parent[1] = 0;
  for (jint i = 0; i < nroots; i++) {
    jint r = roots[i];
    if (r <= 0 || r >= count || rows[r] == NULL || dfnum[r] != 0) continue;
    dfnum[r] = ++last;
    vertex[last] = r;
    parent[last] = 1;
    jint sp = 0;
    stack[sp] = last;
    stack_slot[sp++] = 0;
    while (sp > 0) {
      const jint *row = rows[vertex[stack[sp - 1]]];
      if (stack_slot[sp - 1] >= row[0]) {
        sp--;
        continue;
      }
      jint y = row[1 + stack_slot[sp - 1]++];
      if (y <= 0 || y >= count || rows[y] == NULL || dfnum[y] != 0) continue;
      dfnum[y] = ++last;
      vertex[last] = y;
      parent[last] = stack[sp - 1];
      stack[sp] = last;
      stack_slot[sp++] = 0;
    }
  }
  /* predecessors by DFS number, the virtual root's edges to the roots included */
  for (jint i = 0; i < nroots; i++) if (roots[i] > 0 && roots[i] < count && dfnum[roots[i]] != 0) pred_start[dfnum[roots[i]] + 1]++;
  for (jint k = 2; k <= last; k++) {
    const jint *row = rows[vertex[k]];
    for (jint j = 0; j < row[0]; j++) if (row[1 + j] > 0 && row[1 + j] < count && dfnum[row[1 + j]] != 0) pred_start[dfnum[row[1 + j]] + 1]++;
  }
  for (jint k = 1; k <= last + 1; k++) pred_start[k] += pred_start[k - 1];
  preds = malloc((pred_start[last + 1] + 1) * sizeof(jint));
  if (preds == NULL) goto done;
  for (jint i = 0; i < nroots; i++) if (roots[i] > 0 && roots[i] < count && dfnum[roots[i]] != 0) preds[pred_start[dfnum[roots[i]]]++] = 1;
  for (jint k = 2; k <= last; k++) {
    const jint *row = rows[vertex[k]];
    for (jint j = 0; j < row[0]; j++) if (row[1 + j] > 0 && row[1 + j] < count && dfnum[row[1 + j]] != 0) preds[pred_start[dfnum[row[1 + j]]]++] = k;
  }
  /* the fill moved each start to the next one's: shift back */
  for (jint k = last + 1; k >= 1; k--) pred_start[k] = pred_start[k - 1];
  pred_start[0] = 0;
  for (jint k = 1; k <= last; k++) {
    semi[k] = k;
    label[k] = k;
  }
  for (jint w = last; w >= 2; w--) {
    for (size_t p = pred_start[w]; p < pred_start[w + 1]; p++) {
      jint u = dom_eval(preds[p], ancestor, label, semi, stack);
      if (semi[u] < semi[w]) semi[w] = semi[u];
    }
    next[w] = bucket[semi[w]];
    bucket[semi[w]] = w;
    jint pw = parent[w];
    ancestor[w] = pw;
    for (jint v = bucket[pw]; v != 0; v = next[v]) {
      jint u = dom_eval(v, ancestor, label, semi, stack);
      idom[v] = semi[u] < semi[v] ? u : pw;
    }
    bucket[pw] = 0;
  }
  for (jint w = 2; w <= last; w++) if (idom[w] != semi[w]) idom[w] = idom[idom[w]];
  memset(idom_of, 0, (size_t) count * sizeof(jint));
  for (jint w = 2; w <= last; w++) idom_of[vertex[w]] = vertex[idom[w]];
  rc = 0;
done:
  free(dfnum); free(vertex); free(parent); free(semi); free(idom); free(ancestor); free(label);
  free(bucket); free(next); free(stack); free(stack_slot); free(pred_start); free(preds);
  return rc;
}

/* The dominator computer: reads the input file, writes the tree file. */
static int run_dominator_computer(const char *input, const char *tree) {
  FILE *f = fopen(input, "rb");
  if (f == NULL) {
    log_line("DC: cannot read ", input);
    return 1;
  }
  fseek(f, 0, SEEK_END);
  long bytes = ftell(f);
  fseek(f, 0, SEEK_SET);
  size_t words = bytes > 0 ? (size_t) bytes / sizeof(jint) : 0;
  jint *data = malloc(words * sizeof(jint) + sizeof(jint));
  if (data == NULL) {
    fclose(f);
    return 100;
  }
  int ok = fread(data, sizeof(jint), words, f) == words && words >= 2 && data[0] > 0 && data[1] >= 0
      && (size_t) data[1] + 2 <= words;
  fclose(f);
  const jint **rows = ok ? calloc((size_t) data[0], sizeof(jint *)) : NULL;
  jint *idom = ok ? malloc((size_t) data[0] * sizeof(jint)) : NULL;
  int rc = ok ? 100 : 1;
  if (rows != NULL && idom != NULL) {
    jint count = data[0];
    size_t at = 2 + (size_t) data[1];
    while (ok && at < words) {
      ok = at + 2 <= words && data[at] > 0 && data[at] < count && data[at + 1] >= 0 && at + 2 + (size_t) data[at + 1] <= words;
      if (ok) {
        rows[data[at]] = data + at + 1;
        at += 2 + (size_t) data[at + 1];
      }
    }
    rc = ok ? dominators(count, data + 2, data[1], rows, idom) : 1;
    if (rc == 0) {
      FILE *out = fopen(tree, "wb");
      ok = out != NULL && fwrite(idom, sizeof(jint), (size_t) count, out) == (size_t) count;
      if (out != NULL && fclose(out) != 0) ok = 0;
      if (!ok) {
        log_line("DC: cannot write ", tree);
        rc = 1;
      }
    }
  }
  if (rc == 1 && !ok) log_line("DC: bad input or output ", input);
  free(rows);
  free(idom);
  free(data);
  return rc;
}

static int read_dominator_tree(struct storage *s, const char *path) {
  FILE *f = fopen(path, "rb");
  size_t n = (size_t) s->size + 1;
  int ok = f != NULL && fread(s->dominators, sizeof(jint), n, f) == n && fgetc(f) == EOF;
  if (f != NULL) fclose(f);
  if (!ok) {
    memset(s->dominators, 0, n * sizeof(jint));
    log_line("DC: cannot read the tree ", path);
  }
  return ok ? 0 : 1;
}

static int compute_dominators(JNIEnv *env, struct storage *s, jstring input, jstring tree, jobject compute,
    jintArray roots, jintArray reachable) {
  const char *in = (*env)->GetStringUTFChars(env, input, NULL);
  const char *out = in != NULL ? (*env)->GetStringUTFChars(env, tree, NULL) : NULL;
  jsize nroots = (*env)->GetArrayLength(env, roots), nwords = (*env)->GetArrayLength(env, reachable);
  jint *root = out != NULL ? (*env)->GetIntArrayElements(env, roots, NULL) : NULL;
  jint *words = root != NULL ? (*env)->GetIntArrayElements(env, reachable, NULL) : NULL;
  int rc = words != NULL ? write_dominator_input(s, in, root, nroots, words, nwords) : 100;
  if (words != NULL) (*env)->ReleaseIntArrayElements(env, reachable, words, JNI_ABORT);
  if (root != NULL) (*env)->ReleaseIntArrayElements(env, roots, root, JNI_ABORT);
  if (rc == 0) {
    if (compute == NULL) {
      rc = run_dominator_computer(in, out);
    } else {
      jclass runnable = (*env)->GetObjectClass(env, compute);
      jmethodID run = runnable != NULL ? (*env)->GetMethodID(env, runnable, "run", "()V") : NULL;
      if (run != NULL) (*env)->CallVoidMethod(env, compute, run);
      rc = (*env)->ExceptionCheck(env) ? 1 : 0;
    }
  }
  if (rc == 0) rc = read_dominator_tree(s, out);
  if (out != NULL) (*env)->ReleaseStringUTFChars(env, tree, out);
  if (in != NULL) (*env)->ReleaseStringUTFChars(env, input, in);
  return rc;
}

/* allocation/DominatorComputer: the dominators of the heap behind handle, from its roots over its reachable objects,
 * computed in this process through the input file and the tree file (out), then kept in the storage. target (the
 * lasting tree beside the snapshot), tempDir (the computer's scratch folder) and lowMemory (its algorithm) name what
 * the one computation here does not need. */
JNIEXPORT jint JNICALL Java_com_alvero_Natives_computeDominatorsImpl__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2ZJ_3I_3I(
    JNIEnv *env, jclass cls, jstring input, jstring out, jstring target, jstring tempDir, jboolean lowMemory,
    jlong handle, jintArray roots, jintArray reachable) {
  return compute_dominators(env, storage_of(handle), input, out, NULL, roots, reachable);
}

/* alloc/HeapSnapshot: writes the input, has compute run the computer (DominatorTreeFiles.computeDominators: dc) and
 * reads the tree back from tree; base is the lasting copy, which is tree itself when its folder is writable. */
JNIEXPORT void JNICALL Java_com_alvero_Natives_computeDominatorsImpl__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_Runnable_2J_3I_3I(
    JNIEnv *env, jclass cls, jstring input, jstring tree, jstring base, jobject compute, jlong handle,
    jintArray roots, jintArray reachable) {
  int rc = compute_dominators(env, storage_of(handle), input, tree, compute, roots, reachable);
  if (rc != 0 && !(*env)->ExceptionCheck(env)) {
    jclass error = (*env)->FindClass(env, "java/lang/IllegalStateException");
    if (error != NULL) (*env)->ThrowNew(env, error, rc == 100 ? "Cannot compute dominators: out of memory" : "Cannot compute dominators: see the log");
  }
}

/* DominatorTreeFiles.runDominatorComputer: the computer in this process; name is the algorithm ("snca", "low_mem"),
 * tempDir its scratch folder, neither of which the one computation here needs. */
JNIEXPORT jint JNICALL Java_com_alvero_Natives_dc(JNIEnv *env, jclass cls, jstring input, jstring tree, jstring name,
    jstring tempDir) {
  const char *in = (*env)->GetStringUTFChars(env, input, NULL);
  const char *out = in != NULL ? (*env)->GetStringUTFChars(env, tree, NULL) : NULL;
  int rc = out != NULL ? run_dominator_computer(in, out) : 100;
  if (out != NULL) (*env)->ReleaseStringUTFChars(env, tree, out);
  if (in != NULL) (*env)->ReleaseStringUTFChars(env, input, in);
  return rc;
}

/* graph/Database: the native side of a loaded snapshot. The snapshot model keeps all its data on the Java side
 * and in the heap storage, so the native database holds only the time it was made; the handle ties its life to the
 * Database object (a cleaner deletes it). */
struct database {
  time_t created;
};

JNIEXPORT jlong JNICALL Java_com_alvero_Natives_createDatabase(JNIEnv *env, jclass cls) {
  struct database *db = malloc(sizeof(struct database));
  if (db == NULL) return 0;
  db->created = time(NULL);
  return (jlong) (intptr_t) db;
}

JNIEXPORT void JNICALL Java_com_alvero_Natives_deleteDatabaseImpl(JNIEnv *env, jclass cls, jlong handle) {
  free((struct database *) (intptr_t) handle);
}

/* ---- Agent start (stand-in): -agentpath: and attach load this library into a profiled JVM ----
 * Agent_OnLoad/Agent_OnAttach put yjpagent.jar (next to this library) on the system class path and call
 * com.alvero.runtime.Core.start(options, folder of this library) - at VMInit for -agentpath:, at once on attach. The
 * Java side (stubs/agent/java) listens on the agent's port and calls Core.writeMarker, registered here, which writes
 * this JVM's marker in the store read above (<temp folder>/.yjp_agent_markers/<pid>); it is removed at exit. */
#include <jvmti.h>

static char agent_options[4096];
static char agent_folder[4096];

/* The folder of this library: the mapping of /proc/self/maps that holds one of its functions. */
static void find_agent_folder(void) {
  char line[8192];
  FILE *maps = fopen("/proc/self/maps", "r");
  uintptr_t self = (uintptr_t) &find_agent_folder;
  while (maps != NULL && fgets(line, sizeof line, maps) != NULL) {
    unsigned long start, end;
    char *path = strchr(line, '/');
    if (sscanf(line, "%lx-%lx", &start, &end) != 2 || self < start || self >= end || path == NULL) continue;
    path[strcspn(path, "\n")] = 0;
    char *slash = strrchr(path, '/');
    *slash = 0;
    snprintf(agent_folder, sizeof agent_folder, "%s", slash == path ? "/" : path);
    break;
  }
  if (maps != NULL) fclose(maps);
}

static void remove_marker(void) {
  char path[4096];
  marker_path(path, sizeof path, (int) getpid());
  unlink(path);
}

/* Core.writeMarker(port, ipAddress, appName): the marker, written whole under a temporary name, then renamed. */
static void JNICALL write_marker(JNIEnv *env, jclass cls, jint port, jstring ip, jstring app) {
  char folder[4096], path[4096], temp[4200];
  marker_path(folder, sizeof folder, 0);
  if (mkdir(folder, 01777) == 0) chmod(folder, 01777);
  marker_path(path, sizeof path, (int) getpid());
  snprintf(temp, sizeof temp, "%s.tmp", path);
  const char *ip_text = (*env)->GetStringUTFChars(env, ip, NULL);
  const char *app_text = ip_text != NULL ? (*env)->GetStringUTFChars(env, app, NULL) : NULL;
  FILE *f = app_text != NULL ? fopen(temp, "w") : NULL;
  if (f != NULL) {
    fprintf(f, "port=%d\nip_address=%s\napp_name=%s\n", (int) port, ip_text, app_text);
    if (fclose(f) == 0 && rename(temp, path) == 0) atexit(remove_marker);
  }
  if (app_text != NULL) (*env)->ReleaseStringUTFChars(env, app, app_text);
  if (ip_text != NULL) (*env)->ReleaseStringUTFChars(env, ip, ip_text);
}

/* Whether the Java side is started and calls Core.start; 0 when it failed (the exception is written to stderr). */
static int start_java(JNIEnv *env) {
  jclass core = (*env)->FindClass(env, "com/alvero/runtime/Core");
  JNINativeMethod native = {"writeMarker", "(ILjava/lang/String;Ljava/lang/String;)V", (void *) write_marker};
  jmethodID start = core != NULL && (*env)->RegisterNatives(env, core, &native, 1) == 0
      ? (*env)->GetStaticMethodID(env, core, "start", "(Ljava/lang/String;Ljava/lang/String;)V") : NULL;
  if (start != NULL) {
    jstring options = (*env)->NewStringUTF(env, agent_options);
    jstring folder = options != NULL ? (*env)->NewStringUTF(env, agent_folder) : NULL;
    if (folder != NULL) (*env)->CallStaticVoidMethod(env, core, start, options, folder);
  }
  if ((*env)->ExceptionCheck(env)) {
    fprintf(stderr, "[profiler agent] the agent did not start:\n");
    (*env)->ExceptionDescribe(env);
    return 0;
  }
  return 1;
}

static void JNICALL on_vm_init(jvmtiEnv *jvmti, JNIEnv *env, jthread thread) {
  start_java(env);
}

/* The options, the library's folder, and yjpagent.jar on the system class path; JNI_ERR when it cannot be added. */
static jint prepare_agent(JavaVM *vm, char *options, jvmtiEnv **jvmti) {
  char jar[4200];
  snprintf(agent_options, sizeof agent_options, "%s", options != NULL ? options : "");
  find_agent_folder();
  snprintf(jar, sizeof jar, "%s/yjpagent.jar", agent_folder);
  if ((*vm)->GetEnv(vm, (void **) jvmti, JVMTI_VERSION_1_2) != JNI_OK) return JNI_ERR;
  if ((**jvmti)->AddToSystemClassLoaderSearch(*jvmti, jar) != JVMTI_ERROR_NONE) {
    fprintf(stderr, "[profiler agent] cannot add %s to the class path\n", jar);
    return JNI_ERR;
  }
  return JNI_OK;
}

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved) {
  jvmtiEnv *jvmti;
  if (prepare_agent(vm, options, &jvmti) != JNI_OK) return JNI_ERR;
  jvmtiEventCallbacks callbacks;
  memset(&callbacks, 0, sizeof callbacks);
  callbacks.VMInit = on_vm_init;
  if ((*jvmti)->SetEventCallbacks(jvmti, &callbacks, sizeof callbacks) != JVMTI_ERROR_NONE ||
      (*jvmti)->SetEventNotificationMode(jvmti, JVMTI_ENABLE, JVMTI_EVENT_VM_INIT, NULL) != JVMTI_ERROR_NONE) {
    return JNI_ERR;
  }
  return JNI_OK;
}

JNIEXPORT jint JNICALL Agent_OnAttach(JavaVM *vm, char *options, void *reserved) {
  jvmtiEnv *jvmti;
  JNIEnv *env;
  if (prepare_agent(vm, options, &jvmti) != JNI_OK || (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8) != JNI_OK) {
    return JNI_ERR;
  }
  /* a loaded agent (its server listens: Core.ourAgentAddress) is not loaded again; 101 tells the attacher so */
  jclass core = (*env)->FindClass(env, "com/alvero/runtime/Core");
  jfieldID address = core != NULL ? (*env)->GetStaticFieldID(env, core, "ourAgentAddress", "Ljava/net/InetSocketAddress;") : NULL;
  if (address != NULL && (*env)->GetStaticObjectField(env, core, address) != NULL) {
    fprintf(stderr, "[profiler agent] the agent is already loaded\n");
    return 101;
  }
  (*env)->ExceptionClear(env);
  return start_java(env) ? JNI_OK : JNI_ERR;
}

/* Whether the host id of an agent or a process is this machine's (the id that getHostId gives): the sessions ask it to
 * know whether the files an agent names are local (second argument true). The licence checks ask it of a licence's
 * fields (false): that host-id check is not here, so a licence never matches. */
JNIEXPORT jboolean JNICALL Java_com_alvero_Natives_matchHostId(JNIEnv *env, jclass cls, jstring hostId, jboolean local) {
  if (!local) return JNI_FALSE;
  jstring own = Java_com_alvero_Natives_getHostId(env, cls);
  const char *a = own != NULL ? (*env)->GetStringUTFChars(env, own, NULL) : NULL;
  const char *b = a != NULL && hostId != NULL ? (*env)->GetStringUTFChars(env, hostId, NULL) : NULL;
  jboolean same = b != NULL && a[0] && strcmp(a, b) == 0;
  if (b != NULL) (*env)->ReleaseStringUTFChars(env, hostId, b);
  if (a != NULL) (*env)->ReleaseStringUTFChars(env, own, a);
  return same;
}
