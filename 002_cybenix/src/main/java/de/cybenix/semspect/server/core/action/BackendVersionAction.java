/*
 * Reports the backend version as a DTO, read from the implementation version of the package
 * holding VersionAction.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.BackendVersionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

public class BackendVersionAction implements VersionAction {

	public BackendVersionDTO createBackendVersionDto() {
		return new BackendVersionDTO()
				.setBackendVersion(getBackendVersion());
	}

	public static String getBackendVersion() {
		String backendVersion = VersionAction.class
				.getPackage()
				.getImplementationVersion();

		// getImplementationVersion returns null when the package has no manifest version, for
		// example when run outside a packaged jar, so a fixed marker is used instead.
		if (backendVersion == null) {
			backendVersion = "DEVELOPMENT";
		}

		return backendVersion;
	}

	@Override
	public DataTransferObject getDto() {
		return createBackendVersionDto();
	}
}
