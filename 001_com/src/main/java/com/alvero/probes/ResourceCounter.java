/*
 * Counts resources that are opened and later closed or garbage-collected, keyed by an object ID
 * from CallbackProxy. open stores a record and registers a phantom reference on a shared queue.
 * close removes the record and adds its age to the closed totals. tryPurge drains the queue and
 * counts each collected but unclosed object as closed the same way. getValuesAndResetMinMax
 * reports the totals and the oldest resources. Counter and map state changes only under the
 * instance lock, and each locked section starts with tryPurge.
 */
package com.alvero.probes;

import com.alvero.runtime.CallbackProxy;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ResourceCounter<T> extends Counter {
    private long myOpenCount;
    private long myCloseCount;
    private long myClosedAgeSumMs;
    /**
     * The largest age among closes since the last report, reset to 0 by getValuesAndResetMinMax.
     */
    private long myRecentClosedMaxAgeMs;
    /**
     * Holds a String name, a one-element String[] that close fills after leaving the lock, or
     * null.
     */
    private Object myRecentClosedMaxAgeDetail;
    /**
     * Holds one record per object ID. open ignores an ID already present, so a duplicate is
     * neither stored nor counted.
     */
    private final HashMap<Long, ResourceCounter$Resource<T>> myObjectID2Resource = new HashMap();
    private final ReferenceQueue<T> myReferenceQueue = new ReferenceQueue();

    public ResourceCounter(String name) {
        super(name);
    }

    public String getType() {
        return "disposable_resource";
    }

    public HashMap<String, Long> getValuesAndResetMinMax(boolean live) {
        HashMap hashmap = new HashMap();
        long maxAge = 0L;
        long avgAge = 0L;
        String maxAgeName = null;
        CallbackProxy callbackproxy = CallbackProxy.getInstance();
        synchronized (this) {
            if (live) {
                // Purging first keeps objects that were already collected from being counted as
                // still open.
                tryPurge();
                maxAge = 0L;
                long now = callbackproxy.getUptimeMs();
                Long maxAgeKey = null;
                long ageSum = 0L;
                Set<Map.Entry<Long, ResourceCounter$Resource<T>>> set = myObjectID2Resource.entrySet();
                for (Map.Entry entry : set) {
                    long openTime = ((ResourceCounter$Resource)entry.getValue()).myOpenTimeMs;
                    // Example: now 10000 with open times 4000 and 9000 gives ages 6000 and 5000,
                    // so ageSum is 11000, avgAge 5500 and maxAge 6000.
                    long age = now - openTime;
                    ageSum += age;
                    if (maxAge < age) {
                        maxAge = age;
                        maxAgeKey = (Long)entry.getKey();
                    }
                }
                avgAge = 0L;
                // The empty check avoids dividing by zero. With no open resources, avgAge and
                // maxAge stay 0.
                if (!myObjectID2Resource.isEmpty())
                    avgAge = ageSum / myObjectID2Resource.size();
                if (maxAgeKey != null) {
                    ResourceCounter$Resource resource = (ResourceCounter$Resource)myObjectID2Resource.get(maxAgeKey);
                    if (resource != null) {
                        // An explicit name wins. Otherwise the name comes from getResourceNameSafe
                        // on the weakly held object, and it stays null if that object was already
                        // collected.
                        Object obj = resource.myName;
                        if (obj != null) {
                            maxAgeName = (String)obj;
                        } else {
                            Reference reference = resource.myWeakRef;
                            if (reference != null) {
                                obj = reference.get();
                                if (obj != null) {
                                    Object obj1 = obj;
                                    maxAgeName = getResourceNameSafe((T)obj1);
                                }
                            }
                        }
                    }
                }
            } else {
                // Treat every still-open resource as closed now
                myCloseCount = myOpenCount;
                // In this branch the remaining-open values stay 0. Each open record's age, clamped
                // at 0, is added to the closed sum before the map is cleared.
                if (!myObjectID2Resource.isEmpty()) {
                    long now = callbackproxy.getUptimeMs();
                    Set<Map.Entry<Long, ResourceCounter$Resource<T>>> set = myObjectID2Resource.entrySet();
                    for (Map.Entry entry : set) {
                        long openTime = ((ResourceCounter$Resource)entry.getValue()).myOpenTimeMs;
                        long age = now - openTime;
                        age = Math.max(age, 0L);
                        myClosedAgeSumMs += age;
                    }
                    // Phantom references of cleared records may still be queued later. tryPurge
                    // then finds no map entry and skips them, so nothing is counted twice.
                    myObjectID2Resource.clear();
                }
            }
            hashmap.put("open", Long.valueOf(myOpenCount));
            hashmap.put("close", Long.valueOf(myCloseCount));
            hashmap.put("closed_age_sum_ms", Long.valueOf(myClosedAgeSumMs));
            hashmap.put("recent_closed_max_age_ms", Long.valueOf(myRecentClosedMaxAgeMs));
            // A String[] detail came from close, which writes the name after releasing the lock,
            // so element 0 may still be null when it is read here.
            long detailId = myRecentClosedMaxAgeDetail instanceof String[] ?
                (long)callbackproxy.getStrID(((String[])myRecentClosedMaxAgeDetail)[0]) : (long)callbackproxy.getStrID((String)myRecentClosedMaxAgeDetail);
            hashmap.put("recent_closed_max_age_detail", Long.valueOf(detailId));
            // Resetting here makes the recent-closed maximum cover only the closes since the
            // previous report.
            myRecentClosedMaxAgeMs = 0L;
            myRecentClosedMaxAgeDetail = null;
        }
       hashmap.put("remain_opened_avg_age_ms", Long.valueOf(avgAge));
       hashmap.put("remain_opened_max_age_ms", Long.valueOf(maxAge));
       hashmap.put("remain_opened_max_age_detail", Long.valueOf(callbackproxy.getStrID(maxAgeName)));
       if (hashmap == null) {
          throw new IllegalStateException("Method must not return null");
       } else {
          return hashmap;
       }
    }

    private void tryPurge() {
        // Callers hold the instance lock. poll does not block, so the loop drains whatever is
        // queued now and returns at the first null.
        while (true) {
            Reference reference = myReferenceQueue.poll();
            if (reference == null)
                return;
            reference.clear();
            long objectID = ((ResourceCounter$MyPhantomReference)reference).myObjectID;
            Long key = Long.valueOf(objectID);
            ResourceCounter$Resource resource = (ResourceCounter$Resource)myObjectID2Resource.remove(key);
            // A missing record means close or a non-live report already counted this object.
            if (resource == null)
                continue;
            long now = CallbackProxy.getInstance().getUptimeMs();
            long age = now - resource.myOpenTimeMs;
            age = Math.max(age, 0L);
            if (myRecentClosedMaxAgeMs < age) {
                myRecentClosedMaxAgeMs = age;
                // For an unnamed record the detail becomes null, because its object is already
                // gone.
                myRecentClosedMaxAgeDetail = resource.myName;
            }
            myClosedAgeSumMs += age;
            myCloseCount++;
        }
    }

    public final void open(T object, String name) {
        if (object == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            CallbackProxy callbackproxy = CallbackProxy.getInstance();
            // Skipped threads and objects with ID 0 are not tracked. close has no thread check,
            // but it only finds records that open stored.
            if (callbackproxy.shouldSkipThread())
                return;
            long objectID = callbackproxy.objectGetID(object);
            if (objectID == 0L)
                return;
            synchronized (this) {
                tryPurge();
                Long key = objectID;
                ResourceCounter$Resource resource = (ResourceCounter$Resource)myObjectID2Resource.get(key);
                if (resource != null)
                    return;
                ResourceCounter$Resource<T> resource1 = new ResourceCounter$Resource<T>();
                resource1.myOpenTimeMs = callbackproxy.getUptimeMs();
                if (name != null)
                    resource1.myName = name;
                else
                    resource1.myWeakRef = new WeakReference(object);
                // The phantom reference lets tryPurge count the object as closed if it is
                // collected without a close call.
                resource1.myPhantomRef = new ResourceCounter$MyPhantomReference<T>(myReferenceQueue, object, objectID);
                myObjectID2Resource.put(key, resource1);
                myOpenCount++;
            }
        }
    }

    public final void close(T object) {
        if (object == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            CallbackProxy callbackproxy = CallbackProxy.getInstance();
            long objectID = callbackproxy.objectGetID(object);
            if (objectID == 0L)
                return;
            // Filled in with the resource name outside the lock
            String[] nameHolder = null;
            synchronized (this) {
                tryPurge();
                Long key = objectID;
                ResourceCounter$Resource resource = (ResourceCounter$Resource)myObjectID2Resource.remove(key);
                if (resource == null)
                    return;
                if (resource.myPhantomRef != null) {
                    PhantomReference phantomreference = resource.myPhantomRef;
                    // The phantom reference is cleared and dropped. If it is still queued,
                    // tryPurge finds no record for it and ignores it.
                    phantomreference.clear();
                    resource.myPhantomRef = null;
                }
                long now = callbackproxy.getUptimeMs();
                long age = now - resource.myOpenTimeMs;
                age = Math.max(age, 0L);
                if (myRecentClosedMaxAgeMs < age) {
                    myRecentClosedMaxAgeMs = age;
                    String name = resource.myName;
                    if (name != null) {
                        myRecentClosedMaxAgeDetail = name;
                    } else {
                        // The holder is filled after the lock is released, so the overridable
                        // getResourceName runs outside this counter's lock.
                        nameHolder = new String[1];
                        myRecentClosedMaxAgeDetail = nameHolder;
                    }
                }
                myClosedAgeSumMs += age;
                myCloseCount++;
            }
            if (nameHolder != null) {
                String str = getResourceNameSafe(object);
                nameHolder[0] = str;
            }
        }
    }

    /**
     * A hook for subclasses. This base version returns null for every non-null object, which
     * leaves unnamed resources without a detail.
     */
    protected String getResourceName(T object) {
        if (object == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            return null;
        }
    }

    /**
     * Any Throwable from getResourceName, including errors, is caught and turned into null, so an
     * override that throws cannot break the counting.
     */
    private String getResourceNameSafe(T object) {
        if (object == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        try {
            String name = getResourceName(object);
            return name;
        } catch (Throwable e) {
            return null;
        }
    }
}
