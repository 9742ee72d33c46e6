package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.GetCategories200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategory200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryExpansionOptions200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryHistograms200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryObjectCount200Response;
import de.cybenix.semspect.server.view.rest.model.GetInfoRequest;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * The spring delegate interface of the CategoryApi. Its methods answer the category routes.
 */
public interface CategoryApiDelegate {

    /**
     * POST /category. Without an implementing bean the answer is 501.
     */
    default ResponseEntity<GetCategories200Response> getCategories(String lang, String frontendDataVersion, String database, String sessionId, GetInfoRequest getInfoRequest) {
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /category/{categoryID}. Without an implementing bean the answer is 501.
     */
    default ResponseEntity<GetCategory200Response> getCategory(String categoryID, Integer maxObjects, String lang, String frontendDataVersion, String database, String sessionId, GetInfoRequest getInfoRequest) {
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /category/{categoryID}/expansionoptions. Without an implementing bean the answer is 501.
     */
    default ResponseEntity<GetCategoryExpansionOptions200Response> getCategoryExpansionOptions(String categoryID, String lang, String database, String sessionId, GetInfoRequest getInfoRequest) {
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /category/{categoryID}/histograms. Without an implementing bean the answer is 501.
     */
    default ResponseEntity<GetCategoryHistograms200Response> getCategoryHistograms(String categoryID, String lang, String database, String sessionId, GetInfoRequest getInfoRequest) {
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * POST /category/{categoryID}/objectCount. Without an implementing bean the answer is 501.
     */
    default ResponseEntity<GetCategoryObjectCount200Response> getCategoryObjectCount(String categoryID, String lang, String database, String sessionId, GetInfoRequest getInfoRequest) {
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }
}
