/*
 * Hands out the HTTP clients built in WebConfiguration and reads the current user from Spring
 * Security's thread-bound context. The RestClient is shared. The WebClient choice and the user
 * name both depend on the Authentication stored for the calling thread, so they need a thread that
 * carries the request's security context. The bean exists only when the CmemExtension condition
 * matches.
 */
package de.cybenix.semspect.server.extensions.cmem;

import de.cybenix.semspect.server.core.error.ConfigurationException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Conditional;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationToken;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClient;
import org.springframework.web.reactive.function.client.WebClient;

@Component
@Conditional(CmemExtension.class)
public class ClientProvider {

    @Autowired
    private RestClient restClient;

    /**
     * Matched by qualifier to the bean of the same name in WebConfiguration.
     */
    @Autowired
    @Qualifier("UserRequestsJWT")
    private WebClient userJwtWebClient;

    @Autowired
    @Qualifier("UserRequestsOAuth2Login")
    private WebClient oauth2LoginWebClient;

    public RestClient getRestClient() {
        return restClient;
    }

    /**
     * Returns the WebClient for the current user, depending on the available authorization:
     * the JWT client if the user is authenticated by a JWT bearer token, otherwise the OAuth2 login client.
     */
    public WebClient getClientForCurrentUser() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication instanceof JwtAuthenticationToken) {
            return userJwtWebClient;
        }
        return oauth2LoginWebClient;
    }

    public String getCurrentUserName() {
        // Throws ConfigurationException instead of returning null when the authentication has no
        // name.
        final String name = SecurityContextHolder.getContext().getAuthentication().getName();
        if (name == null) {
            throw new ConfigurationException("Can't get name from authentication.");
        }
        return name;
    }
}
