/*
 * Configuration used when neither basic auth nor OAuth2 applies. It lets every request through and
 * registers a single in-memory user.
 */
package de.cybenix.semspect.server.view.rest.security;

import de.cybenix.semspect.server.view.rest.ServerConfiguration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.security.web.SecurityFilterChain;

@Configuration
@EnableWebSecurity
@Conditional(NoAuthCondition.class)
public class DefaultUserSecurityConfig {

    @Autowired
    private ServerConfiguration serverConfiguration;
    /**
     * Registers one user named admin with password admin and role ADMIN. The {noop} prefix tells
     * Spring's delegating password encoder to compare the password as plain text.
     */
    @Bean
    InMemoryUserDetailsManager userDetailsService() {
        UserDetails admin = User.withUsername("admin")
                .password("{noop}admin")
                .roles("ADMIN")
                .build();
        return new InMemoryUserDetailsManager(admin);
    }

    @Bean
    public SecurityFilterChain permitAllFilterChain(HttpSecurity http) throws Exception {
        http
            .csrf(AbstractHttpConfigurer::disable)
            .authorizeHttpRequests(authorize -> authorize
                .requestMatchers("/**")
                .permitAll()
            );
        return SecurityHelper.applyCommonConfig(http, serverConfiguration).build();
    }
}
