/*
 * Holds one immutable authorization question: an access level, an optional database id and the
 * user it is asked for. The package-private forAction factory is the only way to create one, and
 * it normalizes the database id per level before the private constructor stores it. equals and
 * hashCode cover all three fields, so instances can key a cache of answers.
 */
package de.cybenix.semspect.server.extensions.cmem.authorization;

import java.util.Objects;
import java.util.StringJoiner;

import javax.annotation.Nullable;

import org.springframework.util.Assert;

public class AuthorizationRequest {

    // only create instances over the static factory methods
    private AuthorizationRequest(
            final AccessLevel action,
            final @Nullable String databaseId,
            final String userId) {
        // Spring's Assert throws IllegalArgumentException on a null action, so every instance has
        // a level for the switches in forAction and AuthorizationService.buildUri.
        Assert.notNull(action, "action can't be null");
        Assert.notNull(action, "userId can't be null");
        this.action = action;
        this.databaseId = databaseId;
        this.userId = userId;
    }

    /**
     * Dispatches on the level so the stored database id matches it: (CAN_MANAGE, "db1", u) becomes
     * (CAN_MANAGE, null, u), CAN_READ with a null id fails in forCanRead, and NONE keeps whatever
     * id it was given.
     */
    static AuthorizationRequest forAction(
            final AccessLevel action, final @Nullable String databaseId, final String userId) {
        return switch (action) {
            case CAN_MANAGE -> forCanManage(userId);
            case CAN_READ -> forCanRead(databaseId, userId);
            case NONE -> new AuthorizationRequest(action, databaseId, userId);
        };
    }

    private static AuthorizationRequest forCanManage(final String userId) {
        return new AuthorizationRequest(AccessLevel.CAN_MANAGE, null, userId);
    }

    private static AuthorizationRequest forCanRead(final String databaseId, final String userId) {
        Assert.notNull(databaseId, "databaseId can't be null");
        return new AuthorizationRequest(AccessLevel.CAN_READ, databaseId, userId);
    }

    public AccessLevel getAction() {
        return action;
    }

    @Nullable
    public String getDatabaseId() {
        return databaseId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public boolean equals(final Object o) {
        // Comparing runtime classes rather than using instanceof means a subclass instance never
        // equals a plain one; a null argument returns false.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final AuthorizationRequest that = (AuthorizationRequest) o;
        return this.action == that.action
                && Objects.equals(this.databaseId, that.databaseId)
                && Objects.equals(this.userId, that.userId);
    }

    @Override
    public int hashCode() {
        int result = Objects.hashCode(this.action);
        result = 31 * result + Objects.hashCode(this.databaseId);
        result = 31 * result + Objects.hashCode(this.userId);
        return result;
    }

    @Override
    public String toString() {
        // Produces, for example, AuthorizationRequest[action=CAN_READ, databaseId='db1',
        // userId='u1']; a null database id prints as 'null' inside the quotes.
        return new StringJoiner(
                        ", ", AuthorizationRequest.class.getSimpleName() + "[", "]")
                .add("action=" + action)
                .add("databaseId='" + databaseId + "'")
                .add("userId='" + userId + "'")
                .toString();
    }

    private final AccessLevel action;
    /** Always null for {@link AccessLevel#CAN_MANAGE}, required for {@link AccessLevel#CAN_READ} */
    @Nullable private final String databaseId;

    private final String userId;

}
