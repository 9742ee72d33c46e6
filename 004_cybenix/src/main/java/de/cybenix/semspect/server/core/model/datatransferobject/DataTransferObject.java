/*
 * Common marker for transfer objects, Serializable and Serialized, with one shared EMPTY instance.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.utils.obfuscation.Serialized;

import java.io.Serializable;

public interface DataTransferObject extends Serialized, Serializable {

    DataTransferObject$Empty EMPTY = new DataTransferObject$Empty();

}
