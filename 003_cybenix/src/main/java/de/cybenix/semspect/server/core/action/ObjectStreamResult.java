/*
 * Extends the stream result with the dossier spec behind the entry dossier stream, so consumers
 * read stream, count and spec together.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.dossier.EntryDossier;
import de.cybenix.semspect.server.core.model.dossierspec.DossierSpec;

import java.util.stream.Stream;

public class ObjectStreamResult extends StreamResult<EntryDossier> {
	private final DossierSpec<?> config;

	public ObjectStreamResult(Stream<EntryDossier> stream, Long count,
			DossierSpec<?> config) {
		super(stream, count);
		this.config = config;
	}

	public DossierSpec<?> getConfig() {
		return config;
	}
}
