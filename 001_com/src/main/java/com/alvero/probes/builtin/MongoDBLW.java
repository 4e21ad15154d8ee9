/*
 * Times MongoDB requests and records them in the shared ourRequests counter, each labelled with a
 * description of the operation. The synchronous read and write hooks report an already measured
 * duration through exitSync. The asynchronous hooks call enterAsync on entry, which stores the
 * start time in a map keyed by the callback, and exitAsync on exit. Later, CallbackResult.onEnter
 * takes that entry back out and records the elapsed uptime. A per-thread flag means only the
 * outermost async call is tracked, so the boolean that onEnter returns must be passed back to
 * onExit as isTopmostCall.
 */
package com.alvero.probes.builtin;

import com.alvero.probes.CallCounterMs;
import com.alvero.probes.ReflectionUtil;
import com.alvero.runtime.CallbackProxy;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.WeakHashMap;

public final class MongoDBLW {
    /**
     * Every key passed to update must be an OperationDescriptionProvider, because getDetail casts
     * to it; the description text is built on each getDetail call, not when the request is
     * recorded.
     */
    public static final CallCounterMs ourRequests = new CallCounterMs("MongoDB Requests") {
        @NotNull
        public String getDetail(@NotNull Object obj) {
            return ((OperationDescriptionProvider)obj).get();
        }
    };
    /**
     * A one-element array lets each thread flip its flag in place without calling set again.
     */
    private static final ThreadLocal<boolean[]> ourInsideTopCall = new ThreadLocal<boolean[]>() {
        protected boolean[] initialValue() {
            return new boolean[1];
        }
    };
    /**
     * Weak keys let a callback that is never invoked be garbage-collected along with its entry;
     * every access synchronizes on the map because WeakHashMap is not thread-safe.
     */
    static final WeakHashMap<Object, RequestData> ourCallback2RequestData = new WeakHashMap<Object, RequestData>();

    static boolean enterAsync(@NotNull Object operation, @Nullable Object callback, boolean isWrite) {
        // Bulk* callback is called within outer callback's execution resulting in incorrect timings.
        // That is why we track only the outer callback. That is why no need for a stack of operations.
        if (callback == null) return false;
        // A nested async call on the same thread returns false, so its onExit will not clear the
        // outer call's flag.
        if (ourInsideTopCall.get()[0]) return false;
        ourInsideTopCall.get()[0] = true;
        RequestData requestData = new RequestData(new OperationDescriptionProvider(operation, isWrite));
        synchronized (ourCallback2RequestData) {
            ourCallback2RequestData.put(callback, requestData);
        }
        return true;
    }

    static void exitAsync(boolean isTopmostCall, Object callback, Throwable storedError) {
        if (callback == null) return;
        // Only the call that set the flag may clear it; if a nested exit cleared it, later nested
        // calls would register their own callbacks.
        if (!isTopmostCall) return;

        ourInsideTopCall.get()[0] = false;

        // If the call threw, its entry is dropped and no timing is recorded; otherwise the entry
        // stays until CallbackResult.onEnter claims it.
        if (storedError != null) {
            synchronized (ourCallback2RequestData) {
                ourCallback2RequestData.remove(callback);
            }
        }
    }

    static void exitSync(Object operation, boolean isWrite, long durationNs) {
        if (operation != null) {
            ourRequests.update(durationNs, new OperationDescriptionProvider(operation, isWrite));
        }
    }

    public static final class CallbackResult {

        public static void onEnter(@Nullable Object resultCallback) {
            RequestData requestData;
            synchronized (MongoDBLW.ourCallback2RequestData) {
                // Removing the entry means each callback is reported at most once; an unregistered
                // callback yields null and nothing is recorded.
                requestData = MongoDBLW.ourCallback2RequestData.remove(resultCallback);
            }
            if (requestData != null) {
                // The elapsed time is the current uptime minus the stored start, so a start of
                // 1000 and a current uptime of 1250 record 250.
                MongoDBLW.ourRequests.update(CallbackProxy.getInstance().getUptimeMs() - requestData.myStartMs, requestData.myProvider);
            }

        }
    }

    public static final class ExecuteAsyncRead {
        public static boolean onEnter(Object operation, @Nullable Object cb) {
            return MongoDBLW.enterAsync(operation, cb, false);
        }

        public static void onExit(boolean isTopmostCall, Object callback, Throwable t) {
            MongoDBLW.exitAsync(isTopmostCall, callback, t);
        }
    }

    public static final class ExecuteAsyncWrite {
        public static boolean onEnter(Object operation, @Nullable Object cb) {
            return MongoDBLW.enterAsync(operation, cb, true);
        }

        public static void onExit(boolean isTopmostCall, Object callback, Throwable t) {
            MongoDBLW.exitAsync(isTopmostCall, callback, t);
        }
    }

    public static final class ExecuteReadOperation {
        public static void onReturn(Object operation, long durationNs) {
            MongoDBLW.exitSync(operation, false, durationNs);
        }
    }

    public static final class ExecuteWriteOperation {
        public static void onReturn(Object operation, long durationNs) {
            MongoDBLW.exitSync(operation, true, durationNs);
        }
    }

    static final class OperationDescriptionProvider {
        @NotNull
        private final Object myOperation;
        private final boolean myIsWrite;

        public OperationDescriptionProvider(@NotNull Object operation, boolean isWrite) {myOperation = operation;
            myIsWrite = isWrite;
        }

        @NotNull
        public String get() {
            String clsName = myOperation.getClass().getName();
            final String desc0;
            if (myIsWrite) {
                // A bulk write holding exactly one request is named after that request's mapped
                // type, or its class name if unmapped; two or more requests give "bulkWrite", and
                // a null list gives "(other write)".
                if (clsName.endsWith("MixedBulkWriteOperation")) {
                    final List requests = (List) ReflectionUtil.callMethod0(myOperation, "getWriteRequests:()Ljava/util/List;");
                    if (requests != null) {
                        if (requests.size() == 1) {
                            String requestClsName = requests.get(0).getClass().getName();
                            final String type = MongoDB.ourWriteRequestToType.get(requestClsName);
                            desc0 = type != null ? type : requestClsName;
                        } else {
                            desc0 = "bulkWrite";
                        }
                    } else {
                        desc0 = "(other write)";
                    }

                } else {
                    // Any operation class missing from the lookup table is labelled with its full
                    // class name.
                    final String type = MongoDB.ourWriteOperation2Type.get(clsName);
                    desc0 = type != null ? type : clsName;
                }
            } else {
                final String type = MongoDB.ourReadOperation2Type.get(clsName);
                desc0 = type != null ? type : clsName;
            }
            // The namespace is appended after a single space, for example a type followed by its
            // namespace.
            return desc0 + " " + MongoDB.getNamespaceFromOperation(myOperation);
        }
    }

    static final class RequestData {
        final long myStartMs;
        final OperationDescriptionProvider myProvider;

        public RequestData(@NotNull OperationDescriptionProvider provider) {
            // The start time is taken when the entry is created inside enterAsync, before the
            // asynchronous work runs.
            myStartMs = CallbackProxy.getInstance().getUptimeMs();
            myProvider = provider;
        }
    }
}
