/*
 * Names three ways a backend data version can be handled and turns a chosen constant into a
 * transaction property.
 */
package de.cybenix.semspect.server.core.request;

import de.cybenix.utils.core.transaction.TransactionProperties;
import de.cybenix.utils.core.transaction.TransactionProperty;

public enum BackendDataVersion {
    INITIALIZE_BACKEND_DATA_VERSION,
    INCREMENT_BACKEND_DATA_VERSION,
    DO_NOT_UPDATE_BACKEND_DATA_VERSION;

    public TransactionProperty asVersionProperty() {
        // The property key is this enum's simple class name.
        return TransactionProperties.of(CLASS_SIMPLE_NAME, this);
    }

    public final static String CLASS_SIMPLE_NAME = BackendDataVersion.class.getSimpleName();

}
