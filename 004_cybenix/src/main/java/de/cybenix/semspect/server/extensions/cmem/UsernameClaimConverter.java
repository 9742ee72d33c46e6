package de.cybenix.semspect.server.extensions.cmem;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.springframework.core.convert.converter.Converter;
import org.springframework.security.oauth2.core.OAuth2Error;
import org.springframework.security.oauth2.core.OAuth2ErrorCodes;
import org.springframework.security.oauth2.core.oidc.StandardClaimNames;
import org.springframework.security.oauth2.jwt.JwtValidationException;
import org.springframework.security.oauth2.jwt.MappedJwtClaimSetConverter;

/**
 * A custom {@link Converter} that sets the value of claim {@code sub} to the username of the requesting user,
 * extracted from {@code usernameClaim} or {@code clientIdClaim}. The first claim with a non-null value takes precedence.
 */
public class UsernameClaimConverter implements Converter<Map<String, Object>, Map<String, Object>> {

    /**
     * Runs Spring's default claim conversions first, with no extra per-claim converters, before
     * sub is rewritten.
     */
    private final MappedJwtClaimSetConverter claimConverter = MappedJwtClaimSetConverter.withDefaults(Collections.emptyMap());

    /**
     * The claim whose value will be interpreted as the username of the requesting user.
     */
    private final String usernameClaim;

    /**
     * The fallback claim if {@code usernameClaim} is not present.
     */
    private final String clientIdClaim;

    public UsernameClaimConverter(final String usernameClaim, final String clientIdClaim) {
        // emptyToNull makes both null and "" fail here with a NullPointerException.
        Preconditions.checkNotNull(Strings.emptyToNull(usernameClaim), "usernameClaim must not be null or empty");
        Preconditions.checkNotNull(Strings.emptyToNull(clientIdClaim), "clientIdClaim must not be null or empty");

        this.usernameClaim = usernameClaim;
        this.clientIdClaim = clientIdClaim;
    }

    public Map<String, Object> convertClaims(@NotNull final Map<String, Object> claims) {
        final Map<String, Object> claimsUpdated = claimConverter.convert(claims);
        Object userName = null;

        // usernameClaim wins, and clientIdClaim is used only if the first is absent or null.
        // Example: {preferred_username: "u1", clientId: "c1"} gives sub "u1", and {clientId: "c1"}
        // gives sub "c1".
        Optional<Object> maybeName = Stream.of(usernameClaim, clientIdClaim).map(claimsUpdated::get).filter(Objects::nonNull).findFirst();

        if (maybeName.isPresent()) {
            userName = maybeName.get();
            // Overwrites any sub value the token already carried.
            claimsUpdated.put(StandardClaimNames.SUB, userName);
            return claimsUpdated;
        } else {
            String errorMsg = String.format("No claim found to identify the requesting principal, either '%s' and/or '%s' must be set", usernameClaim, clientIdClaim);
            // An invalid_token JwtValidationException makes the token fail like any other rejected
            // validation.
            throw new JwtValidationException(errorMsg, Lists.newArrayList(new OAuth2Error(OAuth2ErrorCodes.INVALID_TOKEN)));
        }
    }

    @Override
    public Map<String, Object> convert(@NotNull final Map<String, Object> source) {
        return convertClaims(source);
    }
}
