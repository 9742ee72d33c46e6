package de.cybenix.semspect.server.view.rest.api;

import de.cybenix.semspect.server.view.rest.model.ResolveIdentifier200Response;

import java.util.Optional;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * A delegate to be called by the {@link ExplorationController4}.
 * Implement this interface with a {@link org.springframework.stereotype.Service} annotated class.
 */
public interface ExplorationApiDelegate2 {

        /**
         * Empty by default, so resolveIdentifier writes no sample body unless an implementation
         * supplies the request.
         */
        default Optional<NativeWebRequest> getNativeWebRequest() {
                return Optional.empty();
        }

        /**
         * GET /identifiers/rendered : Renders the resolved identifier as raw binary
         * data or redirects to it.
         *
         * Designed for direct injection into HTML tags (e.g., {@code <img src="...">}).
         * Decodes base64 {@code data:} payloads into raw bytes.
         * If the identifier is a standard HTTP URL, it issues a 302 redirect.
         *
         * @param proxyId             This can be either a shortened proxy version of an
         *                            identifier
         *                            (e.g., generated for massive payloads) or the full,
         *                            original string. (required)
         * @param frontendDataVersion last data version seen by frontend. Used to deduct
         *                            if the frontend has to refresh. (optional)
         * @param database            (optional)
         * @param sessionId           Id identifying one session. Used in all non session
         *                            paths (optional)
         * @return Successfully decoded and returned the raw binary data, or served the
         *         fallback SVG for an unreachable external URL. (status code 200)
         *         or Redirects to the external URL if the resolved string is a reachable,
         *         standard HTTP link. (status code 302)
         * @see ExplorationApi4#renderIdentifier
         */
        default ResponseEntity<Resource> renderIdentifier(
                        String proxyId,
                        String frontendDataVersion,
                        String database,
                        String sessionId) {
                // Answers 501 with no body. Unlike resolveIdentifier, it never writes a sample,
                // whatever the Accept header.
                return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
        }

        /**
         * GET /identifiers/raw : Resolves a given identifier to its full, unshortened
         * version.
         *
         * Looks up a shortened identifier in the store and returns the full original
         * string.
         * If the provided ID is already a full version or does not exist in the store,
         * it returns it unchanged.
         *
         * @param proxyId             This can be either a shortened proxy version of an
         *                            identifier or the full, original string. (required)
         * @param frontendDataVersion last data version seen by frontend. (optional)
         * @param database            (optional)
         * @param sessionId           Id identifying one session. (optional)
         * @return Successfully resolved the identifier. (status code 200)
         *         or Bad Request - The id parameter is missing or malformed. (status code
         *         400)
         * @see ExplorationApi4#resolveIdentifier
         */
        default ResponseEntity<ResolveIdentifier200Response> resolveIdentifier(
                        String proxyId,
                        String frontendDataVersion,
                        String database,
                        String sessionId) {
                // Writes at most one sample body, and only when the request is available. The
                // status stays 501 regardless.
                getNativeWebRequest().ifPresent(request -> {
                        // A missing Accept header parses to an empty list, so the loop does not
                        // run and nothing is written.
                        for (MediaType mediaType : MediaType.parseMediaTypes(request.getHeader("Accept"))) {
                                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                                        ResponseWriter.writeResponse(request, "application/json",
                                                        "{ \"resolvedValue\" : \"resolvedValue\" }");
                                        break;
                                }
                                if (mediaType.isCompatibleWith(MediaType.valueOf("application/json"))) {
                                        ResponseWriter.writeResponse(request, "application/json",
                                                        "{ \"error\" : \"error\", \"message\" : \"message\" }");
                                        break;
                                }
                        }
                });
                // Returned whether or not a sample body was written. A sample never changes the
                // status.
                return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
        }

}
