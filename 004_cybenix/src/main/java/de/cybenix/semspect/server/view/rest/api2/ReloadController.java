package de.cybenix.semspect.server.view.rest.api2;

import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.request.RequestExecutor2;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.view.rest.api.InitializationApiDelegate;
import de.cybenix.semspect.server.view.rest.security.ContextEventListener;
import de.cybenix.semspect.server.view.rest.context.ContextFactory;
import de.cybenix.semspect.server.view.rest.model.ReloadAnswerDTO;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * Delegate for reloading the model and the configuration.
 */
@Component
public class ReloadController implements InitializationApiDelegate {

    @Autowired
    RequestExecutor2 requestExecutor;

    @Autowired
    BaseConverter jsonConverter;

    @Autowired
    ContextEventListener auditService;

    @Override
    public ResponseEntity<ReloadAnswerDTO> reload(Boolean force, String frontendDataVersion, String database, String sessionId) {
        auditService.notifyEvent(RouteName.RELOAD, database);
        // A reload sends no language, so the context gets an empty first argument and the default
        // category config. The data version still comes from frontendDataVersion.
        var params = ContextFactory.create("", Collections.emptyList(), sessionId, ApiUtils.parseNonDefaultIdentifier(frontendDataVersion), ResponseHelpers.toCategoryConfig(null), database);

        return requestExecutor.newRequest(params, ResponseHelpers.objectResponse(jsonConverter, ResponseHelpers.reloadAnswerReference))
                .reload(ApiUtils.isTrue(force)).toResponseEntity();
    }

    @Override
    public ResponseEntity<Void> reloadConfig(String database) {
        auditService.notifyEvent(RouteName.RELOAD_CONFIG, database);
        // This endpoint receives no frontend data version or session id, so the context uses
        // ModelFactory.IGNORE and a null session id.
        var params = ContextFactory.create("", Collections.emptyList(), null, ModelFactory.IGNORE, ResponseHelpers.toCategoryConfig(null), database);

        // The result carries no body, matching the ResponseEntity<Void> return type.
        return requestExecutor.newRequest(params, ResponseHelpers.noBodyResponse())
                .reloadConfig().toResponseEntity();
    }
}
