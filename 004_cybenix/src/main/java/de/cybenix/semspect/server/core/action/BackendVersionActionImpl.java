/*
 * Builds a backend version transfer object from the version reported by the injected provider, and
 * returns it when the action executes.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.BackendVersionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.version.VersionProvider;

public class BackendVersionActionImpl implements BackendVersionAction {
	private final VersionProvider backendInfo;

	public BackendVersionActionImpl(VersionProvider backendInfo) {
		this.backendInfo = backendInfo;
	}

	/**
	 * Asks the provider on every call, so each execution reports whatever version the provider
	 * returns at that moment.
	 */
	public BackendVersionDTO createVersionDto() {
		return new BackendVersionDTO()
				.setBackendVersion(backendInfo.getBackendVersion());
	}

	@Override
	public DataTransferObject execute() {
		return createVersionDto();
	}
}
