package de.cybenix.semspect.server.core.action;

/**
 * Supplier of a counted stream of DossierColumns, i.e. a stream of DossierColumns
 * together with the number of results.
 *
 * @see ResultSupplierImpl
 */
public interface ResultSupplier extends CountedStreamSupplier {

    ObjectCountedStream getResult();

    /**
     * Lets this act as a generic Producer by delegating to getResult.
     */
    @Override
    default Object produce() {
        return getResult();
    }
}
