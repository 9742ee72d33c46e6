/*
 * Finds public key files by numeric key id. It lists the files matching semspect-<id>-public.pem
 * either in a given directory or in the bundled /keys/ resource. When the resources sit inside a
 * jar, each matching key is first copied to a temp file so that a real File can be returned. The
 * id-to-file map is built once on the first lookup and reused for every later call.
 */
package de.cybenix.semspect.server.license.keys;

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

public abstract class KeyFileLocator {

    private static final URL KEYS_URL = KeyFileLocator.class.getResource("/keys/");
    /**
     * Stays null until the first getKeyFile call and is never rebuilt. The keysDir passed to any
     * later call is ignored.
     */
    private static Map<String, File> keyFiles;

    public static File getKeyFile(String keyId, String keysDir) {
        if (keyFiles == null) {
            try {
                keyFiles = loadKeyFiles(keysDir);
            } catch (URISyntaxException | IOException e) {
                // A load failure caches an empty map, so this call and every later one return null
                // for any id.
                keyFiles = new HashMap<>();
                e.printStackTrace();
            }
        }
        return keyFiles.get(keyId);
    }

    private static Map<String, File> loadKeyFiles(String keysDir) throws IOException, URISyntaxException {
        Map<String, File> files = new HashMap<>();
        Set<Path> paths = new HashSet<>();

        URI uri = (keysDir == null) ? KEYS_URL.toURI() : new File(keysDir).toURI();
        // Group 1 captures the key id, so "semspect-3-public.pem" maps to "3". The optional
        // "_digits.tmp" suffix also matches the temp copies made below, such as
        // "semspect-3-public.pem_12345.tmp", which still yield id "3".
        final Pattern matchPattern = Pattern.compile("^semspect-(\\d+)-public\\.pem(_\\d+\\.tmp)?$");

        if (uri.getScheme().equals("jar")) {
            // running as jar file
            FileSystem fileSystem;
            // The file system is closed only if this method opened it; a file system that already
            // existed is reused and left open.
            boolean mustCloseFileSystem = false;
            try {
                fileSystem = FileSystems.newFileSystem(uri, Collections.<String, Object>emptyMap());
                mustCloseFileSystem = true;
            } catch (FileSystemAlreadyExistsException e) {
                fileSystem = FileSystems.getFileSystem(uri);
            }
            for (Path keyAsPath : Files.newDirectoryStream(fileSystem.getPath("/keys/"))) {
                String fileName = keyAsPath.getFileName().toString();
                if (matchPattern.matcher(fileName).find()) {
                    InputStream keyAsStream = KeyFileLocator.class.getResourceAsStream(keyAsPath.toString());
                    // Copying to a temp file gives the caller a path on the default file system,
                    // which a path inside the jar is not. Each copy is removed when the JVM exits.
                    File keyFile = File.createTempFile(fileName + "_", ".tmp");
                    keyFile.deleteOnExit();
                    Path temporaryPath = keyFile.toPath();
                    Files.copy(keyAsStream, temporaryPath, StandardCopyOption.REPLACE_EXISTING);
                    keyAsStream.close();
                    paths.add(temporaryPath);
                }
            }
            if (mustCloseFileSystem) fileSystem.close();
        } else {
            Files.list(Paths.get(uri))
                    .filter(path -> matchPattern.matcher(path.getFileName().toString()).find())
                    .forEach(paths::add);
        }

        for (Path p : paths) {
            Matcher m = matchPattern.matcher(p.getFileName().toString());
            if (m.find()) {
                // When two paths yield the same id, the later put replaces the earlier one, and
                // the HashSet iteration order decides which file wins.
                files.put(m.group(1), p.toFile());
            }
        }

        return files;
    }

}
