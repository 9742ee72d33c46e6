package de.cybenix.semspect.server.view.rest.api;

import java.util.Map;
import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * A delegate to be called by the {@link FrontendConfigController}}.
 * Implement this interface with a {@link org.springframework.stereotype.Service} annotated class.
 */
public interface FrontendConfigApiDelegate {

    /**
     * Empty by default. The operation here writes no sample body either way.
     */
    default Optional<NativeWebRequest> getNativeWebRequest() {
        return Optional.empty();
    }

    /**
     * GET /frontend-config : Retrieves frontend configuration values from application.yaml.
     *
     * @return OK (status code 200)
     * @see FrontendConfigApi#getFrontendConfig
     */
    default ResponseEntity<Map<String, Object>> getFrontendConfig(
    ) {
        // Answers 501 with no body until an implementation overrides this method.
        return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
    }

}
