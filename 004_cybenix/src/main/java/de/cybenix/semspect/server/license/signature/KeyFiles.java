package de.cybenix.semspect.server.license.signature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.tinylog.Logger;

/**
 * Maps key IDs to public key files. The map is built once and shared by all callers.
 */
public abstract class KeyFiles {

  private static final URL KEYS_URL = KeyFiles.class.getResource("/keys/");
  private static final Object LOCK = new Object();
  private static volatile Map<String, File> keyFileCache;

  /**
   * Returns the key file for the requested Kid (key ID) from given a directory.
   *
   * @param kid             Key ID.
   * @param directoryValue  the local path to the directory containing the keys.
   *                        <p>
   *                        Only specify if the server is not using the default keys!
   * @return The key file for the given key ID or null if no key file could be found.
   */
  @Nullable
  public static File getKeyFile(String kid, @Nullable String directoryValue) {
    // Double-checked locking on the volatile field. The first call loads keys; later calls reuse
    // that map whatever directoryValue they pass.
    if (keyFileCache == null) {
      synchronized (LOCK) {
        if (keyFileCache == null) {
          try {
            keyFileCache = loadKeyFiles(directoryValue);
          } catch (URISyntaxException | IOException e) {
            // here to prevent loading to happen every time we call getKeyFile()
            keyFileCache = new HashMap<>();
            Logger.error("Error while getting key file", e);
          }
        }
      }
    }

    // Returns null for unknown IDs, and for every ID after a failed load left the map empty.
    return keyFileCache.get(kid);
  }


  /**
   * Loads all key files from the given directory or, if none is given, from the KEYS_URL.
   *
   * @return a map containing the key id and the corresponding key file.
   */
  private static Map<String, File> loadKeyFiles(@Nullable String dirValue) throws IOException, URISyntaxException {
    // load keys
    Map<String, File> keys = new HashMap<>();
    Set<Path> keyPaths = new HashSet<>();

    URI keyDirectoryUri;
    if (dirValue == null) {
      if (KEYS_URL != null) {
        keyDirectoryUri = KEYS_URL.toURI();
      } else {
        // This is an Error, so it escapes the catch in getKeyFile and leaves the cache unset; the
        // next call retries.
        throw new Error("Default Key directory not found");
      }
    } else {
      keyDirectoryUri = new File(dirValue).toURI();
    }

    // matches public key files, group 1 is the key id
    Pattern keyPattern = Pattern.compile("^semspect-(\\d+)-public\\.pem(_\\d+\\.tmp)?$");

    // Jar resources have no file path of their own, so matching keys are copied to temp files
    // below.
    if (keyDirectoryUri.getScheme().equals("jar")) {
      // resources inside a jar are accessed through a zip file system
      FileSystem fileSystem;
      boolean closeFileSystem = false;
      try {
        // Only a file system opened here is closed afterwards; one that was already open is reused
        // and left open.
        fileSystem = FileSystems.newFileSystem(keyDirectoryUri, Collections.emptyMap());
        closeFileSystem = true;
      } catch (FileSystemAlreadyExistsException e) {
        fileSystem = FileSystems.getFileSystem(keyDirectoryUri);
      }

      // path: /keys/
      for (Path keyFilePath : Files.newDirectoryStream(fileSystem.getPath("/keys/"))) {
        String keyFileName = keyFilePath.getFileName().toString();

        if (keyPattern.matcher(keyFileName).find()) {
          // read the contents of the key file from the inputstream
          InputStream inputStream = KeyFiles.class.getResourceAsStream(keyFilePath.toString());
          if (inputStream == null) {
            throw new Error("Resource not found " + keyFilePath);
          }
          // copy the key to a temporary file
          File tempKeyFile = File.createTempFile(keyFileName + "_", ".tmp");
          // The temp name keeps the key name as prefix, e.g. "semspect-3-public.pem_123.tmp". The
          // optional pattern suffix still matches it, with group 1 = "3".
          tempKeyFile.deleteOnExit();

          Path targetPath = tempKeyFile.toPath();
          Files.copy(inputStream, targetPath, StandardCopyOption.REPLACE_EXISTING);
          inputStream.close();

          keyPaths.add(targetPath);
        }
      }

      if (closeFileSystem) {
        fileSystem.close();
      }
    } else {
      // The listing is not recursive; only direct children with matching names are taken.
      try (Stream<Path> keyFileStream = Files.list(Paths.get(keyDirectoryUri))) {
        keyFileStream
            // filter out all potential keys
            .filter(p -> keyPattern.matcher(p.getFileName().toString()).find())
            // collect the key file paths
            .forEach(keyPaths::add);
      }
    }
    for (Path kPub : keyPaths) {
      // now extract the kid for the keys
      String keyFileName = kPub.getFileName().toString();
      Matcher matcher = keyPattern.matcher(keyFileName);
      if (matcher.find()) {
        // Duplicate key IDs overwrite each other, and HashSet order decides which file is kept.
        keys.put(matcher.group(1), kPub.toFile());
      }
    }

    return keys;
  }
}
