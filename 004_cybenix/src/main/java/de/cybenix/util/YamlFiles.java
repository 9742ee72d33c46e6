/*
 * Converts objects to and from YAML files with Jackson's YAML factory. Each call builds its own
 * ObjectMapper, so no configuration is shared between calls, and I/O failures are rethrown as
 * UncheckedIOException.
 */
package de.cybenix.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class YamlFiles {

	public static void writeYaml(Path path, Object obj) {

		// Output uses Jackson's default indentation, and Files.write below replaces any existing
		// content of the file.
		ObjectWriter writer = new ObjectMapper(new YAMLFactory()).writer().withDefaultPrettyPrinter();

		try {
			String serial = writer.writeValueAsString(obj);
			// The text is encoded as UTF-8.
			Files.write(path, serial.getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static <T> T readYaml(File file, Class<T> valueType) {
		var om = new ObjectMapper(new YAMLFactory());
		ObjectReader reader = om.readerFor(valueType);

		try {
			// The whole file is read into memory before it is parsed into valueType.
			return reader.readValue(Files.readAllBytes(file.toPath()));
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
