package de.cybenix.semspect.server.view.rest.security;

import de.cybenix.semspect.server.view.rest.ServerConfiguration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.web.SecurityFilterChain;

@Configuration
@EnableWebSecurity
@Conditional(OAuth2Condition.class)
public class OAuth2SecurityConfig {

    @Autowired
    private ServerConfiguration serverConfiguration;

    @Bean
    @Order(1)
    public SecurityFilterChain apiSecurity(HttpSecurity http) throws Exception {
        // The matcher limits this chain to API paths. Without it, this chain would match every
        // request and the order-2 chain would never run.
        http
                .securityMatcher("/api/**")
                .authorizeHttpRequests((authorize) -> authorize
                        .anyRequest().authenticated()
                )
                .oauth2ResourceServer((oauth2) -> oauth2
                        .jwt(Customizer.withDefaults())
                );
        return SecurityHelper.applyCommonConfig(http, serverConfiguration).build();
    }

    @Bean
    @Order(2)
    public SecurityFilterChain frontendSecurityFilterChain(HttpSecurity http) throws Exception {
        // With no matcher, this chain takes every request the API chain did not claim. Login and
        // error pages stay open so the login redirect and error pages are not themselves blocked.
        http
                .authorizeHttpRequests(authz -> authz
                        .requestMatchers("/login**", "/error").permitAll()
                        .anyRequest().authenticated()
                )
                .oauth2Login(Customizer.withDefaults())
                .oidcLogout((oidcLogout) -> oidcLogout.backChannel(Customizer.withDefaults()));
        return SecurityHelper.applyCommonConfig(http, serverConfiguration).build();
    }
}
