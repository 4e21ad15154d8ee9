/*
 * Sets the application path on known app domains from HttpRuntime objects in a heap snapshot,
 * matching each object's _appDomainId string against the domain names.
 */
package com.alvero.alloc;

import com.alvero.dump.lookup.HeapValueReader;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;

import java.util.Set;

class AppDomainPaths {
	public static void resolveAppDomainPaths(HeapSnapshot mp, Set<AppDomain> adSet) {
		// A class id of 0 means the snapshot has no such class, so nothing is resolved.
		int httpRuntimeClassId = mp.findClassId("System.Web.HttpRuntime");
		if (httpRuntimeClassId == 0)
			return;
		HeapMarker e = NodeMarker.collectMatching(mp.getScratchSet(), true, httpRuntimeClassId);
		for (BitMarkerIterator iter = e.iterator(); iter.next(); ) {
			// Exceptions are caught per node, so one unreadable object skips only itself and the
			// loop goes on.
			try {
				int nodeId = iter.current();
				String appDomainIdString = HeapValueReader.readStringField(mp, nodeId, "_appDomainId", null, true);
				if (appDomainIdString == null)
					continue;
				for (AppDomain appDomain : adSet) {
					// Only the first domain with a matching name gets the path, because of the
					// break below.
					if (appDomain.getName().equals(appDomainIdString)) {
						appDomain.appPath = HeapValueReader.readStringField(mp, nodeId, "_appDomainAppPath", null, true);
						break;
					}
				}
			} catch (Exception unused) {
			}
		}
	}
}
