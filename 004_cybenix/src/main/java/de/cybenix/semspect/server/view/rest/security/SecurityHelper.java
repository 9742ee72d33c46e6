/*
 * Shared pieces for the security configurations. One is the check that turns default security off
 * when the cmem extension condition matches; the other is the header and CSRF settings that each
 * filter chain applies before it is built.
 */
package de.cybenix.semspect.server.view.rest.security;

import de.cybenix.semspect.server.view.rest.ServerConfiguration;
import de.cybenix.semspect.server.view.rest.condition.ExtensionCondition;

import javax.annotation.Nonnull;

import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.tinylog.Logger;

public class SecurityHelper {

    /**
     * Returns the negation of the cmem extension check and logs at debug level when that extension
     * is on.
     */
    public static boolean isDefaultSecurityEnabled(ConditionContext context, @Nonnull AnnotatedTypeMetadata metadata) {
        ExtensionCondition extensionCondition = new ExtensionCondition("cmem");
        boolean cmemEnabled = extensionCondition.matches(context, metadata);
        if(cmemEnabled) {
            Logger.debug("CmemIntegration is enabled. Disabling default security configurations");
        }
        return !cmemEnabled;
    }

    // Sets the frame-ancestors content security policy and disables CSRF protection
    public static HttpSecurity applyCommonConfig(HttpSecurity http, ServerConfiguration serverConfiguration) {
       // Frame ancestors are joined with spaces. For example, ["'self'", "host-a"] yields the
       // directive "frame-ancestors 'self' host-a".
       return http
                .headers(headers -> headers
                        .contentSecurityPolicy(c -> c
                                .policyDirectives("frame-ancestors " + String.join(" ", serverConfiguration.getFrameAncestors()))))
                .csrf(AbstractHttpConfigurer::disable);
    }
}
