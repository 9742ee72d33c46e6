/*
 * Writes a string body straight to the servlet response behind a Spring request, with UTF-8 and
 * the given content type.
 */
package de.cybenix.semspect.server.view.rest.api;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.web.context.request.NativeWebRequest;

public class ResponseWriter {
  public static void writeResponse(NativeWebRequest request, String contentType, String body) {
    try {
      HttpServletResponse httpServletResponse = request.getNativeResponse(HttpServletResponse.class);
      // Non-servlet requests yield null and nothing is written.
      if (httpServletResponse != null) {
        httpServletResponse.setCharacterEncoding("UTF-8");
        httpServletResponse.addHeader("Content-Type", contentType);
        httpServletResponse.getWriter().print(body);
      }
    } catch (IOException e) {
      // Writer failures are rethrown unchecked, so callers need no throws clause.
      throw new RuntimeException(e);
    }
  }
}
