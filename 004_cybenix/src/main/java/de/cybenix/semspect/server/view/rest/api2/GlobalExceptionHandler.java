/*
 * Turns exceptions thrown by the REST controllers into HTTP responses. A SemspectException is run
 * through two mappers: the status always comes from DefaultResultMapper, and the body comes from
 * ErrorResponseMapper when that yields one and from the default mapper otherwise. Validation
 * failures are logged, wrapped in an InvalidArgumentException and sent down the same path with no
 * session. Only a ReauthenticationException that arrives with a session also ends that session and
 * clears its cookie.
 */
package de.cybenix.semspect.server.view.rest.api2;

import de.cybenix.semspect.server.core.error.InvalidArgumentException;
import de.cybenix.semspect.server.core.error.ReauthenticationException;
import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.request.DefaultResultMapper;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.view.rest.error.ErrorResponseMapper;

import jakarta.servlet.http.HttpSession;

import java.util.stream.Collectors;

import org.jspecify.annotations.NonNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.ResponseCookie;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;
import org.tinylog.Logger;

@RestControllerAdvice
public class GlobalExceptionHandler extends ResponseEntityExceptionHandler {

    private final ErrorResponseMapper apiErrorMapper = new ErrorResponseMapper();
    private final DefaultResultMapper errorResolver = new DefaultResultMapper();

    @Autowired
    BaseConverter jsonConverter;

    @ExceptionHandler(SemspectException.class)
    public ResponseEntity<Object> handleApiException(SemspectException e, HttpSession session) {

        var apiError = apiErrorMapper.toErrorResponse(e);
        var errorResult = errorResolver.map(e);

        // apiError is an Optional, and orElseGet builds the fallback body only when it is empty.
        var errorBody = apiError.orElseGet(errorResult::getBody);
        var response = ResponseEntity.status(errorResult.getStatusCode());
        // Headers must be added before body() is called, because body() completes the builder into
        // a ResponseEntity.
        applyReauthentication(e, session, response);

        return response.body(ResponseHelpers.deepCopy(errorBody, jsonConverter));
    }

    /** Turns bean validation failures into an invalid-argument error response. */
    @Override
    protected ResponseEntity<Object> handleMethodArgumentNotValid(
            MethodArgumentNotValidException ex,
            @NonNull HttpHeaders headers, @NonNull HttpStatusCode status, @NonNull WebRequest request) {

        // Each field error becomes "field: message", and the parts are joined with ", ". For
        // example, errors on label and limit give "label: must not be blank, limit: must be at
        // least 1".
        var message = ex.getBindingResult().getFieldErrors().stream()
                .map(fe -> fe.getField() + ": " + fe.getDefaultMessage())
                .collect(Collectors.joining(", "));
        Logger.warn("API 400 client error - validation failed: {}", message);

        // Because the session is null here, a validation failure never triggers the
        // reauthentication step.
        return handleApiException(new InvalidArgumentException(message), null);
    }

    private void applyReauthentication(SemspectException e, HttpSession session, ResponseEntity.BodyBuilder response) {
        if (e instanceof ReauthenticationException && session != null) {
            Logger.debug("Reauthentication required.");
            session.invalidate();

            // An empty JSESSIONID value with max age 0 and path "/" tells the browser to drop its
            // session cookie at once.
            var cookie = ResponseCookie.from("JSESSIONID", "")
                    .path("/")
                    .maxAge(0)
                    .httpOnly(true)
                    .secure(true)
                    .build();

            response.header("Set-Cookie", cookie.toString());
        }
    }
}
