/*
 * Matches only when neither basic auth nor OAuth2 would match, so this configuration takes over
 * when the other two are off.
 */
package de.cybenix.semspect.server.view.rest.security;

import javax.annotation.Nonnull;

import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.tinylog.Logger;

public class NoAuthCondition extends ConditionBase {

    @Override
    public boolean matchesCondition(@Nonnull ConditionContext context, @Nonnull AnnotatedTypeMetadata metadata) {
        // Both other conditions are evaluated through their full matches method. Each one runs the
        // base check again and may log its own enabling message.
        boolean basicAuthCondition = new BasicAuthCondition().matches(context, metadata);
        boolean oAuth2Condition = new OAuth2Condition().matches(context, metadata);
        if(!basicAuthCondition && !oAuth2Condition) {
            Logger.info("No Authentication enabled.");
            return true;
        }
        return false;
    }
}
