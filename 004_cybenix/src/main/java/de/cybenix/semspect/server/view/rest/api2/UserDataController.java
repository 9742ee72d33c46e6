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
    public ResponseEntity<DeleteUserData200Response> deleteUserData(Boolean force, String frontendDataVersion, String database, String sessionId) {
        auditService.notifyEvent(RouteName.DELETE_USER_DATA, database);

        // No language is passed, so the context gets "" and an empty list. The data version still
        // comes from frontendDataVersion.
        var params = ContextFactory.create(
                "", List.of(), sessionId,
                ApiUtils.parseNonDefaultIdentifier(frontendDataVersion),
                ResponseHelpers.toCategoryConfig(null), database);

        // The executor call takes no arguments. The only request-specific inputs are the context
        // and the database.
        return requestExecutor.newRequest(params, ResponseHelpers.objectResponse(jsonConverter, ResponseHelpers.deleteUserDataReference))
                .deleteUserData().toResponseEntity();
    }
}
