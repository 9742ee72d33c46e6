/*
 * Builds the file system paths the server uses: directories under the working directory, config
 * files inside a dataset config directory, and a store directory named after its RDF sources.
 * resolveStorePath combines the alphabetically first source name from FileNameResolver with the
 * summed modification times from LastModifiedResolver, so touching any source file yields a new
 * directory name.
 */
package de.cybenix.semspect.server.backend.rdf.filter;

import de.cybenix.input.source.RDFInput;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StorePaths {

	public static Path createStoreDirectory() {
		// The current time makes each call produce a new directory name.
		return Path.of(System.getProperty("user.dir"), "SemStore-" + System.currentTimeMillis());
	}

	public static Path serverIndicesDirectory() {
		return Path.of(System.getProperty("user.dir"), "server-indices");
	}

	public static Path serverConfigDirectory() {
		return Path.of(System.getProperty("user.dir"), "server-config");
	}

	public static Path smartIndicesDirectory() {
		return Path.of(System.getProperty("user.dir"), "smart-indices");
	}

	public static Path smartConfigDirectory() {
		return Path.of(System.getProperty("user.dir"), "smart-config");
	}

	public static Path categoriesFile(Path datasetConfig) {
		return datasetConfig.resolve("categories.yaml");
	}

	public static Path facetsFile(Path datasetConfig) {
		return datasetConfig.resolve("facets.yaml");
	}

	public static Path dossierFile(Path datasetConfig) {
		return datasetConfig.resolve("dossier.yaml");
	}

	public static Path serverDataDirectory(Path root) {
		return root.resolve("server-data");
	}

	public static Path datasetsDirectory() {
		return smartConfigDirectory().resolve("datasets");
	}

	/**
	 * Example: sources named b (modified at 100) and a (modified at 250) under root r give
	 * r/a-350.
	 */
	public static Path resolveStorePath(Path indexRoot, List<RDFInput> datasources) {
		if (datasources.isEmpty()) {
			throw new IllegalArgumentException("No RDF data source provided.");
		}
		return indexRoot.resolve(datasources
				.stream()
				.map(StorePaths::nameOfSource)
				.sorted()
				.findFirst()
				.orElseThrow()
				+ "-" + sumLastModified(datasources));
	}

	private static long sumLastModified(List<RDFInput> sources) {
		long modification = sources
				.stream()
				.mapToLong(StorePaths::lastModifiedOfSource)
				.sum();
		// A negative sum is negated so the name carries no extra minus sign.
		return modification < 0 ? modification * -1 : modification;
	}

	/**
	 * Sums the hash codes of the file names, with int overflow wrapping, and negates a negative
	 * result.
	 */
	private static int hashFileNames(List<Path> paths) {
		int hashedNameCode = paths
				.stream()
				.mapToInt(p -> p.getFileName().hashCode())
				.sum();
		hashedNameCode = hashedNameCode < 0 ? hashedNameCode * -1 : hashedNameCode;
		return hashedNameCode;
	}

	private static String nameOfSource(RDFInput source) {
		// FileNameResolver's visit methods return Object, hence the cast.
		return (String) source.accept(new FileNameResolver());
	}

	private static long lastModifiedOfSource(RDFInput source) {
		return (Long) source.accept(new LastModifiedResolver());
	}

	/**
	 * Matches names ending in "-" and the hash, so hash 12 does not match a name ending in 112. An
	 * IOException is rethrown unchecked.
	 */
	public List<Path> findMatchingFiles(List<Path> indexPaths, Path root) {
		int hashedNameCode = hashFileNames(indexPaths);
		String suffix = "" + hashedNameCode;
		try (Stream<Path> paths = Files.list(root)) {
			return paths
					.filter(p -> p.toFile().getName().endsWith("-" + suffix))
					.collect(Collectors.toList());
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Example: a-12-34 gives 12; a name with fewer than two hyphen-separated parts, or a
	 * non-numeric part, throws.
	 */
	public int parseIndexBeforeLast(String indexPath) {
		var split = indexPath.split("-");
		return Integer.parseInt(split[split.length - 2]);
	}

	/**
	 * Example: a-12-34 gives 34.
	 */
	public int parseLastIndex(String indexPath) {
		var split = indexPath.split("-");
		return Integer.parseInt(split[split.length - 1]);
	}
}
