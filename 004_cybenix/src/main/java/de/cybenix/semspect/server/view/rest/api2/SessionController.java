/*
 * Opens, refreshes and closes sessions through RequestExecutor2. Each method records an audit
 * event, builds a context with an empty language and an empty list, and makes one executor call
 * with no arguments. closeSession returns an untyped body. openSession and refreshSession both map
 * their result to SessionDTO through sessionReference.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryConfigDTO;
import de.cybenix.semspect.server.core.request.RequestExecutor2;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.view.rest.api.SessionApi2;
import de.cybenix.semspect.server.view.rest.security.ContextEventListener;
import de.cybenix.semspect.server.view.rest.context.ContextFactory;
import de.cybenix.semspect.server.view.rest.model.SessionDTO;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * Session endpoints. Unlike the other delegates, every context here carries a null database,
 * ModelFactory.IGNORE and an empty CategoryConfigDTO.
 */
@Component
public class SessionController implements SessionApi2 {

    @Autowired
    RequestExecutor2 requestExecutor;

    @Autowired
    BaseConverter jsonConverter;

    @Autowired
    ContextEventListener auditService;

    @Override
    public ResponseEntity<Object> closeSession(String sessionId, String database) {
        auditService.notifyEvent(RouteName.CLOSE_SESSION, database);

        // The database parameter is used only for the audit event. The context itself gets null.
        var params = ContextFactory.create("", Collections.emptyList(), sessionId, ModelFactory.IGNORE, new CategoryConfigDTO(), null);

        // The anonymous TypeReference<Object> subclass keeps Object as the target type, so the
        // close result is returned in whatever form the converter produces for Object.
        return requestExecutor.newRequest(params, ResponseHelpers.objectResponse(jsonConverter, new TypeReference<Object>() {}))
                .closeSession().toResponseEntity();
    }

    /**
     * Starts a session for the given database. As in closeSession, the database reaches only the
     * audit event and not the context.
     */
    @Override
    public ResponseEntity<SessionDTO> openSession(String database) {
        auditService.notifyEvent(RouteName.OPEN_SESSION, database);

        // No session id is accepted here, so the context gets null.
        var params = ContextFactory.create("", Collections.emptyList(), null, ModelFactory.IGNORE, new CategoryConfigDTO(), null);

        return requestExecutor.newRequest(params, ResponseHelpers.objectResponse(jsonConverter, ResponseHelpers.sessionReference))
                .openSession().toResponseEntity();
    }

    /**
     * Refreshes the session named by sessionId and returns a SessionDTO through the same mapper as
     * openSession.
     */
    @Override
    public ResponseEntity<SessionDTO> refreshSession(String sessionId, String database) {
        auditService.notifyEvent(RouteName.OPEN_SESSION, database);
        // refreshSession records the same OPEN_SESSION event as openSession.
        var params = ContextFactory.create("", Collections.emptyList(), sessionId, ModelFactory.IGNORE, new CategoryConfigDTO(), null);

        // Only the session id sets this context apart from the one openSession builds; every other
        // context argument is the same.
        return requestExecutor.newRequest(params, ResponseHelpers.objectResponse(jsonConverter, ResponseHelpers.sessionReference))
                .refreshSession().toResponseEntity();
    }

}
