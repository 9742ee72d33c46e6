/*
 * Empty marker data object; Jackson ignores any property declared with this type.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import com.fasterxml.jackson.annotation.JsonIgnoreType;

@JsonIgnoreType
public class DataTransferObject$Empty implements DataTransferObject {

}
