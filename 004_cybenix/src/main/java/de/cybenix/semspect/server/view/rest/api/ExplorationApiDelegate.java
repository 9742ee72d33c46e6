package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.Direction;
import de.cybenix.semspect.server.view.rest.model.GetCategory200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryExpansionOptions200Response;
import de.cybenix.semspect.server.view.rest.model.GetInfoRequest;
import de.cybenix.semspect.server.view.rest.model.GetObjectDossier200Response;
import de.cybenix.semspect.server.view.rest.model.GetObjectDossierRequest;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * The spring delegate interface of the ExplorationApi2. Its methods answer the object routes.
 */
public interface ExplorationApiDelegate {

    /**
     * POST /object/{objectID}/expand/{relationID}/{direction}/{categoryID}. Without an implementing bean the answer is 501.
     */
    default ResponseEntity<GetCategory200Response> expandObject(Integer maxObjects, String objectID, String relationID, Direction direction, String categoryID, String lang, String frontendDataVersion, String database, String sessionId, GetInfoRequest getInfoRequest) {
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /object/{objectID}. Without an implementing bean the answer is 501.
     */
    default ResponseEntity<GetObjectDossier200Response> getObjectDossier(String objectID, String lang, String frontendDataVersion, String database, String sessionId, GetObjectDossierRequest getObjectDossierRequest) {
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /object/{objectID}/expansionoptions. Without an implementing bean the answer is 501.
     */
    default ResponseEntity<GetCategoryExpansionOptions200Response> getObjectExpansionOptions(String objectID, String lang, String frontendDataVersion, String database, String sessionId, GetInfoRequest getInfoRequest) {
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }
}
