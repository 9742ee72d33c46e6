/*
 * An ArrayList of CategoryTreeDTO values passed around as one transfer object.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import java.util.ArrayList;

public class CategoryForestDTO extends ArrayList<CategoryTreeDTO> implements DataTransferObject {



}
