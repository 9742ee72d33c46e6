/*
 * Reads a YAML file into a given type and writes an object as pretty-printed UTF-8 YAML, both
 * through a fresh Jackson mapper per call, and rethrows I/O failures as UncheckedIOException.
 */
package de.cybenix.semspect.server.backend.rdf.filter;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class YamlFiles {

	public static <T> T readYaml(Path path, Class<T> type) {
		var reader = new ObjectMapper(new YAMLFactory())
				.readerFor(type);
		try {
			return reader.readValue(Files.readAllBytes(path));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void writeYaml(Path config, Object object) {
		var writer = new ObjectMapper(new YAMLFactory())
				.writer()
				.withDefaultPrettyPrinter();
		try {
			// Files.write with no options creates the file or overwrites its contents.
			Files.write(config, writer.writeValueAsString(object).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
