/*
 * Names three ways a request may treat the backend data version, and turns the chosen constant
 * into a parameter keyed by the enum's simple name.
 */
package de.cybenix.semspect.server.core.request;

import de.cybenix.utils.common.parameter.Parameter;
import de.cybenix.utils.common.parameter.ParameterFactory;

public enum DataVersionUpdate {
    INITIALIZE_BACKEND_DATA_VERSION,
    INCREMENT_BACKEND_DATA_VERSION,
    DO_NOT_UPDATE_BACKEND_DATA_VERSION;

    /**
     * Shared key for all three constants, so at most one choice can be stored under this name.
     */
    public static final String SIMPLE_NAME = DataVersionUpdate.class.getSimpleName();

    public Parameter toParameter() {
        return ParameterFactory.create(SIMPLE_NAME, this);
    }

}
