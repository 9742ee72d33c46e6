/*
 * Supplier of dossier streams; each produce() call requests a new dossier stream.
 */
package de.cybenix.semspect.server.core.action;

public interface DossierStreamSource extends CountedStreamSupplier {
    DossierStream getDossierStream();

    @Override
    default Object produce() {
        return getDossierStream();
    }
}
