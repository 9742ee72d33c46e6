package de.cybenix.semspect.server.core.action;

/**
 * Represents an action that returns a {@link DossierStream}.
 */
public interface DossierStreamAction extends StreamResultAction {
	/**
	 * In the shown implementation every call queries again; the caller owns the returned stream.
	 */
	DossierStream createStream();

	@Override
	default Object createResult() {
		return createStream();
	}
}
