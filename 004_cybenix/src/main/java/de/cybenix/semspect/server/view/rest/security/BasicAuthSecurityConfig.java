/*
 * Security configuration active under BasicAuthCondition. It requires every request to
 * authenticate with HTTP Basic, then adds the shared header and CSRF settings and builds the
 * chain.
 */
package de.cybenix.semspect.server.view.rest.security;

import de.cybenix.semspect.server.view.rest.ServerConfiguration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.web.SecurityFilterChain;

@Configuration
@EnableWebSecurity
@Conditional(BasicAuthCondition.class)
public class BasicAuthSecurityConfig {

    @Autowired
    private ServerConfiguration serverConfiguration;

    @Bean
    public SecurityFilterChain basicAuthFilterChain(HttpSecurity http) throws Exception {
        http
            .authorizeHttpRequests((authorize) -> authorize.anyRequest().authenticated())
            .httpBasic(Customizer.withDefaults());
        return SecurityHelper.applyCommonConfig(http, serverConfiguration).build();
    }
}
