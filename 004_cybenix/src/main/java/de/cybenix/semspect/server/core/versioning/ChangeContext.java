package de.cybenix.semspect.server.core.versioning;

import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;

/**
 * Supplies the current data version, the base revision and the change detection setting.
 */
public interface ChangeContext {

    InfoDTO.StoreDTO.DetectDataChanges getDetectDataChanges();

    DataVersionId getCurrentData();

    /**
     * RevisionTrackerImpl adds this to the stored shared revision to get the current revision.
     */
    long getBaseRevision();
}
