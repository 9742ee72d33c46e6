// Stand-in for the remote graph store and its OAuth2 token issuer, used by the tests only.
// A tiny HTTP server on a free local port:
//   POST /token  - token issuer: answers an OAuth2 client-credentials request (form
//                  grant_type=client_credentials, client id/secret by HTTP Basic or in the form)
//                  with a JSON access token that it generates.
//   GET  /graph/{name} - graph store: serves the Turtle given for that name, only with
//                  "Authorization: Bearer <issued token>" (401 otherwise); 404 for an unknown graph.
//   GET  /dataplatform/api/ext/semspect/snapshot/can-manage and .../{id}/can-read - permission
//                  check: "true" for the holder of an issued token (401 otherwise).

package graphstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GraphStoreStub implements AutoCloseable {

    private final HttpServer server;
    private final String clientId;
    private final String clientSecret;
    private final Map<String, String> graphs = new ConcurrentHashMap<>();
    private final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();

    public GraphStoreStub(String clientId, String clientSecret) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/token", this::token);
        server.createContext("/graph/", this::graph);
        server.createContext("/dataplatform/api/ext/semspect/snapshot/", this::permission);
        server.start();
    }

    /** Base address, e.g. http://127.0.0.1:PORT */
    public String baseUri() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String tokenUri() {
        return baseUri() + "/token";
    }

    public String graphUri(String name) {
        return baseUri() + "/graph/" + name;
    }

    public void putGraph(String name, String turtle) {
        graphs.put(name, turtle);
    }

    private void token(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "method not allowed");
            return;
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String id = form.get("client_id");
        String secret = form.get("client_secret");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Basic ")) {
            String[] pair = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            id = URLDecoder.decode(pair[0], StandardCharsets.UTF_8);
            secret = pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : null;
        }
        if (!"client_credentials".equals(form.get("grant_type"))) {
            send(exchange, 400, "application/json", "{\"error\":\"unsupported_grant_type\"}");
            return;
        }
        if (!clientId.equals(id) || !clientSecret.equals(secret)) {
            send(exchange, 401, "application/json", "{\"error\":\"invalid_client\"}");
            return;
        }
        // The reply announces expires_in of 300 seconds, yet tokens stay valid in this stub as
        // long as it runs, whereas an OAuth2 issuer stops accepting them after that time.
        send(exchange, 200, "application/json",
             "{\"access_token\":\"" + issueToken() + "\",\"token_type\":\"Bearer\",\"expires_in\":300}");
    }

    /** A new access token, as the issuer gives a user who signed in. */
    public String issueToken() {
        String token = UUID.randomUUID().toString();
        issuedTokens.add(token);
        return token;
    }

    private boolean hasIssuedToken(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Only the exact scheme word Bearer with a capital B is accepted here, whereas HTTP treats
        // authentication scheme names case-insensitively.
        return auth != null && auth.startsWith("Bearer ") && issuedTokens.contains(auth.substring(7));
    }

    private void permission(HttpExchange exchange) throws IOException {
        if (!hasIssuedToken(exchange)) {
            send(exchange, 401, "text/plain", "unauthorized");
            return;
        }
        send(exchange, 200, "text/plain", "true");
    }

    private void graph(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "method not allowed");
            return;
        }
        if (!hasIssuedToken(exchange)) {
            send(exchange, 401, "text/plain", "unauthorized");
            return;
        }
        String name = exchange.getRequestURI().getPath().substring("/graph/".length());
        String turtle = graphs.get(name);
        if (turtle == null) {
            send(exchange, 404, "text/plain", "unknown graph " + name);
            return;
        }
        send(exchange, 200, "text/turtle", turtle);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String part : body.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            String[] kv = part.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                     kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
