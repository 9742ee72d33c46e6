/*
 * Decides which of three signed license tokens is in effect and answers feature and limit checks
 * from it: a user token, an optional server token and a default token. getLicense prefers the
 * server token whenever one is set; otherwise it tries the user token and falls back to the
 * default one with a message saying why. Feature checks start from the user key, and the server
 * key, or else the default key, replaces it when the user token or the requested attribute cannot
 * be used. Static helpers turn licensing-library exceptions into this service's own license
 * exceptions.
 */
package de.cybenix.semspect.server.core.license;

import de.cybenix.semspect.server.core.common.FeatureNotAllowedException;
import de.cybenix.semspect.server.core.common.IncompatibleLicenseException;
import de.cybenix.semspect.server.core.common.InvalidLicenseException;
import de.cybenix.semspect.server.core.common.LicenseExpiredException;
import de.cybenix.semspect.server.core.common.LimitExceededException;
import de.cybenix.semspect.server.core.mapping.AllowanceMapper;
import de.cybenix.semspect.server.core.model.AllowanceDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.LicenseDTO;
import de.cybenix.semspect.server.core.service.configuration.LicenseProperties;
import de.cybenix.semspect.server.core.service.message.MessageService;
import de.cybenix.semspect.server.licensing.attribute.LicenseAttributes;
import de.cybenix.semspect.server.licensing.exception.ExpiredLicenseException;
import de.cybenix.semspect.server.licensing.exception.InvalidSignatureException;
import de.cybenix.semspect.server.licensing.exception.ParseLicenseException;
import de.cybenix.semspect.server.licensing.exception.UnknownLicenseAttributeException;
import de.cybenix.semspect.server.licensing.token.LicenseTokens;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

public class LicenseServiceImpl implements LicenseService {

        /**
         * Shared by all instances and the static helpers to turn parsed license attributes into
         * allowance DTOs.
         */
        private static final AllowanceMapper MAPPER = new AllowanceMapper();

        private final MessageService messages;


        private final String userLicenseToken;
        private final String defaultLicenseToken;
        /**
         * Regex matched against the trimmed jti of a user license; jti values ending in -developer
         * pass without it, and a null pattern lets only those pass.
         */
        private final String userLicensePattern;
        /**
         * Null when no server license is configured; every server-first or server-fallback branch
         * tests this for null.
         */
        private final String serverLicenseToken;


        LicenseServiceImpl(String userToken, @Nullable String server, String defaultLicense,
                           String regex, MessageService searchService) {
                userLicenseToken = userToken;
                messages = searchService;
                serverLicenseToken = server;
                defaultLicenseToken = defaultLicense;
                userLicensePattern = regex;
        }


        /**
         * Reads the default token, the optional server token (absent becomes null) and the
         * developer mail pattern, which serves as the user-license jti regex.
         */
        public static LicenseServiceImpl create(String userLicenseToken,
                                                MessageService searchService,
                                                LicenseProperties licenseProperties) {
                String defaultLicenseToken = licenseProperties
                        .getDefaultLicenseToken();
                String serverLicenseToken = licenseProperties
                        .getServerLicenseToken().orElse(null);
                String developerMailPattern = licenseProperties
                        .getDeveloperMailPattern();
                return new LicenseServiceImpl(userLicenseToken, serverLicenseToken,
                        defaultLicenseToken,
                        developerMailPattern,
                        searchService);
        }

        /**
         * Reads the token's claims, passing production through to LicenseTokens. Expiry becomes
         * LicenseExpiredException, while I/O failures and bad signatures both become
         * InvalidLicenseException, so callers only catch this service's exceptions.
         */
        public static Map<String, String> getLicenseData(String token, boolean production) {
                try {
                        return LicenseTokens.readClaims(token, production);
                } catch (ExpiredLicenseException expiredLicenseException) {
                        throw new LicenseExpiredException(expiredLicenseException);
                } catch (IOException | InvalidSignatureException invalidSignatureException) {
                        throw new InvalidLicenseException(invalidSignatureException);
                }
        }

        public static String getLicenseKey(String token, boolean production) {
                try {
                        return LicenseTokens.readLicenseKey(token, production).orElseThrow(InvalidLicenseException::new);
                } catch (ExpiredLicenseException expiredLicenseException) {
                        throw new LicenseExpiredException(expiredLicenseException);
                } catch (IOException | InvalidSignatureException invalidSignatureException) {
                        throw new InvalidLicenseException(invalidSignatureException);
                }
        }


        /**
         * A malformed key counts as invalid, while a key naming an attribute LicenseAttributes
         * does not know counts as incompatible.
         */
        public static Map<String, AllowanceDTO> parseAllowances(String licenseKey) {
                try {
                        return MAPPER.toAllowances(LicenseAttributes.parseAttributes(licenseKey));
                } catch (ParseLicenseException parseLicenseException) {
                        throw new InvalidLicenseException(parseLicenseException);
                } catch (UnknownLicenseAttributeException unknownLicenseAttributeException) {
                        throw new IncompatibleLicenseException(unknownLicenseAttributeException);
                }
        }

        public static AllowanceDTO parseAllowance(String attribute, String licenseKey) {
                try {
                        // A key without the requested attribute is incompatible, the same as one
                        // with an unknown attribute, which lets getAllowance fall back to another
                        // license in both cases.
                        return MAPPER.toAllowance(LicenseAttributes
                                .parseAttribute(attribute, licenseKey).orElseThrow(IncompatibleLicenseException::new));
                } catch (ParseLicenseException parseLicenseException) {
                        throw new InvalidLicenseException(parseLicenseException);
                } catch (UnknownLicenseAttributeException unknownLicenseAttributeException) {
                        throw new IncompatibleLicenseException(unknownLicenseAttributeException);
                }
        }

        public static Optional<Integer> getShareLimit(String token) {
                // Reads shareLicense straight from the given token, bypassing the user, server and
                // default fallback; an empty result means that attribute sets no limit.
                return parseAllowance("shareLicense", getLicenseKey(token, true)).getLimit();
        }

        /**
         * Checks the jti claim's suffix against the expected kind: a default key must end in
         * -default and a server key in -server. With both flags false the key is a user key,
         * rejected if it ends in -default or -server, and otherwise accepted only if it ends in
         * -developer or its trimmed jti matches userLicensePattern. With pattern A[0-9]+, for
         * example, A17 and x-developer pass, while A17-default and B2 throw
         * IncompatibleLicenseException.
         */
        private void validateLicenseType(Map<String, String> licenseData, boolean expectedShortKey, boolean expectedServerKey) {
                String shortKey = licenseData.get("jti");
                if (expectedShortKey && !shortKey.endsWith("-default") ||
                        expectedServerKey && !shortKey.endsWith("-server") ||
                        !expectedShortKey && !expectedServerKey && (shortKey.endsWith("-default")
                                || shortKey.endsWith("-server")
                                || (userLicensePattern == null || !shortKey.trim().matches(userLicensePattern))
                                && !shortKey.endsWith("-developer"))
                ) {
                        throw new IncompatibleLicenseException();
                }
        }

        public Optional<Map<String, String>> getServerLicenseData() {
                if (serverLicenseToken != null) {
                        return Optional.of(getLicenseData(serverLicenseToken, false));
                }
                return Optional.empty();
        }

        public Map<String, String> getDefaultLicenseData() {
                return getLicenseData(defaultLicenseToken, false);
        }

        /**
         * A configured server license wins outright without the user token being looked at, and
         * failures in it propagate. The user token is used only if non-null and non-empty; an
         * expired, incompatible or invalid outcome picks the matching message and drops to the
         * default license, and an absent user token keeps the not-available message.
         */
        @Override
        public LicenseDTO getLicense() {
                if (serverLicenseToken != null) {
                        return selectServerLicense();
                }
                String message = messages.getMessage("license.user.notAvailable");
                if (userLicenseToken != null && !userLicenseToken.equals("")) {
                        try {
                                verifyAllowances(userLicenseToken);
                                Map<String, String> licenseInfo = getLicenseData(userLicenseToken, true);
                                validateLicenseType(licenseInfo, false, false);
                                LicenseDTO licenseDTO = new LicenseDTO();
                                licenseDTO.setLicenseInfo(licenseInfo);
                                licenseDTO.setMessage(null);
                                licenseDTO.setSessionRequired(false);
                                return licenseDTO;
                        } catch (LicenseExpiredException e) {
                                message = messages.getMessage("license.user.expired");
                        } catch (IncompatibleLicenseException e) {
                                message = messages.getMessage("license.user.incompatible");
                        } catch (InvalidLicenseException e) {
                                message = messages.getMessage("license.user.invalid");
                        }
                }
                return selectDefaultLicense(message);
        }


        /**
         * Failures are not turned into a message here: each is rewrapped in a new exception of the
         * same type and thrown, so getLicense fails outright when the default token is unusable.
         * The caller's message is joined to the default-selected text with one space.
         */
        private LicenseDTO selectDefaultLicense(String message) {
                try {
                        verifyAllowances(defaultLicenseToken);
                        Map<String, String> licenseInfo = getLicenseData(defaultLicenseToken, true);
                        validateLicenseType(licenseInfo, true, false);
                        LicenseDTO licenseDTO = new LicenseDTO();
                        licenseDTO.setLicenseInfo(licenseInfo);
                        licenseDTO.setMessage(message + " " + messages.getMessage("license.default.selected"));
                        licenseDTO.setSessionRequired(false);
                        return licenseDTO;
                } catch (LicenseExpiredException e) {
                        throw new LicenseExpiredException(e);
                } catch (IncompatibleLicenseException e) {
                        throw new IncompatibleLicenseException(e);
                } catch (InvalidLicenseException e) {
                        throw new InvalidLicenseException(e);
                }
        }

        /**
         * Same order of checks as the user path but expecting a -server jti; only this result
         * requires a session, and failures are rethrown wrapped with no fallback.
         */
        private LicenseDTO selectServerLicense() {
                try {
                        verifyAllowances(serverLicenseToken);
                        Map<String, String> licenseInfo = getLicenseData(serverLicenseToken, true);
                        validateLicenseType(licenseInfo, false, true);
                        LicenseDTO licenseDTO = new LicenseDTO();
                        licenseDTO.setLicenseInfo(licenseInfo);
                        licenseDTO.setMessage(messages.getMessage("license.server.selected"));
                        licenseDTO.setSessionRequired(true);
                        return licenseDTO;
                } catch (LicenseExpiredException e) {
                        throw new LicenseExpiredException(e);
                } catch (IncompatibleLicenseException e) {
                        throw new IncompatibleLicenseException(e);
                } catch (InvalidLicenseException e) {
                        throw new InvalidLicenseException(e);
                }
        }

        /**
         * The user key is used only if its claims read and its jti is a user kind; otherwise the
         * server key is taken when configured, else the default key. Exceptions from those
         * fallbacks are not caught, so an unusable server or default token throws from here.
         */
        private String getUserLicenseKey() {
                try {
                        validateLicenseType(getLicenseData(userLicenseToken, true), false, false);
                        return getLicenseKey(userLicenseToken, true);
                } catch (LicenseExpiredException | IncompatibleLicenseException | InvalidLicenseException e) {
                        if (serverLicenseToken != null) {
                                return getServerLicenseKey();
                        }
                        return getDefaultLicenseKey();
                }
        }

        private String getDefaultLicenseKey() {
                validateLicenseType(getLicenseData(defaultLicenseToken, true), true, false);
                return getLicenseKey(defaultLicenseToken, true);
        }

        private String getServerLicenseKey() {
                validateLicenseType(getLicenseData(serverLicenseToken, true), false, true);
                return getLicenseKey(serverLicenseToken, true);
        }

        // Parses the token's allowances so that an unusable license fails here.
        private void verifyAllowances(String token) {
                parseAllowances(getLicenseKey(token, true));
        }

        @Override
        public void checkAllowed(String attribute) {
                // A required limit of -1 turns off the limit comparison in checkLimit, so only the
                // allowed flag is tested.
                checkLimit(attribute, -1);
        }

        @Override
        public void checkLimit(String attribute, int requiredLimit) {
                AllowanceDTO allowance = getAllowance(attribute);
                if (!allowance.isAllowed()) {
                        throw new FeatureNotAllowedException();
                }
                // An allowance without a limit passes any requirement. With limit 5, a required
                // limit of 5 passes and 6 throws LimitExceededException.
                if (requiredLimit >= 0 && allowance.getLimit().isPresent() && allowance.getLimit().get() < requiredLimit) {
                        throw new LimitExceededException();
                }
        }

        @Override
        public Optional<Integer> getLimit2(String attribute) {
                // Shares getAllowance's fallback chain but, unlike checkLimit, ignores whether the
                // feature is allowed.
                return getAllowance(attribute).getLimit();
        }

        @Override
        public boolean hasServerLicense() {
                return serverLicenseToken != null;
        }

    @Override
    public Map<String, AllowanceDTO> getServerAllowances() {
        if (hasServerLicense()) {
            // An unusable server token throws here rather than yielding the empty map, which is
            // returned only when no server token is set.
            return parseAllowances(getServerLicenseKey());
        }
        return Collections.emptyMap();
    }

    /**
     * Falls back in two stages: getUserLicenseKey already swaps in the server or default key when
     * the user token fails, and if the chosen key lacks the feature or cannot be parsed, the
     * feature is read again from the server key, or else the default key. With no server token, a
     * valid user key without the feature yields the default key's allowance for it.
     */
    private AllowanceDTO getAllowance(String feature) {
                String token = getUserLicenseKey();
                try {
                        return parseAllowance(feature, token);
                } catch (InvalidLicenseException | IncompatibleLicenseException exception) {
                        if (serverLicenseToken != null) {
                                return parseAllowance(feature, getServerLicenseKey());
                        }
                        return parseAllowance(feature,getDefaultLicenseKey());
                }
        }

        @Override
        public Map<String, AllowanceDTO> getAllowances() {
                try {
                        // If the user key validates but its attributes cannot be parsed, the full
                        // allowance map of the server license, or else the default license, is
                        // returned instead.
                        return parseAllowances(getUserLicenseKey());
                } catch (IncompatibleLicenseException | InvalidLicenseException exception) {
                        if (serverLicenseToken != null) {
                                return parseAllowances(getServerLicenseKey());
                        }
                        return parseAllowances(getDefaultLicenseKey());
                }
        }
}
