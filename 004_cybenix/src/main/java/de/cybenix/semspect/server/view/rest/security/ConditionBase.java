/*
 * Template for the security conditions: matches combines the shared default-security check with
 * the subclass's own test.
 */
package de.cybenix.semspect.server.view.rest.security;

import javax.annotation.Nonnull;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public abstract class ConditionBase implements Condition {

    // Never matches while the cmem integration provides its own security setup
    @Override
    public boolean matches(@Nonnull ConditionContext context, @Nonnull AnnotatedTypeMetadata metadata) {
        // The && short-circuits, so matchesCondition, and any logging it does, runs only when
        // default security is enabled.
        return SecurityHelper.isDefaultSecurityEnabled(context, metadata)
               &&
               matchesCondition(context, metadata);
    }

    protected abstract boolean matchesCondition(ConditionContext context, AnnotatedTypeMetadata metadata);
}
