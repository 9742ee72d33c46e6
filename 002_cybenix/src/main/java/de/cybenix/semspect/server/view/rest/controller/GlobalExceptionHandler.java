/*
 * Turns a RequestException thrown while a controller handles a request into an HTTP response. The
 * translator yields a status code and a body, and the body is deep-copied through objectConverter
 * before it is returned.
 */
package de.cybenix.semspect.server.view.rest.controller;

import de.cybenix.semspect.server.core.exception.RequestException;
import de.cybenix.semspect.server.core.request.ErrorResponseTranslator;
import de.cybenix.semspect.server.core.serialization.ObjectConverter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

@RestControllerAdvice
public class GlobalExceptionHandler extends ResponseEntityExceptionHandler {

    private final ErrorResponseTranslator errorTranslator = new ErrorResponseTranslator();

    @Autowired
    ObjectConverter objectConverter;

    /**
     * Spring routes RequestException and its subclasses here. Other exceptions are not handled by
     * this method.
     */
    @ExceptionHandler(RequestException.class)
    public ResponseEntity<Object> handleRequestError(RequestException ex) {
        final var queryResult =  errorTranslator.translate(ex);
        return ResponseEntity
                .status(queryResult.getStatusCode())
                .body(ResponseHandlers.deepCopy(queryResult.getBody(), objectConverter));
    }
}
