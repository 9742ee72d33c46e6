/*
 * Enables basic authentication when the spring.security.user.password property is set and the base
 * check passes.
 */
package de.cybenix.semspect.server.view.rest.security;

import javax.annotation.Nonnull;

import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.tinylog.Logger;

public class BasicAuthCondition extends ConditionBase {

    @Override
    protected boolean matchesCondition(ConditionContext context, @Nonnull AnnotatedTypeMetadata metadata) {
        // Only the property's presence is tested; the password value itself is not inspected here.
        boolean result = context.getEnvironment().getProperty("spring.security.user.password") != null;
        if(result) {
            Logger.info("Enabling basic auth");
        }
        return result;
    }
}
