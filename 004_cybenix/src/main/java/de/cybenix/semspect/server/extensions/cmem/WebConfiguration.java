/*
 * Configures security when the CmemExtension condition matches: two filter chains, three outbound
 * HTTP clients, a caching authorizer and JWT decoders. Requests under /api and /actuator are
 * checked as an OAuth2 resource server using bearer JWTs. Every other path uses OAuth2 login with
 * OIDC back-channel logout. Outgoing calls either forward the caller's JWT, use the logged-in
 * user's authorized client, or go through the RestClient as a service client named by request
 * attributes. Each JwtDecoder bean here maps incoming claims through UsernameClaimConverter, so
 * sub holds the user name.
 */
package de.cybenix.semspect.server.extensions.cmem;

import com.google.common.cache.CacheBuilder;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.error.ConfigurationException;
import de.cybenix.semspect.server.extensions.cmem.authorization.AuthorizationService;
import de.cybenix.semspect.server.extensions.cmem.authorization.CachingAuthorizer;
import de.cybenix.semspect.server.view.rest.ServerConfiguration;
import de.cybenix.semspect.server.view.rest.security.SecurityHelper;
import de.cybenix.utils.obfuscation.ObfuscationMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.security.oauth2.server.resource.autoconfigure.ConditionalOnIssuerLocationJwtDecoder;
import org.springframework.boot.security.oauth2.server.resource.autoconfigure.OAuth2ResourceServerProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.client.AuthorizedClientServiceOAuth2AuthorizedClientManager;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientService;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.oauth2.client.web.OAuth2AuthorizedClientRepository;
import org.springframework.security.oauth2.client.web.client.OAuth2ClientHttpRequestInterceptor;
import org.springframework.security.oauth2.client.web.client.RequestAttributePrincipalResolver;
import org.springframework.security.oauth2.client.web.reactive.function.client.ServletOAuth2AuthorizedClientExchangeFilterFunction;
import org.springframework.security.oauth2.core.DelegatingOAuth2TokenValidator;
import org.springframework.security.oauth2.core.OAuth2TokenValidator;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.jwt.JwtDecoder;
import org.springframework.security.oauth2.jwt.JwtDecoders;
import org.springframework.security.oauth2.jwt.JwtIssuerValidator;
import org.springframework.security.oauth2.jwt.JwtTimestampValidator;
import org.springframework.security.oauth2.jwt.NimbusJwtDecoder;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationToken;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.web.client.RestClient;
import org.springframework.web.reactive.function.client.ClientRequest;
import org.springframework.web.reactive.function.client.WebClient;

/**
 * Configuration that supports OAuth2 Authorization Code Flow with OIDC.
 */
@Configuration
@EnableWebSecurity
@Conditional(CmemExtension.class)
@ObfuscationMarker
public class WebConfiguration {

    /**
     * Client registration id that CmemDataSourceProvider uses to fetch datasources with a service
     * token; it must match a registration in the OAuth2 client configuration.
     */
    public static final String SEMSPECT_SERVICE_CLIENT = "semspect-service";

    @Autowired
    private ServerConfiguration serverConfiguration;

    @Autowired
    private OAuth2ResourceServerProperties resourceServerProperties;

    /**
     * Order 1 makes this chain try first, and its securityMatcher limits it to /api and /actuator,
     * so every other request falls through to frontendSecurity.
     */
    @Bean
    @Order(1)
    public SecurityFilterChain apiSecurity(HttpSecurity http) {
        http.securityMatcher("/api/**", "/actuator/**")
                .authorizeHttpRequests(authorize -> authorize.anyRequest().authenticated())
                .oauth2ResourceServer(oauth2 -> oauth2.jwt(Customizer.withDefaults()));
        // The shared settings in SecurityHelper are added to both chains, so changing them affects
        // API and frontend alike.
        http = SecurityHelper.applyCommonConfig(http, serverConfiguration);
        return http.build();
    }

    /**
     * Has no securityMatcher, so it catches every request the API chain did not take; the listed
     * login, error and icon paths stay public and the rest require an OAuth2 login.
     */
    @Bean
    @Order(2)
    public SecurityFilterChain frontendSecurity(HttpSecurity http, CachingAuthorizer cachingAuthorizer) {
        http.authorizeHttpRequests(authorize -> authorize
                 .requestMatchers("/login**", "/error", "/sentry.html", "/", "/**/icon-error.png").permitAll()
                 .anyRequest().authenticated()).oauth2Login(Customizer.withDefaults())
            .oidcLogout(logout -> logout.backChannel(Customizer.withDefaults()));
        http = SecurityHelper.applyCommonConfig(http, serverConfiguration);
        return http.build();
    }

    @Bean
    @Qualifier("UserRequestsJWT")
    WebClient
            webClientUserRequestsJWT(ClientRegistrationRepository clientRegistrationRepository, OAuth2AuthorizedClientRepository authorizedClientRepository) {
        // Copies the caller's JWT into an Authorization Bearer header, so downstream services see
        // the same user token; when the authentication is not a JwtAuthenticationToken, the
        // request goes out unchanged.
        return WebClient.builder().filter((request, next) -> {
             Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
             if (authentication instanceof JwtAuthenticationToken) {
                 JwtAuthenticationToken jwtToken = (JwtAuthenticationToken) authentication;
                 Jwt jwt = jwtToken.getToken();
                 String token = jwt.getTokenValue();
                 return next
                     .exchange(ClientRequest.from(request).header("Authorization", "Bearer " + token).build());
             }
             return next.exchange(request);
         })
         .build();
    }

    @Bean
    @Qualifier("UserRequestsOAuth2Login")
    WebClient
            userRequestsOAuth2Login(ClientRegistrationRepository clientRegistrationRepository, OAuth2AuthorizedClientRepository authorizedClientRepository) {
        // Uses the logged-in user's OAuth2 authorized client from the repository;
        // setDefaultOAuth2AuthorizedClient(true) applies it to requests without naming a
        // registration per call.
        ServletOAuth2AuthorizedClientExchangeFilterFunction oauth = new ServletOAuth2AuthorizedClientExchangeFilterFunction(clientRegistrationRepository,
                                                                                                                            authorizedClientRepository);
        oauth.setDefaultOAuth2AuthorizedClient(true);

        return WebClient.builder().apply(oauth.oauth2Configuration()).build();
    }

    @Bean
    public RestClient restClient(OAuth2AuthorizedClientService authorizedClientService, ClientRegistrationRepository clientRegistrationRepository,
                                 OAuth2AuthorizedClientRepository authorizedClientRepository) {
        // The manager takes tokens from the authorized client service rather than the HTTP
        // session, so it can work outside a user request; the interceptor adds the token to each
        // call.
        AuthorizedClientServiceOAuth2AuthorizedClientManager authorizedClientManager = new AuthorizedClientServiceOAuth2AuthorizedClientManager(clientRegistrationRepository,
                                                                                                                                                authorizedClientService);
        OAuth2ClientHttpRequestInterceptor oauth2Interceptor = new OAuth2ClientHttpRequestInterceptor(authorizedClientManager);
        // The principal is taken from a request attribute, which is how CmemDataSourceProvider
        // supplies its fixed service principal name.
        oauth2Interceptor.setPrincipalResolver(new RequestAttributePrincipalResolver());
        return RestClient.builder().requestInterceptor(oauth2Interceptor).build();
    }

    /**
     * Entries expire cacheDuration seconds after being written (60 by default), so an
     * authorization result can be reused for up to that long; statistics are recorded only when
     * debugging is on.
     */
    @Bean
    public static CachingAuthorizer createUserAuthorization(@Value("${semspect.extension.cmem.authorization.cacheDuration:60}") long cacheDuration,
                                                            AuthorizationService authorizationService) {
        CacheBuilder<Object, Object> cacheBuilder = CacheBuilder.newBuilder().expireAfterWrite(cacheDuration, TimeUnit.SECONDS);
        if (CoreSettings.debugEnabled) {
            cacheBuilder.recordStats();
        }
        return new CachingAuthorizer(cacheBuilder.build(), authorizationService, null);
    }

    /**
     * Created only when a JWK set URI is configured; keys come from that URI, and the issuer check
     * is added only when an issuer URI is also set.
     */
    @Bean
    @ConditionalOnProperty(name = "spring.security.oauth2.resourceserver.jwt.jwk-set-uri")
    public JwtDecoder jwtDecoderByJwkKeySetUri() {
        final NimbusJwtDecoder jwtDecoder = NimbusJwtDecoder.withJwkSetUri(resourceServerProperties.getJwt().getJwkSetUri()).build();

        final List<OAuth2TokenValidator<Jwt>> validators = new ArrayList<>();

        final String issuerUri = resourceServerProperties.getJwt().getIssuerUri();
        final String usernameClaim = "preferred_username";
        final String clientIdClaim = "clientId";

        // Setting a validator replaces the decoder's default one, so timestamp and issuer checks
        // have to be listed here explicitly.
        validators.add(new JwtTimestampValidator());
        if (issuerUri != null) {
            validators.add(new JwtIssuerValidator(issuerUri));
        }

        jwtDecoder.setJwtValidator(new DelegatingOAuth2TokenValidator<>(validators));

        // Replaces the default claim conversion: sub becomes the first of preferred_username or
        // clientId that is present, and tokens with neither are rejected as invalid.
        jwtDecoder.setClaimSetConverter(new UsernameClaimConverter(usernameClaim, clientIdClaim));

        return jwtDecoder;
    }

    /**
     * Builds the decoder from the issuer's OIDC discovery metadata and always validates timestamps
     * and issuer; without an issuer URI, bean creation fails with ConfigurationException.
     */
    @Bean
    @ConditionalOnIssuerLocationJwtDecoder
    public JwtDecoder jwtDecoderByIssuerUri() {
        if (resourceServerProperties.getJwt().getIssuerUri() == null) {
            throw new ConfigurationException("spring.security.oauth2.resourceserver.jwt.issuer-uri can't be null");
        }
        // The cast expects JwtDecoders to return a NimbusJwtDecoder, which is needed to set the
        // validator and the claim converter.
        final NimbusJwtDecoder jwtDecoder = (NimbusJwtDecoder) JwtDecoders.fromOidcIssuerLocation(resourceServerProperties.getJwt().getIssuerUri());

        final List<OAuth2TokenValidator<Jwt>> validators = new ArrayList<>();

        final String usernameClaim = "preferred_username";
        final String clientIdClaim = "clientId";

        validators.add(new JwtTimestampValidator());
        validators.add(new JwtIssuerValidator(resourceServerProperties.getJwt().getIssuerUri()));

        jwtDecoder.setJwtValidator(new DelegatingOAuth2TokenValidator<>(validators));

        jwtDecoder.setClaimSetConverter(new UsernameClaimConverter(usernameClaim, clientIdClaim));

        return jwtDecoder;
    }

}
