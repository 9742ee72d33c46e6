/*
 * The two facet kinds; a new Facet takes SIMPLE.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet;

import de.cybenix.utils.obfuscation.SerializedConfiguration;

public enum Type implements SerializedConfiguration {
    SIMPLE, SUBTREE
}
