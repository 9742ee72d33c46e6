/*
 * Registers the no-op listener as the ContextEventListener bean whenever the base check passes,
 * that is, when the cmem extension condition does not match.
 */
package de.cybenix.semspect.server.view.rest.security;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

@Configuration
@Conditional(AlwaysMatchCondition.class)
public class NoOpContextConfig {

    @Bean
    public ContextEventListener contextListener() {
        return ContextEventListener.NO_OP;
    }
}
