/*
 * Fills in the application path of known domains by scanning heap instances of
 * System.Web.HttpRuntime, subclasses included. For each instance it reads _appDomainId and copies
 * _appDomainAppPath into the domain whose name matches.
 */
package com.alvero.allocation;

import com.alvero.heapdump.phd.HeapReader;
import com.alvero.marker.BitIterator;

import java.util.Set;

class AppDomainPathResolver {
  public static void resolveAppDomainPaths(Heap heap, Set<AppDomain> appDomains) {
    int classId = heap.findClassId("System.Web.HttpRuntime");
    // Id 0 is taken as no such class, so every appPath stays unchanged.
    if (classId == 0) return;
    final BitIterator iterator = InstanceSelector.selectInstances(heap.getAllInstances(), true, classId).iterator();
    while (iterator.advance()) {
      try {
        int instanceId = iterator.current();
        final String uid = HeapReader.readStringField(heap, instanceId, "_appDomainId", null, true);
        if (uid != null) {
          for (AppDomain domain : appDomains) {
            // The first matching domain wins and the inner loop stops; read errors are swallowed
            // per instance so the scan continues.
            if (domain.getName().equals(uid)) {
              domain.appPath = HeapReader.readStringField(heap, instanceId, "_appDomainAppPath", null, true);
              break;
            }
          }
        }
      } catch (Exception exception) {
        //suppress
      }
    }
  }
}
