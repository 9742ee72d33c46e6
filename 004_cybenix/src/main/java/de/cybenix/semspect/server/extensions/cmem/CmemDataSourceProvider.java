/*
 * Turns a datasource string into RDF inputs. Strings that are not URLs, and file URLs, go to the
 * default provider; any other URL becomes a single Turtle StreamRdfSource whose supplier fetches
 * it over HTTP. That supplier uses the shared RestClient from ClientProvider under the
 * semspect-service client registration, so the OAuth2 interceptor configured in WebConfiguration
 * attaches a service token. With CoreSettings.debugEnabled set, the fetched body is saved under a
 * local debug directory and read back from that file.
 */
package de.cybenix.semspect.server.extensions.cmem;

import de.cybenix.input.source.RDFInput;
import de.cybenix.input.source.StreamRdfSource;
import de.cybenix.semspect.server.backend.rdf.configuration.DataSourceProvider;
import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.error.DataAccessException;
import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.error.ServerError;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import org.eclipse.rdf4j.rio.RDFFormat;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.MediaType;
import org.springframework.security.oauth2.client.web.client.RequestAttributeClientRegistrationIdResolver;
import org.springframework.security.oauth2.client.web.client.RequestAttributePrincipalResolver;
import org.springframework.web.client.RestClient;
import org.tinylog.Logger;

public class CmemDataSourceProvider implements DataSourceProvider {

    @Autowired
    private ClientProvider clientProvider;

    public List<RDFInput> resolve(final String datasource) {
        try {
            // The URL constructor throws MalformedURLException for strings without a known
            // protocol, for example a bare path such as data/a.ttl, which then goes to the default
            // provider.
            final URL url = new URL(datasource);
            if (url.getProtocol().equals("file")) {
                Logger.debug("File datasource. Fallback to default provider. Datasource {}", datasource);
                return DataSourceProvider.DEFAULT.apply(datasource);
            }
        } catch (MalformedURLException e) {
            // not a URL, so fall back to default behavior
            Logger.debug("Not a uri. Fallback to default provider. Datasource {}", datasource);
            return DataSourceProvider.DEFAULT.apply(datasource);
        }

        return remoteDataSources(datasource);
    }

    private List<RDFInput> remoteDataSources(final String datasource) {
        Logger.debug("CustomDataSourceMapping for datasource {}", datasource);
        final StreamRdfSource streamRdfSource = new StreamRdfSource(datasource, () -> {
            try {
                final RestClient restClient = clientProvider.getRestClient();
                // The registration id and principal name travel as request attributes, which the
                // OAuth2 interceptor reads to pick the authorized client, so the token belongs to
                // a fixed service principal and not to the calling user.
                InputStream bodyStream = restClient.get().uri(URI.create(datasource)).attributes(RequestAttributeClientRegistrationIdResolver.clientRegistrationId(WebConfiguration.SEMSPECT_SERVICE_CLIENT))
                                                             .attributes(RequestAttributePrincipalResolver.principal("semspect-service-client"))
                                                             .accept(MediaType.parseMediaType("text/turtle"))
                                                             .retrieve()
                                                             .onStatus(HttpStatusCode::isError, (request, response) -> {
                                                                 // Any 4xx or 5xx status ends the fetch with
                                                                 // DataAccessException naming the status text and
                                                                 // URI.
                                                                 throw new DataAccessException("Unable to fetch resource from datastore. Status Code: " + response.getStatusText() + ". URI: " + datasource);
                                                             })
                                                             .toEntity(InputStream.class).getBody();
                // A missing body yields an empty stream instead of null, so parsing sees no data.
                if (bodyStream == null) {
                    Logger.warn("Datastore returned empty datasource. Datasource {}", datasource);
                    return InputStream.nullInputStream();
                }
                Logger.debug("Successfully connected to datasource. Datasource {}", datasource);

                return debugCopy(datasource, bodyStream);
            } catch (SemspectException se) {
                throw se;
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }, RDFFormat.TURTLE);
        return List.of(streamRdfSource);
    }

    /**
     * Returns the body stream unchanged unless debugging is on. When it is on, it drains the body
     * into a file under ./debug and returns a fresh stream over that file, which the caller must
     * close.
     */
    static InputStream debugCopy(final String datasource, final InputStream bodyStream) {
        if (CoreSettings.debugEnabled) {
            // replace input stream with debug copy
            final Path debugDir = Paths.get("debug");
            try {
                Files.createDirectories(debugDir);
                final Path debugFilePath = debugDir.resolve(toSafeFileName(datasource + Timestamp.valueOf(LocalDateTime.now())));
                Logger.debug("Writing datasource to file. Datasource {}. File {}", datasource, debugFilePath);
                // The network stream is closed once copied, because only the file copy is read
                // afterwards.
                try (bodyStream) {
                    Files.copy(bodyStream, debugFilePath, StandardCopyOption.REPLACE_EXISTING);
                }
                return Files.newInputStream(debugFilePath);
            } catch (IOException e) {
                throw new ServerError(e);
            }
        }
        return bodyStream;
    }

    static String toSafeFileName(final String from) {
        return from.replaceAll("[ <>:\"/\\\\|?*.]", "_") + ".ttl";
    }

    @Override
    public List<RDFInput> apply(final String datasource) {
        return resolve(datasource);
    }
}
