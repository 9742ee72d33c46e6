/*
 * Reads RDF from a URL. The constructor first tries connection recipes in order until one answers,
 * then works out the format and whether the body is compressed. Format detection tries the
 * Content-Type of a HEAD request first, then sniffs the GET body and uses the file name or the GET
 * Content-Type, and falls back to Turtle. The chosen recipe is kept and used again for every
 * stream, which is decompressed according to the detected source type. Size-based triple
 * estimation is not offered.
 */
package de.cybenix.input.source;

import de.cybenix.a.k.log.LogContext;
import de.cybenix.exception.HierarchyFailureException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.eclipse.rdf4j.common.lang.FileFormat;
import org.eclipse.rdf4j.rio.RDFFormat;
import org.eclipse.rdf4j.rio.Rio;

/**
 * URL sources
 */
public class UrlSource extends RDFInput {

  /**
   * Holds the default MIME type of each supported format, such as text/turtle for Turtle; HEAD
   * detection accepts only these exact types.
   */
  private static final Set<String> SUPPORTED_MIME_TYPES =
    Collections.unmodifiableSet(RDFInputs.SUPPORTED_FORMATS
    .stream()
    .map(FileFormat::getDefaultMIMEType)
    .collect(Collectors.toSet()));

  private final URL url;
  /**
   * The first recipe that succeeded. Its third constructor argument is the HEAD request factory,
   * or null for GET-only recipes.
   */
  private final ConnectionSource candidate;
  /**
   * HEAD detection sets this to UNCOMPRESSED_FILE, or GET detection sets it before it can fail
   * with an IOException, so it is set once the constructor returns.
   */
  private SourceType sourceType;

  public UrlSource(URL url) {
    // The id is the host followed by the path, so query, port and user info are not part of it.
    super(url.getHost() + url.getPath());

    this.url = url;
    // This must run before detectFormat, because detection opens connections through candidate. It
    // throws HierarchyFailureException when no recipe works.
    this.candidate = findConnection();
    detectFormat();
  }

  private ConnectionSource findConnection() {
    try {
      // Non-HTTP URLs get a single plain recipe with no HEAD probe and skip the HTTP candidates.
      if (!(url.openConnection() instanceof HttpURLConnection)) {
        LogContext.current().debug("Url is not a HttpUrlConnection. Url: {}", withoutUserInfo(url));
        return new ConnectionSource("no http connection", () -> {
          try {
            return url.openConnection();
          } catch (IOException ex) {
            throw new RuntimeException(ex);
          }
        }, null);
      }
    } catch (IOException ignored) {
      // Do nothing
    }

    List<ConnectionSource> candidates = List.of(
      new ConnectionSource("head request, mimeType=not given", requestFactory(url, null, "GET"), requestFactory(url, null, "HEAD")),
      new ConnectionSource("head request, mimeType=turtle", requestFactory(url, "text/turtle", "GET"), requestFactory(url, "text/turtle", "HEAD")),
      new ConnectionSource("head request, mimeType=wildcard", requestFactory(url, "*/*", "GET"), requestFactory(url, "*/*", "HEAD")),
      new ConnectionSource("no head request, mimeType=not given", requestFactory(url, null, "GET"), null),
      new ConnectionSource("no head request, mimeType=turtle", requestFactory(url, "text/turtle", "GET"), null),
      new ConnectionSource("no head request, mimeType=wildcard", requestFactory(url, "*/*", "GET"), null));

    List<String> errors = new ArrayList<>();
    for (ConnectionSource source : candidates) {
      try {
        final String detailedCandidateName = source.getName();
        if (source.hasFallback()) {
          LogContext.current().debug("Trying to read url {} with parameters {}", withoutUserInfo(url), detailedCandidateName);
          // With a HEAD probe, success is judged only by a 200 status, and no body is read.
          final HttpURLConnection connection = (HttpURLConnection) source.openFallbackConnection();
          final int responseCode = connection.getResponseCode();
          if (responseCode != 200) {
            throw new IOException(
              "Was not able to connect httpUrl " + withoutUserInfo(url) +
              " with parameters " + detailedCandidateName +
              ". Reason: Expected response code 200 but got " + responseCode);
          } else {
            return source;
          }
        } else {
          // Without a probe, a non-200 HTTP status fails, and the body must also yield at least
          // one byte, so an empty body counts as a failure.
          final URLConnection connection = source.openConnection();
          LogContext.current().debug("Trying to read url {} with parameters {}", withoutUserInfo(url), detailedCandidateName);
          if (connection instanceof HttpURLConnection) {
            final HttpURLConnection httpConnection = (HttpURLConnection) connection;
            final int responseCode = httpConnection.getResponseCode();
            if (responseCode != 200) {
              throw new IOException(
              "Was not able to connect httpUrl " + withoutUserInfo(url) +
              " with parameters " + detailedCandidateName +
              ". Reason: Expected response code 200 but got " + responseCode);
            }
          }
          try (final InputStream inputStream = connection.getInputStream()) {
            if (inputStream.read() >= 0) {
              return source;
            } else {
              throw new IOException(
                "Was not able to read url " + withoutUserInfo(url) +
                  " with parameters " + detailedCandidateName +
                  ". Reason: Was not able to read inputstream");
            }
          }
        }
      } catch (Throwable e) {
        // Catching Throwable means any error moves on to the next recipe; a null message appears
        // as "null" in the joined text.
        errors.add(e.getMessage());
      }
    }

    // The message holds one line for each failed recipe, in the order they were tried.
    throw new HierarchyFailureException(String.join("\n", errors));
  }

  private void detectFormat() {
    final boolean shouldTryDetectionFromGetRequest = !detectFormatFromHeadRequest();
    if (shouldTryDetectionFromGetRequest) {
      detectFormatFromGetRequest();
    }
  }

  private boolean detectFormatFromHeadRequest() {
    // GET-only recipes cannot be probed with HEAD, so detection falls through to GET.
    if (!candidate.hasFallback()) {
      return false;
    }

    HttpURLConnection connection;
    try {
      LogContext.current().debug("Determine rdf format for {} from HEAD request", withoutUserInfo(url));
      connection = (HttpURLConnection) candidate.openFallbackConnection();
      connection.setRequestMethod("HEAD");
      final String rawMimetype = connection.getContentType();
      LogContext.current().debug("Received mime type {} for url {} from HEAD request", rawMimetype, withoutUserInfo(url));
      if (rawMimetype == null) {
        LogContext.current().debug("Mime type not known for url {} from HEAD request.", withoutUserInfo(url));
        return false;
      }
      // Parameters are cut off, so "text/turtle; charset=utf-8" becomes "text/turtle".
      final String mimetype = rawMimetype.split(";")[0];
      if (!SUPPORTED_MIME_TYPES.contains(mimetype)) {
        LogContext.current().debug("Mime type {} not a default mime type for url {} ", rawMimetype, withoutUserInfo(url));
        return false;
      }

      LogContext.current().debug("Found mime type {} for url {} from HEAD request", rawMimetype, withoutUserInfo(url));
      final Optional<RDFFormat> rdfFormat = RDFFormat.matchMIMEType(mimetype, RDFInputs.SUPPORTED_FORMATS);
      if (rdfFormat.isEmpty()) {
        LogContext.current().debug("Mime type {} not processable for url {} from HEAD request", rawMimetype, withoutUserInfo(url));
        return false;
      } else {
        format = rdfFormat.get();
        // The HEAD path does not sniff the body, so openStream passes the body through unchanged.
        sourceType = SourceType.UNCOMPRESSED_FILE;
        return true;
      }
    } catch (Throwable e) {
      LogContext.current().debug("Not able to determine format from HEAD request for url {}. Reason: {}", withoutUserInfo(url), e);
      return false;
    }
  }

  private void detectFormatFromGetRequest() {
    URLConnection connection;
    try {
      LogContext.current().debug("Determine rdf format for {} from GET request", withoutUserInfo(url));
      // detectSourceType may call the supplier twice, once for the compression check and once for
      // the archive check, so this can send up to two GET requests.
      sourceType = RDFInputs.detectSourceType(() -> {
        try {
          return candidate.openConnection().getInputStream();
        } catch (IOException ex) {
          throw new RuntimeException(ex);
        }
      });
      // This escapes the constructor, because only IOException is caught below.
      if (sourceType.equals(SourceType.ARCHIVE)) {
        throw new IllegalArgumentException("Archives not supported in case of URL data sources.");
      }

      String fileName;

      if (sourceType == SourceType.COMPRESSED_FILE) {
        // For example, a file part of /d/data.nt.gz becomes /d/data.nt, which maps to N-Triples.
        fileName = RDFInputs.stripExtension(url.getFile());
      } else {
        fileName = url.getFile();
      }

      final Optional<RDFFormat> rdfFormat = Rio.getParserFormatForFileName(fileName);
      if (rdfFormat.isPresent()) {
        format = rdfFormat.get();
      } else {
        connection = candidate.openConnection();
        try {
          // Non-HTTP URLs, such as file URLs, are read with their plain connection.
          if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).setRequestMethod("GET");
          }
          connection.connect();
          // When no supported format matches the Content-Type, Turtle is used.
          format = RDFFormat.matchMIMEType(connection.getContentType(), RDFInputs.SUPPORTED_FORMATS)
            .orElse(RDFFormat.TURTLE);
        } finally {
          if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
          } else {
            // Closing the input stream here releases the plain connection.
            connection.getInputStream().close();
          }
        }
      }
    } catch (IOException e) {
      // An I/O failure after the source type is known leaves Turtle as the format.
      format = RDFFormat.TURTLE;
    }
  }

  @Override
  public long getEstimatedSize() {
    // Negative sentinel: isEstimable returns false, so RDFInput.estimateTriples returns 0 without
    // reading this.
    return -1;
  }

  @Override
  public double getSizeRatio() {
    return -1.0;
  }

  @Override
  public Supplier<InputStream> openStream() {
    return () -> {
      try {
        // Each stream comes from a new connection: compressed bodies are decompressed and
        // uncompressed ones are returned as they are.
        return RDFInputs.wrapStream(sourceType, candidate.openConnection().getInputStream());
      } catch (IOException ex) {
        throw new RuntimeException(ex);
      }
    };
  }

  @Override
  public boolean isEstimable() {
    return false;
  }

  @Override
  public boolean isPlainFile() {
    return false;
  }

  @Override
  public <T> T accept(RDFInputVisitor<T> visitor) {
    return visitor.visit(this);
  }

  public URL getUrl() {
    return url;
  }

  // Drops user credentials from the URL before it is written to the log
  private static String withoutUserInfo(URL url) {
    final String userInfo = url.getUserInfo();
    if (userInfo == null) {
      return url.toString();
    }
    // For example, with user info "u:p" every "u:p@" is removed from the text.
    return url.toString().replace(userInfo + "@", "");
  }

  private static Supplier<HttpURLConnection> requestFactory(
      URL url, @Nullable String acceptType, @Nullable String method) {
    // Each call opens a new, not yet connected HttpURLConnection; the request is sent by the first
    // call that needs a response, such as getResponseCode.
    return () -> {
      try {
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (method != null) {
          connection.setRequestMethod(method);
        }

        if (url.getUserInfo() != null) {
          // The raw user info is Base64-encoded with the platform default charset, so "u:p" gives
          // "Basic dTpw".
          String basicAuth = "Basic " + new String(Base64.getEncoder().encode(url.getUserInfo().getBytes()));
          connection.setRequestProperty("Authorization", basicAuth);
        }

        if (acceptType != null) {
          connection.setRequestProperty("Accept", acceptType);
        }

        return connection;
      } catch (IOException ex) {
        throw new RuntimeException(ex);
      }

    };
  }
}
