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
    public ResponseEntity<ReloadAnswerDTO> reload(Boolean full, String pathData, String sessionId, String locale) {
        auditService.notifyEvent(RouteName.RELOAD, sessionId);
        // A reload is not tied to a database or entity, so the context gets an empty first
        // argument and the default category config. The model still comes from pathData.
        var params = ContextFactory.create("", Collections.emptyList(), locale, ApiUtils.parseNonDefaultIdentifier(pathData), ResponseHelpers.toCategoryConfig(null), sessionId);

        return requestExecutor.newRequest(params, ResponseHelpers.objectResponse(jsonConverter, ResponseHelpers.reloadAnswerReference))
                .reload(ApiUtils.isTrue(full)).toResponseEntity();
    }

    @Override
    public ResponseEntity<Void> reloadConfig(String sessionId) {
        auditService.notifyEvent(RouteName.RELOAD_CONFIG, sessionId);
        // This endpoint receives no path data or locale, so the context uses ModelFactory.IGNORE
        // and a null locale.
        var params = ContextFactory.create("", Collections.emptyList(), null, ModelFactory.IGNORE, ResponseHelpers.toCategoryConfig(null), sessionId);

        // The result carries no body, matching the ResponseEntity<Void> return type.
        return requestExecutor.newRequest(params, ResponseHelpers.noBodyResponse())
                .reloadConfig().toResponseEntity();
    }
}
