/*
 * Boots the whole Spring Boot application on a random port with the start-time licence initializer
 * kept out of component scanning and two beans in its place, then reads every request mapping as
 * "METHOD path". It asserts that no method and path pair appears twice and that each route of a
 * fixed list is present. Finally it fetches the two frontend pages and checks that a request from
 * a foreign origin gets no Access-Control-Allow-Credentials header.
 */
package de.cybenix.semspect.server.view.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cybenix.semspect.server.backend.rdf.DatabaseRegistry;
import de.cybenix.semspect.server.backend.rdf.configuration.DataSourceProvider;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoresConfiguration;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoresInitializer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.TypeExcludeFilter;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * The application as the start brings it up, begun behind the licence check: the test leaves out the
 * start-time initializer that checks the licence and builds the database registry, and gives an empty
 * registry and the default data source provider in its place.
 */
class SemSpectServerRoutesTest {

    @TempDir
    Path dir;

    /**
     * Supplies what the excluded initializer would otherwise build: a database registry with no
     * databases but the managed-store settings, and the default data source provider.
     */
    @Configuration
    static class BehindTheLicenceCheck {
        @Bean
        DatabaseRegistry databaseRegistry(SemStoresConfiguration configuration) {
            return new DatabaseRegistry(new ArrayList<>(), configuration.getManaged());
        }

        @Bean
        DataSourceProvider defaultDataSourceProvider() {
            return DataSourceProvider.DEFAULT;
        }
    }

    static class LeaveOutTheLicenceCheck extends TypeExcludeFilter {
        @Override
        public boolean match(MetadataReader reader, MetadataReaderFactory factory) {
            return reader.getClassMetadata().getClassName().equals(SemStoresInitializer.class.getName());
        }
    }

    @Test
    void everyRouteIsMappedOnceAndTheFrontendIsServed() throws Exception {
        // The initializer registers the filter before the context refreshes, because scanning runs
        // during refresh and would miss a filter added later. Port 0 lets the server pick a free
        // port; the indices directory points at the temporary folder.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(SemSpectServer.class, BehindTheLicenceCheck.class)
                .initializers(c -> c.getBeanFactory().registerSingleton("leaveOutTheLicenceCheck", new LeaveOutTheLicenceCheck()))
                .run("--server.port=0", "--semspect.rdf.managed.indicesDirectory=" + dir)) {
            List<String> routes = new ArrayList<>();
            // A mapping can hold several patterns and methods, so each pair yields one entry; a
            // mapping with no method condition has an empty method set and adds nothing.
            context.getBean("requestMappingHandlerMapping", RequestMappingHandlerMapping.class).getHandlerMethods().keySet()
                    .forEach(info -> info.getPatternValues().forEach(path -> info.getMethodsCondition().getMethods()
                            .forEach(method -> routes.add(method + " " + path))));
            // A set drops duplicates, so equal sizes mean no method and path pair is mapped by two
            // handlers.
            assertEquals(routes.size(), new HashSet<>(routes).size(), routes.toString());
            for (String route : List.of("POST /api/session", "POST /api/session/{sessionIdPath}", "DELETE /api/session/{sessionIdPath}",
                    "GET /api/init", "POST /api/info", "GET /api/license", "POST /api/category", "POST /api/node/{nodeID}",
                    "POST /api/object/{objectID}", "POST /api/relation/{targetNodeID}", "GET /api/tree", "GET /api/tree/folders",
                    "GET /api/path", "DELETE /api/userdata", "POST /api/reload", "POST /api/reload/config",
                    "GET /api/identifiers/raw", "GET /api/identifiers/rendered", "GET /api/frontend-config",
                    "GET /api/databases", "GET /api/databases/{id}", "POST /api/databases/{id}", "PUT /api/databases/{id}",
                    "DELETE /api/databases/{id}")) {
                assertTrue(routes.contains(route), route + " in " + routes);
            }
            HttpClient http = HttpClient.newHttpClient();
            // local.server.port holds the port actually bound, since port 0 was requested.
            String base = "http://localhost:" + context.getEnvironment().getProperty("local.server.port");
            for (String page : List.of("/", "/index.html")) {
                HttpResponse<String> response = http.send(HttpRequest.newBuilder(URI.create(base + page)).build(),
                        HttpResponse.BodyHandlers.ofString());
                assertEquals(200, response.statusCode(), page);
            }
            // the frontend is served from the same origin; another site's requests carry no credentials
            HttpResponse<String> foreign = http.send(HttpRequest.newBuilder(URI.create(base + "/api/init"))
                    .header("Origin", "http://elsewhere.example").build(), HttpResponse.BodyHandlers.ofString());
            // The check requires the header to be absent, so even a value of false would fail it.
            assertTrue(foreign.headers().firstValue("Access-Control-Allow-Credentials").isEmpty(), foreign.headers().toString());
        }
    }
}
