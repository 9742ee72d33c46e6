/*
 * Serves static frontend files over HTTP GET. The directory field is read once from a JVM system
 * property at class load; when the property is absent, files come from classpath resources under
 * frontend/, otherwise from package/dist inside that directory. A request path is accepted only if
 * it ends with one of the listed extensions, matched case-insensitively, and the media type is
 * chosen from that extension; a missing file answers 404.
 */
package de.cybenix.semspect.server.neo4japp.server;

import de.cybenix.semspect.server.core.util.ResourceLoader;
import de.cybenix.utils.CheckFileException;
import de.cybenix.utils.FileUtils;
import de.cybenix.utils.obfuscation.Api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Optional;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.tinylog.Logger;

@Path("/")
public class Resource implements Api {
    /**
     * Evaluated once at class initialisation; an invalid configured directory throws Error there,
     * so the class cannot load and no file is served.
     */
    static final java.nio.file.Path directory = serveExistingDirectory().orElse(null);

    static Optional<java.nio.file.Path> serveExistingDirectory() {

        String propertyName = "de.cybenix.semspect.server.frontend.directory";
        String property = System.getProperty(propertyName);

        // No property means a null directory, which selects classpath serving.
        if (property == null) {
            Logger.debug("JVM Property {} not defined. Will not serve existing directory", propertyName);
            return Optional.empty();
        }
        Logger.info("JVM Property {} set to {}. Load directory to serve. ", propertyName, property);

        java.nio.file.Path path = Paths.get(property);

        try {
            FileUtils.checkFileExists(path);
            FileUtils.checkCanRead(path);
            FileUtils.checkIsDirectory(path);
        } catch (CheckFileException e) {
            Logger.error("Not able to server provided path {}. For more details check the stack trace below. Error Message: {}", path, e.getMessage());
            throw new Error(e);
        }

        Logger.debug("Found valid directory to serve. Checking structure. Directory: {}", path);

        // The configured root itself is returned, but package/dist must also exist, be readable
        // and be a directory, since serveFromFilesystem resolves files under it.
        java.nio.file.Path distDirectory = path.resolve("package").resolve("dist");

        try {
            FileUtils.checkFileExists(distDirectory);
            FileUtils.checkCanRead(distDirectory);
            FileUtils.checkIsDirectory(distDirectory);
        } catch (CheckFileException e) {
            Logger.error("The provided directory to serve is invalid. The directory must contain readable" +
                            " subdirectory package/dist but it doesn't. Provided directory {}. Error Message: {}",
                    path, e.getMessage());
            throw new Error(e);
        }

        return Optional.of(path);
    }

    /**
     * The path pattern matches one or more characters, slashes included, ending in a listed
     * extension in any case, for example css/App.CSS.
     */
    @GET
    @Path("{file:(?i).+\\.(css|eot|gif|html|ico|js|json|md|png|rb|scss|svg|ttf|txt|woff)}")
    public Response file(@PathParam("file") String path) {

        try {
            if (directory == null) {
                return serveFromResource(path);
            }
            return serveFromFilesystem(path);
        } catch (RuntimeException e) {
            Logger.error("Error {}", e.getMessage());
            throw e;
        }
    }

    private Response serveFromResource(String path) {
        // A null stream means no such resource and is answered with 404.
        InputStream is = ResourceLoader.getResourceStream("frontend/" + path);
        if (is == null) {
            return Response.status(Status.NOT_FOUND).build();
        } else {
            return Response.ok(is, mediaType(path)).build();
        }
    }

    private Response serveFromFilesystem(String path) {
        try {
            java.nio.file.Path distDirectory = directory.resolve("package").resolve("dist");
            // normalize collapses dot-dot segments, so a path such as ../secret.txt resolves
            // outside dist and fails the prefix test below.
            java.nio.file.Path file = distDirectory.resolve(path).normalize();
            // Only files inside the served directory may be delivered
            if (!file.startsWith(distDirectory.normalize())) {
                return Response.status(Status.NOT_FOUND).build();
            }
            return Response.ok(Files.newInputStream(file), mediaType(path)).build();
        } catch (IOException e) {
            return Response.status(Status.NOT_FOUND).build();
        }
    }


    /**
     * A request for the root path serves index.html.
     */
    @GET
    public Response file() {
        return file("index.html");
    }

    private String mediaType(String path) {
        // Takes the text after the last dot, lower-cased, so app.min.JS gives js; without a dot,
        // lastIndexOf returns -1 and the whole path is used.
        String ending = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
        String result;
        switch (ending) {
            case "gif":
                result = "image/gif";
                break;
            case "js":
                result = "text/javascript";
                break;
            case "json":
                result = "application/json";
                break;
            case "html":
                result = "text/html";
                break;
            case "css":
                result = "text/css";
                break;
            case "woff":
                result = "font/woff";
                break;
            case "ttf":
                result = "application/octet-stream";
                break;
            case "ico":
                result = "image/x-icon";
                break;
            case "jpg":
            case "jpeg":
                result = "image/jpg";
                break;
            case "eot":
                result = "application/vnd.ms-fontobject";
                break;
            case "svg":
                result = "image/svg+xml";
                break;
            case "txt": // fallthrough
            // Any extension not listed, including txt, is served as plain text; the cases written
            // after default are still matched by value.
            default:
                result = "text/plain";
                break;
            case "md":
                result = "text/markdown";
                break;
            case "png":
                result = "image/png";
                break;
        }
        return result;
    }
}
