/*
 * Condition that matches whenever the shared base check passes, because its own part returns true
 * unconditionally.
 */
package de.cybenix.semspect.server.view.rest.security;

import javax.annotation.Nonnull;

import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class AlwaysMatchCondition extends ConditionBase {

    @Override
    protected boolean matchesCondition(ConditionContext context, @Nonnull AnnotatedTypeMetadata metadata) {
        return true;
    }
}
