/*
 * Reads and writes single objects as YAML with Jackson, building a new YAML-backed ObjectMapper
 * per call and rethrowing IOException as UncheckedIOException.
 */
package de.cybenix.semspect.server.backend.rdf.store;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class YamlFiles {

  public static <T> T readYaml(Path yamlFile, Class<T> objectType) {
    ObjectReader objectReader = new ObjectMapper(new YAMLFactory()).readerFor(objectType);
    try {
      // The whole file is read into memory before parsing.
      return objectReader.readValue(Files.readAllBytes(yamlFile));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static void writeYaml(Path dossierFile, Object object) {
    ObjectWriter objectWriter = new ObjectMapper(new YAMLFactory()).writer().withDefaultPrettyPrinter();
    try {
      // The object is serialized to a pretty-printed string and written as UTF-8; Files.write
      // without options creates the file or truncates an existing one.
      Files.write(dossierFile, objectWriter.writeValueAsString(object).getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

}
