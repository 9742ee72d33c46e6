/*
 * Lists three ways a request may treat the backend data version, each of which can be turned into
 * a transaction property.
 */
package de.cybenix.semspect.server.core.request;

import de.cybenix.utils.transaction.NamedProperty;
import de.cybenix.utils.transaction.TransactionProperty;

public enum BackendDataVersionAction {
    INITIALIZE_BACKEND_DATA_VERSION,
    INCREMENT_BACKEND_DATA_VERSION,
    DO_NOT_UPDATE_BACKEND_DATA_VERSION;

    public static final String SIMPLE_CLASS_NAME = BackendDataVersionAction.class.getSimpleName();

    public TransactionProperty toKey() {
        return NamedProperty.of(SIMPLE_CLASS_NAME, this);
    }
}
