/*
 * Prints a literal payload to the servlet response behind a Spring request, with UTF-8 and the
 * given content type.
 */
package de.cybenix.semspect.server.view.rest.api;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.request.NativeWebRequest;

public class ResponseWriter {

    public static void write(final NativeWebRequest request, final String contentType, final String payload) {
        final HttpServletResponse res = request.getNativeResponse(HttpServletResponse.class);
        try {
            // Set before getWriter, because the servlet writer's charset is fixed when it is
            // obtained.
            res.setCharacterEncoding("UTF-8");
            res.addHeader("Content-Type", contentType);
            res.getWriter().print(payload);
        } catch (final IOException e) {
            // Wraps the IOException in an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
