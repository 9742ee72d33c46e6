/*
 * Enables OAuth2 when a client id is set for the keycloak client registration and the cmem
 * extension condition does not match.
 */
package de.cybenix.semspect.server.view.rest.security;

import de.cybenix.semspect.server.view.rest.condition.ExtensionCondition;

import javax.annotation.Nonnull;

import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.tinylog.Logger;

public class OAuth2Condition extends ConditionBase {

    @Override
    public boolean matchesCondition(ConditionContext context, @Nonnull AnnotatedTypeMetadata metadata) {
        boolean oAuth2Condition = context.getEnvironment().getProperty("spring.security.oauth2.client.registration.keycloak.client-id") != null;
        // Excluding cmem here as well keeps the result false under cmem even when matchesCondition
        // is called directly, without the base check.
        boolean cmemCondition = new ExtensionCondition("cmem").matches(context, metadata);
        if(oAuth2Condition && !cmemCondition) {
            Logger.info("Enabling OAuth2");
            return true;
        }
        return false;
    }
}
