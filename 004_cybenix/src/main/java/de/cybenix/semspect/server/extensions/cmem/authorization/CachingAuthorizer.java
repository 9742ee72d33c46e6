/*
 * Enforces route-level permissions when notified of a route access, throwing instead of returning
 * a verdict. Each notification maps the route to an AccessLevel, has AuthorizationService build a
 * request for the current user, and consults a Guava cache keyed by that request, calling the
 * remote check only on a miss. Denials are cached just like grants. Failures of the check are
 * turned into NotFoundException, ReauthenticationException or a FORBIDDEN HttpStatusException.
 */
package de.cybenix.semspect.server.extensions.cmem.authorization;

import com.google.common.cache.Cache;
import com.google.common.util.concurrent.UncheckedExecutionException;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.error.ErrorCode;
import de.cybenix.semspect.server.core.error.HttpStatusException;
import de.cybenix.semspect.server.core.error.NotFoundException;
import de.cybenix.semspect.server.core.error.ReauthenticationException;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.view.rest.security.ContextEventListener;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;
import org.tinylog.Logger;

public class CachingAuthorizer implements ContextEventListener {
    public CachingAuthorizer(
            final Cache<@NotNull AuthorizationRequest, @NotNull Boolean> cache,
            final AuthorizationService authorizationService,
            final @Nullable Map<RouteName, AccessLevel> map) {
        this.cache = cache;
        this.authorizationService = authorizationService;
        // A supplied map replaces the defaults wholesale; routes missing from it fall back to the
        // levels chosen in notifyEvent, not to DEFAULT_ACCESS_LEVELS.
        this.accessLevels = map == null ? DEFAULT_ACCESS_LEVELS : map;
    }

    private static final Map<RouteName, AccessLevel> DEFAULT_ACCESS_LEVELS =
            Map.of(
                    RouteName.GET_DATABASES, AccessLevel.CAN_MANAGE,
                    RouteName.GET_FRONTEND_CONFIG, AccessLevel.NONE,
                    RouteName.GET_LICENSE, AccessLevel.NONE,
                    RouteName.RELOAD_CONFIG, AccessLevel.CAN_MANAGE,
                    RouteName.GET_DATABASE, AccessLevel.CAN_READ,
                    RouteName.CREATE_DATABASE, AccessLevel.CAN_MANAGE,
                    RouteName.DELETE_DATABASE, AccessLevel.CAN_MANAGE,
                    RouteName.PUT_DATABASES_CONTENT, AccessLevel.CAN_MANAGE);
    private final Cache<@NotNull AuthorizationRequest, @NotNull Boolean> cache;
    private final AuthorizationService authorizationService;
    private final Map<RouteName, AccessLevel> accessLevels;

    @Override
    public void notifyEvent(final RouteName routeName) {
        Logger.debug("Authorizing {}", routeName);
        // Routes without a mapping require CAN_MANAGE here. A route mapped to CAN_READ, such as
        // GET_DATABASE, gets a null id, and Spring's Assert in forCanRead throws
        // IllegalArgumentException.
        final AccessLevel accessLevel =
                this.accessLevels.getOrDefault(routeName, AccessLevel.CAN_MANAGE);
        this.authorize(this.authorizationService.buildRequest(accessLevel, null));
    }

    @Override
    public void notifyEvent(final RouteName routeName, final String databaseId) {
        Logger.debug("Authorizing {} for databaseID {}", routeName, databaseId);
        if (databaseId == null) {
            // A databaseId should be present but not found
            throw new ServerError();
        }
        // Unmapped routes default to CAN_READ on this database. A route mapped to CAN_MANAGE drops
        // the id, so DELETE_DATABASE on "db1" builds (CAN_MANAGE, null, user) and shares one cache
        // entry with GET_DATABASES for that user.
        final AccessLevel accessLevel =
                this.accessLevels.getOrDefault(routeName, AccessLevel.CAN_READ);
        this.authorize(this.authorizationService.buildRequest(accessLevel, databaseId));
    }

    private void authorize(final AuthorizationRequest request) {
        try {
            final Boolean allowed =
                    this.cache.get(request, () -> this.authorizationService.isAuthorized(request));
            if (CoreSettings.debugEnabled) {
                // These stats only count hits and misses if the cache was built with recordStats.
                Logger.debug("Cache Stats {}", this.cache.stats());
            }
            if (allowed) {
                return;
            }
            throw new HttpStatusException(ErrorCode.FORBIDDEN, "User is unauthorized");
        } catch (final ExecutionException ex) {
            throw new HttpStatusException(ErrorCode.FORBIDDEN, ex.getCause());
        } catch (final UncheckedExecutionException ex) {
            // NotFoundException and ReauthenticationException are unwrapped so callers see them
            // unchanged. Any other runtime failure, including the FORBIDDEN HttpStatusException
            // from the service, is rewrapped as FORBIDDEN.
            if (ex.getCause() instanceof NotFoundException) {
                throw (NotFoundException) ex.getCause();
            }

            if (ex.getCause() instanceof ReauthenticationException) {
                throw (ReauthenticationException) ex.getCause();
            }
            throw new HttpStatusException(ErrorCode.FORBIDDEN, ex);
        }
    }
}
