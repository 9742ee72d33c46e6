/*
 * Starts a PeopleServer in a temporary directory with an app name, a theme and two tags given as
 * command-line properties, then reads the frontend configuration and the initial data version. It
 * creates a folder whose id later requests reuse, sends each route of a fixed table in order, and
 * records every reply that is neither a 2xx status nor a 403 carrying license_invalid. Last it
 * runs three reload variants in order, since each later check depends on the context the previous
 * reload dropped.
 */
package de.cybenix.semspect.server.view.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.cybenix.semspect.server.backend.rdf.context.PeopleServer;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 4 to 18 tried as a new user would: no session, the default database, the ids the server hands out (URL-safe
 * Base64) and the bodies the frontend sends. Each route answers its result or the program's licence error.
 */
class RoutesBehindLicenceTest {

    static final ObjectMapper JSON = new ObjectMapper();

    @TempDir
    Path dir;

    /**
     * Encodes the UTF-8 bytes with the URL-safe alphabet, which has - and _ in place of + and /,
     * so the id can stand in a path segment; padding is kept, so "a" gives "YQ==".
     */
    static String id(String iri) {
        return Base64.getUrlEncoder().encodeToString(iri.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void eachRouteAnswersItsResultOrTheLicenceError() throws Exception {
        // Indexed keys tags[0] and tags[1] bind as a list, which the configuration route returns
        // as the JSON array checked below; try-with-resources shuts the server down even when an
        // assertion fails.
        try (PeopleServer server = new PeopleServer(dir, "--semspect.core.appNameOverride=People",
                "--frontend.theme=dark", "--frontend.tags[0]=a", "--frontend.tags[1]=b")) {
            JsonNode config = JSON.readTree(server.send("GET", "/frontend-config", null).body());
            assertEquals("People", config.get("appNameOverride").asText());
            assertEquals("dark", config.get("theme").asText());
            assertEquals("[\"a\",\"b\"]", config.get("tags").toString());
            // enableCaptionSelection is not among the arguments, so true here comes from the
            // server's default.
            assertTrue(config.get("enableCaptionSelection").asBoolean());
            // A fresh store reports data version "0", the value the unforced reload below must
            // return unchanged.
            assertEquals("0", JSON.readTree(server.send("GET", "/init", null).body()).get("backendDataVersion").asText());
            HttpResponse<String> folders = server.send("GET", "/tree/folders", null);
            assertEquals("Explorations", JSON.readTree(folders.body()).get("data").get(0).get("label").asText(), folders.body());
            HttpResponse<String> created = server.send("POST", "/tree/folders", "{\"label\":\"Mine\"}");
            assertEquals(201, created.statusCode(), created.body());
            // The folder id comes from this 201 reply; the folder update and delete routes in the
            // table need it, and the update must run before the delete.
            String folder = JSON.readTree(created.body()).get("data").get("id").asText();

            String person = id("http://example.org/Person"), alice = id("http://example.org/alice");
            // The state names node n1 with one group of category ids holding the Person id; node
            // wraps it as a request body and tree adds the label a saved tree needs.
            String knows = id("http://example.org/knows"), state = "{\"id\":\"n1\",\"categoryIds\":[[\"" + person + "\"]]}";
            String node = "{\"state\":" + state + "}", tree = "{\"label\":\"People\",\"state\":" + state + "}";
            // Appended to a node or object route: follow knows outgoing toward Person, with
            // maxObjects 10.
            String expand = "/expand/" + knows + "/OUTGOING/" + person + "?maxObjects=10";
            // Failures are gathered rather than asserted one by one, so a single run reports every
            // route that misbehaved.
            List<String> answers = new ArrayList<>();
            // Each entry is "METHOD path" with an optional body; entries without one send null.
            // Pairs on s1, t1, p1 and the folder keep their POST before DELETE order.
            for (String[] route : new String[][] {{"POST /session"}, {"POST /session/s1"}, {"DELETE /session/s1"},
                    {"POST /info", "{}"}, {"GET /license"}, {"POST /category", "{}"}, {"POST /category/" + person + "?maxObjects=10", "{}"},
                    {"POST /category/" + person + "/expansionoptions", "{}"}, {"POST /category/" + person + "/histograms", "{}"},
                    {"POST /category/" + person + "/objectCount", "{}"}, {"POST /node/n1?limit=10", node}, {"POST /node/n1/csv", node},
                    {"POST /node/n1/query", node}, {"POST /node/n1/description", node}, {"POST /node/n1/expansionoptions", node},
                    {"POST /node/n1/histograms", node}, {"POST /node/n1/objectCount", node}, {"POST /node/n1/toQuery", node},
                    {"POST /node/rebuild?maxObjects=10", node}, {"POST /node/n1/update?maxObjects=10", node}, {"POST /node/n1" + expand, node},
                    {"POST /object/" + alice, "{}"}, {"POST /object/" + alice + "/expansionoptions", "{}"}, {"POST /object/" + alice + expand, "{}"},
                    {"POST /relation/n1", node}, {"POST /relation/n1/csv", node}, {"POST /relation/n1/query", node},
                    {"GET /tree"}, {"POST /tree", tree}, {"POST /tree/t1", tree}, {"DELETE /tree/t1"},
                    {"POST /tree/folders/" + folder, "{\"label\":\"Ours\",\"parentId\":\"FOLDER:ROOT\"}"}, {"DELETE /tree/folders/" + folder},
                    {"GET /path"}, {"POST /path", tree}, {"POST /path/p1", node}, {"DELETE /path/p1"}, {"DELETE /userdata"},
                    {"GET /identifiers/raw?proxyId=" + URLEncoder.encode("http://example.org/alice", StandardCharsets.UTF_8)},
                    {"GET /identifiers/rendered?proxyId=" + URLEncoder.encode("data:image/png;base64,iVBORw0KGgo=", StandardCharsets.UTF_8)}}) {
                String[] request = route[0].split(" ");
                HttpResponse<String> response = server.send(request[0], request[1], route.length > 1 ? route[1] : null);
                // && binds tighter than ||, so a 403 counts only when its body carries
                // license_invalid; any other 4xx or 5xx is recorded.
                boolean answered = response.statusCode() / 100 == 2
                        || response.statusCode() == 403 && response.body().contains("\"error\":\"license_invalid\"");
                if (!answered) {
                    answers.add(route[0] + " -> " + response.statusCode() + " " + response.body());
                }
            }
            assertEquals(List.of(), answers);
            HttpResponse<String> licence = server.send("GET", "/license", null);
            assertEquals(403, licence.statusCode());
            // The licence route nests the code under errors.error rather than at the top level.
            assertEquals("license_invalid", JSON.readTree(licence.body()).get("errors").get("error").asText());
            // unforced, with the data unchanged: the current version, no reload
            assertEquals("{\"reload\":{\"backendDataVersion\":\"0\"}}", server.send("POST", "/reload", null).body());

            // a forced reload drops the user's context: the next one is built behind the licence check
            assertTrue(server.send("POST", "/reload?force=true", null).body().contains("license_invalid"));
            assertTrue(server.send("GET", "/init", null).body().contains("license_invalid"));
            // reloading the configuration drops the server context: the next request reads the licence files again
            assertEquals(204, server.send("POST", "/reload/config", null).statusCode());
            // The message changes from license_invalid to the missing signature file, showing the
            // licence files were read anew.
            assertTrue(server.send("GET", "/init", null).body().contains("Signature properties file not found."));
        }
    }
}
