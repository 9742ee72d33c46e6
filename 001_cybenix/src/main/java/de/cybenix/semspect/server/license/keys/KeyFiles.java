package de.cybenix.semspect.server.license.keys;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.DirectoryStream;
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
 * Maps key IDs to public key PEM files. The map is loaded once per JVM.
 */
public abstract class KeyFiles {

	private static final Object keyLock = new Object();
	private static final URL keyDirectory =
		KeyFiles.class.getResource("/keys/");

	/**
	 * May be null
	 */
	private static volatile Map<String, File> keyFileCache;

	/**
	 * Use to get the right key file according to the specified ID
	 * 
	 * @param id
	 *            Key ID specified in the token details
	 * @return The file that contains the desired key. Null if not found
	 */
	public static File findKeyFile(String id, @Nullable String keyDirectory) {
		// Double-checked locking on a volatile field. The directory passed on the first call
		// decides the map, and later calls with another directory get the same map.
		if (keyFileCache == null) {
			synchronized (keyLock) {
				if (keyFileCache == null) {
					try {
						keyFileCache = loadKeyFiles(keyDirectory);
					} catch (URISyntaxException | IOException e) {
						// After a load failure an empty map is kept, so every later lookup returns
						// null.
						keyFileCache = new HashMap<>();
						Logger.error("Error while getting key file", e);
					}
				}
			}
		}

		return keyFileCache.get(id);
	}

	/**
	 * Loads key files with the default naming convention from the specified
	 * directory. <br>
	 * <br>
	 * The located file named
	 * <code>semspect-id-public.pem</code> will be associated to the key ID
	 * <code>id</code>. See
	 * {@link #findKeyFile(String id, String keyDirectory)} for further
	 * information concerning <code>id</code>.
	 * 
	 * @see #findKeyFile(String, String)
	 */
	private static Map<String, File> loadKeyFiles(String directory)
			throws IOException, URISyntaxException {

		Map<String, File> result = new HashMap<>();
		Set<Path> pemFiles = new HashSet<>();

		URI dir;
		if (directory == null) {
			// This is an Error, not an IOException, so it escapes the catch in findKeyFile and the
			// cache stays null.
			if (keyDirectory == null)
				throw new Error("Default Key directory not found");
			dir = keyDirectory.toURI();
		} else {
			dir = new File(directory).toURI();
		}

		// Default naming scheme of the key files.
		Pattern pattern =
			Pattern.compile("^semspect-(\\d+)-public\\.pem(_\\d+\\.tmp)?$");

		// A resource inside a jar has a jar: URI and can only be listed through a zip FileSystem.
		if (dir.getScheme().equals("jar")) {

			boolean fsOpened = false;
			FileSystem fs;

			try {
				fs = FileSystems.newFileSystem(dir, Collections.emptyMap());
				// Only a file system opened here is closed. One already open elsewhere is reused
				// and left open.
				fsOpened = true;
			} catch (FileSystemAlreadyExistsException e) {
				fs = FileSystems.getFileSystem(dir);
			}

			DirectoryStream<Path> dirStream =
				Files.newDirectoryStream(fs.getPath("/keys/"));

			for (Path path : dirStream) {
				String fileName = path.getFileName().toString();
				Matcher matcher = pattern.matcher(fileName);
				if (matcher.find()) {
					// Copy file to temp so it can be read
					InputStream in =
						KeyFiles.class.getResourceAsStream(path.toString());
					if (in == null) {
						throw new Error("Resource not found " + path);
					}
					File temp = File.createTempFile(fileName + "_", ".tmp");
					temp.deleteOnExit();
					Path tempPath = temp.toPath();
					Files.copy(in, tempPath, StandardCopyOption.REPLACE_EXISTING);
					in.close();
					pemFiles.add(tempPath);
				}
			}
			if (fsOpened)
				fs.close();
		} else {
			// A plain directory: the files are used in place.
			try (Stream<Path> walk = Files.list(Paths.get(dir))) {
				walk.filter(path -> { // Filter the files
					return pattern.matcher(path.getFileName().toString()).find();
				}).forEach(pemFiles::add);
			}
		}

		// Add the files to the map
		for (Path pemFile : pemFiles) {
			Matcher m = pattern.matcher(pemFile.getFileName().toString());
			if (m.find()) {
				// If two files share an ID, the one iterated last wins, and HashSet order is
				// unspecified.
				result.put(m.group(1), pemFile.toFile());
			}
		}

		return result;
	}
}
