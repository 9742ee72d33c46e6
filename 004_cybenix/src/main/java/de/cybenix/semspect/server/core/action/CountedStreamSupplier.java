package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.dossier.DossierValues;

/**
 * Supplier of a CountedStream of T.
 *
 * @see CountedStream
 * @see ResultSupplier
 */
public interface CountedStreamSupplier<T extends DossierValues> extends Producer<CountedStream<T>> {
}
