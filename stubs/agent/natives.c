/*
 * Stand-in for the profiler agent's native library (a host program that is not part of this project).
 * com.alvero.Natives loads it in its static initializer; this stand-in holds only the process and log natives
 * that the UI's start and command-line modes call (logging, the single-instance mutex, pid, process path, the Java pids,
 * memory size, temp folder, sort, and the method and field access that support/MethodInvoker and
 * support/NativeFieldAccessor do through JNI). Every other native of Natives, among them the licence and host-id natives and the native heap
 * storage, is left out on purpose: calling one throws UnsatisfiedLinkError, so a licence is never granted here.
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

/* GUESS: JvmLister's third source, for the Java processes that the attach API and the attach folders miss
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
