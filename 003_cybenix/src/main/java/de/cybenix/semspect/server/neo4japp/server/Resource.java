/*
 * Serves the static web frontend over JAX-RS from one directory, chosen once when the class loads.
 * That directory is either a configured one, checked to hold a readable package/dist subdirectory,
 * or a new temporary directory. The temporary directory receives an unpacked frontend archive, and
 * its contents are registered for deletion at JVM exit. Request handlers resolve file names under
 * package/dist, refuse paths that escape it, and choose a content type from the extension.
 */
package de.cybenix.semspect.server.neo4japp.server;

import de.cybenix.semspect.server.neo4japp.database.ArchiveExtractor;
import de.cybenix.utils.FileCheckException;
import de.cybenix.utils.FileUtils2;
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

import org.tinylog.Logger;

@Path("/")
public class Resource implements Api {

  /**
   * Runs during class initialisation. An Error thrown by either helper makes initialisation fail
   * instead of falling back, so a set but invalid directory property is never replaced by the
   * bundled archive.
   */
  static final java.nio.file.Path directory = serveExistingDirectory().orElseGet(Resource::unpackFromJar);

  static Optional<java.nio.file.Path> serveExistingDirectory() {
    final String jvmProperty = "de.cybenix.semspect.server.frontend.directory";
    final String directoryPath = System.getProperty(jvmProperty);

    // Only an unset property returns empty; every other outcome either returns the path or throws.
    if (directoryPath == null) {
      Logger.debug("JVM Property {} not defined. Will not serve existing directory", jvmProperty);
      return Optional.empty();
    }

    Logger.info("JVM Property {} set to {}. Load directory to serve. ", jvmProperty, directoryPath);
    java.nio.file.Path path = Paths.get(directoryPath);
    try {
      FileUtils2.checkExists(path);
      FileUtils2.checkReadable(path);
      FileUtils2.checkDirectory(path);
    } catch (FileCheckException e) {
      Logger.error(
          "Not able to server provided path {}. For more details check the stack trace below. Error Message: {}",
          path, e.getMessage());
      throw new Error(e);
    }

    Logger.debug("Found valid directory to serve. Checking structure. Directory: {}", path);

    // The check targets package/dist, but the outer directory is what gets returned, because file
    // resolves package/dist itself.
    java.nio.file.Path pathToFrontend = path.resolve("package").resolve("dist");
    try {
      FileUtils2.checkExists(pathToFrontend);
      FileUtils2.checkReadable(pathToFrontend);
      FileUtils2.checkDirectory(pathToFrontend);
    } catch (FileCheckException e) {
      Logger.error(
          "The provided directory to serve is invalid. The directory must contain "
              + "readable subdirectory package/dist but it doesn't. Provided directory {}. "
              + "Error Message: {}",
          path, e.getMessage());
      throw new Error(e);
    }

    return Optional.of(path);
  }

  // called when the method above doesn't return a result, i.e. the directory property is not set
  static java.nio.file.Path unpackFromJar() {
    java.nio.file.Path frontendDirectory;
    try {
      // Each initialisation of the class creates a new directory with this prefix under
      // java.io.tmpdir.
      frontendDirectory = Files.createTempDirectory("semspect-ui-");
    } catch (IOException e) {
      Logger.error(
          "Unable to create temporary directory. More information might be available"
              + " in stack trace below. Try setting a different temporary directory via jvm "
              + "parameter 'java.io.tmpdir'. Error Message: {}",
          e.getMessage()
      );
      throw new Error("Unable to create temporary directory", e);
    }

    try {
      // optional override of the bundled frontend archive
      final String jvmProperty = "de.cybenix.semspect.server.frontend.file";
      final String filePath = System.getProperty(jvmProperty);
      if (filePath != null) {
        Logger.info("System property {} set to {}. Using file as frontend source", jvmProperty,
            filePath);
        // Either archive has to unpack into a layout containing package/dist, since file looks
        // there, and no structure check is made on this branch.
        ArchiveExtractor.extractArchive(Paths.get(filePath), frontendDirectory);
      } else {
        ArchiveExtractor.extractResource("semspect-frontend.tgz", frontendDirectory);
      }
    } catch (IOException e) {
      Logger.error(
          "Unable to unpack frontend to directory {}. More information might be "
              + "available in stack trace below.",
          frontendDirectory
      );
      Logger.error("Error Message: {}", e.getMessage());
      throw new Error("Unable to unpack SemSpect frontend", e);
    }

    // delete files on exit
    try {
      // Runs after unpacking so the walk sees every extracted entry. A failure here only logs a
      // warning, and the directory is still served.
      recursiveDeleteOnExit(frontendDirectory);
    } catch (IOException e) {
      Logger.warn(
          "Unable to register files for delete on exit. Temporary files may not be deleted. Temporary directory:  {}.  Message: {}", frontendDirectory,


          e.getMessage()
      );
    }
    return frontendDirectory;
  }

  /**
   * Recursively visit all files and directories to register them for deletion on exit.
   *
   * @param directory the directory to start recursion
   * @throws IOException if an I/O error occurs
   */
  public static void recursiveDeleteOnExit(java.nio.file.Path directory) throws IOException {
    Files.walkFileTree(directory, new DeleteOnExitVisitor());
  }

  /**
   * The path pattern accepts only names ending in one of the listed extensions, matched
   * case-insensitively. Because .+ may include slashes, files in subdirectories such as
   * fonts/a.woff also reach this method.
   */
  @GET
  @Path("{file:(?i).+\\.(css|eot|gif|html|ico|js|json|md|png|rb|scss|svg|ttf|txt|woff)}")
  public Response file(@PathParam("file") String filename) {
    try {

      java.nio.file.Path distDirectory = directory.resolve("package").resolve("dist");
      // normalize collapses dot segments first, so a name like ../x.js ends up beside dist and
      // fails the prefix check below. An absolute name replaces the base in resolve and fails the
      // same way.
      java.nio.file.Path requested = distDirectory.resolve(filename).normalize();
      // refuse paths that leave the served directory
      if (!requested.startsWith(distDirectory.normalize())) {
        return Response.status(Response.Status.NOT_FOUND).build();
      }

      // The stream goes to the response unread. A missing or unreadable file throws IOException
      // here, which becomes 404.
      InputStream resourceStream = Files.newInputStream(requested);

      return Response.ok(resourceStream, mediaType(filename)).build();
    } catch (java.io.IOException e) {
      return Response.status(Response.Status.NOT_FOUND).build();
    } catch (Throwable t) {
      Logger.error("Error {}", t.getMessage());
      throw t;
    }
  }

  @GET
  public Response file() {

    // The root path serves package/dist/index.html through the same checks.
    return file("index.html");
  }

  private String mediaType(final String filename) {
    // The extension is the text after the last dot, lower-cased, so app.min.JS gives js; the path
    // pattern guarantees that a dot exists.
    final String extension = filename.substring(filename.lastIndexOf(".") + 1).toLowerCase();
    final String type;
    switch (extension) {
      case "css":
        type = "text/css";
        break;
      case "eot":
        type = "application/vnd.ms-fontobject";
        break;
      case "gif":
        type = "image/gif";
        break;
      case "html":
        type = "text/html";
        break;
      case "ico":
        type = "image/x-icon";
        break;
      case "jpeg":
      case "jpg":
        type = "image/jpg";
        break;
      case "js":
        type = "text/javascript";
        break;
      case "json":
        type = "application/json";
        break;
      case "md":
        type = "text/markdown";
        break;
      case "png":
        type = "image/png";
        break;
      case "svg":
        type = "image/svg+xml";
        break;
      case "ttf":
        type = "application/octet-stream";
        break;
      case "txt":
        type = "text/plain";
        break;
      case "woff":
        type = "font/woff";
        break;
      default:
        // rb and scss, which the path pattern allows, end up here as text/plain.
        type = "text/plain"; // map unknown to plain text
    }
    return type;
  }
}
