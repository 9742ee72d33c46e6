/*
 * A String-keyed HashMap that is also a DataTransferObject. It can be filled by copying another
 * map.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import java.util.HashMap;
import java.util.Map;

public class MapDTO<T extends DataTransferObject> extends HashMap<String, T> implements DataTransferObject {

    public MapDTO() {
    }

    public MapDTO(Map<? extends String, ? extends T> map) {
        super(map);
    }
}
