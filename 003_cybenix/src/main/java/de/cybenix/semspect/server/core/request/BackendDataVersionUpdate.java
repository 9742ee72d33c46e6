/*
 * Lists the three ways a request can treat the backend data version. describe turns a constant
 * into a transaction attribute named by the enum's simple name.
 */
package de.cybenix.semspect.server.core.request;

import de.cybenix.utils.transaction.SimpleAttribute;
import de.cybenix.utils.common.transaction.TransactionAttribute;

/**
 * Update actions on the backend data version.
 */
public enum BackendDataVersionUpdate {

    INITIALIZE_BACKEND_DATA_VERSION,

    INCREMENT_BACKEND_DATA_VERSION,

    DO_NOT_UPDATE_BACKEND_DATA_VERSION;

    public static final String CLASS_NAME = BackendDataVersionUpdate.class.getSimpleName();

    public TransactionAttribute describe() {
        return SimpleAttribute.of(CLASS_NAME, this);
    }
}
