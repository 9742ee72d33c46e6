package de.cybenix.semspect.server.view.rest.api2;

import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.request.RequestExecutor2;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.view.rest.api.UserDataApiDelegate;
import de.cybenix.semspect.server.view.rest.security.ContextEventListener;
import de.cybenix.semspect.server.view.rest.context.ContextFactory;
import de.cybenix.semspect.server.view.rest.model.DeleteUserData200Response;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;

/**
 * Delegate for deleting the user data tied to the current session's model.
 */
@Controller
public class UserDataController implements UserDataApiDelegate {

    @Autowired
    RequestExecutor2 requestExecutor;

    @Autowired
    BaseConverter jsonConverter;

    @Autowired
    ContextEventListener auditService;

    @Override
    public ResponseEntity<DeleteUserData200Response> deleteUserData(Boolean purgeAndReload, String pathData, String sessionId, String locale) {
        auditService.notifyEvent(RouteName.DELETE_USER_DATA, sessionId);

        // Not tied to a database or entity, so the context gets "" and an empty list. The model
        // still comes from pathData.
        var params = ContextFactory.create(
                "", List.of(), locale,
                ApiUtils.parseNonDefaultIdentifier(pathData),
                ResponseHelpers.toCategoryConfig(null), sessionId);

        // The executor call takes no arguments. The only request-specific inputs are the context
        // and the session id.
        return requestExecutor.newRequest(params, ResponseHelpers.objectResponse(jsonConverter, ResponseHelpers.deleteUserDataReference))
                .deleteUserData().toResponseEntity();
    }
}
