/*
 * Answers authorization requests by asking a remote endpoint under a configured base URI whether
 * the current user holds an access level. buildRequest stamps a request with the user name from
 * ClientProvider. isAuthorized then either returns true at once for NONE or issues a blocking GET,
 * maps non-200 statuses to exceptions and reads the body as a boolean. OAuth2 client authorization
 * failures are rethrown as ReauthenticationException. The bean exists only when the CmemExtension
 * condition matches.
 */
package de.cybenix.semspect.server.extensions.cmem.authorization;

import de.cybenix.semspect.server.core.error.ErrorCode;
import de.cybenix.semspect.server.core.error.HttpStatusException;
import de.cybenix.semspect.server.core.error.NotFoundException;
import de.cybenix.semspect.server.core.error.ReauthenticationException;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.extensions.cmem.ClientProvider;
import de.cybenix.semspect.server.extensions.cmem.CmemExtension;

import java.util.Objects;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Conditional;
import org.springframework.http.HttpStatusCode;
import org.springframework.security.oauth2.client.ClientAuthorizationException;
import org.springframework.stereotype.Component;
import org.tinylog.Logger;

import reactor.core.publisher.Mono;

/** Performs authorization request to CmemEndpoint. */
@Component
@Conditional(CmemExtension.class)
public class AuthorizationService {
    // baseUri is inserted in the beginning
    private static final String CAN_MANAGE_PATH = "/dataplatform/api/ext/semspect/snapshot/can-manage";
    /**
     * The {id} placeholder is replaced verbatim in buildUri, so the database id "db1" yields
     * /dataplatform/api/ext/semspect/snapshot/db1/can-read appended to baseUri.
     */
    private static final String CAN_READ_PATH = "/dataplatform/api/ext/semspect/snapshot/{id}/can-read";
    private final ClientProvider clientProvider;

    /**
     * Read from semspect.extension.cmem.baseUri, which has no default. It is concatenated with
     * both paths without a separator, so a trailing slash on it yields a double slash.
     */
    private final String baseUri;

    public AuthorizationService(
            @Autowired final ClientProvider clientProvider,
            @Value("${semspect.extension.cmem.baseUri}") @Autowired final String baseUri) {
        this.clientProvider = clientProvider;
        this.baseUri = baseUri;
    }

    /**
     * The user id is read from ClientProvider when the request is built, not when it is later
     * checked.
     */
    AuthorizationRequest buildRequest(final AccessLevel action, final @Nullable String databaseId) {
        return AuthorizationRequest.forAction(action, databaseId, clientProvider.getCurrentUserName());
    }

    /** Performs a synchronous authorization request */
    boolean isAuthorized(final AuthorizationRequest request) {
        try {
            return fetchAuthorization(request);
        } catch (ClientAuthorizationException ex) {
            // relay as a request to authenticate again
            throw new ReauthenticationException(ex);
        }
    }

    /**
     * Returns true for NONE without a network call. Otherwise a 200 body is parsed, while 404
     * becomes NotFoundException and 403 or any other status becomes a FORBIDDEN
     * HttpStatusException, which surfaces from block().
     */
    private boolean fetchAuthorization(final AuthorizationRequest request) {
        Logger.debug("authorization {}", request);
        if (request.getAction() == AccessLevel.NONE) {
            // Fast lane for No Access Check
            return true;
        }
        final String uri = buildUri(request);
        Logger.debug("calling uri {} for authorization {}", uri, request);
        // block() holds the calling thread until the response or an error arrives, which is what
        // lets this method return a plain boolean.
        final String outcome = this.clientProvider.getClientForCurrentUser().get()
                .uri(uri)
                .retrieve()
                .onStatus(
                        notExpectedStatus(uri),
                        response -> {
                            final int value = response.statusCode().value();
                            if (value == 404) {
                                Logger.debug(
                                        "Received {} from authorization uri. Relaying to callee. Uri: {}",
                                        value, uri);
                                return Mono.error(
                                        new NotFoundException("Authorization service returned NOT_FOUND"));
                            }
                            if (value == 403) {
                                Logger.debug(
                                        "Received {} from authorization uri. Relaying to callee. Uri: {}",
                                        value, uri);
                                return Mono.error(
                                        new HttpStatusException(
                                                ErrorCode.FORBIDDEN, "Authorization service returned FORBIDDEN"));
                            } else {
                                // Every status other than 200, 403 and 404, such as 401 or 500, is
                                // reported as FORBIDDEN with the numeric status in the message.
                                Logger.debug(
                                        "Received {} from authorization uri. Treat as FORBIDDEN(403). Uri: {}",
                                        value, uri);
                                return Mono.error(
                                        new HttpStatusException(
                                                ErrorCode.FORBIDDEN, "Authorization service returned " + value));
                            }
                        })
                .bodyToMono(String.class)
                .block();
        Logger.debug("authorization call succeeded. authorization {} . Outcome: {}", request, outcome);
        // parseBoolean accepts only "true", ignoring case; "false", an empty body or a null
        // outcome all give false, so any other body denies access.
        return Boolean.parseBoolean(outcome);
    }

    /**
     * Only CAN_MANAGE and CAN_READ map to a path. NONE reaches the default branch and throws
     * ServerError, which fetchAuthorization avoids by returning early for NONE.
     */
    String buildUri(final AuthorizationRequest request) {
        return switch (request.getAction()) {
            case CAN_MANAGE -> baseUri + CAN_MANAGE_PATH;
            case CAN_READ -> {
                // Checked here because replace would otherwise throw NullPointerException on a
                // null id.
                if (Objects.isNull(request.getDatabaseId())) {
                    throw new ServerError("DatabaseId can't be null");
                }
                yield baseUri
                        + CAN_READ_PATH.replace("{id}", request.getDatabaseId());
            }
            default -> throw new ServerError(request.getAction());
        };
    }

    /**
     * The predicate flags every status except exactly 200 as an error, so even a 201 or 204 goes
     * to the status handler and ends as FORBIDDEN.
     */
    private static Predicate<HttpStatusCode> notExpectedStatus(final String uri) {
        final int expectedStatus = 200;
        return code -> {
            if (code.value() == expectedStatus) {
                // false means not an error
                return false;
            }
            Logger.debug(
                    "Expected status code {} differs from actual status code {}. Uri {}",
                    expectedStatus,
                    code.value(),
                    uri);
            return true;
        };
    }
}
