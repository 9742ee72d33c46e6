/*
 * Turns an input stream into a stream of FilePartDTO parts. chunk reads all bytes into memory,
 * Base64-encodes them, and split cuts the text into pieces that each become one part body; a read
 * failure surfaces as the unchecked FilePartException.
 */
package de.cybenix.semspect.server.neo4japp.procedure.filedownloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;

public class FileChunker {

  private static final int DEFAULT_CHUNK_SIZE = 1024;

  private final int chunkSize;

  FileChunker(int chunkSize) {
    this.chunkSize = chunkSize;
  }

  public static FileChunker withDefaultChunkSize() {
    return new FileChunker(DEFAULT_CHUNK_SIZE);
  }


  public Stream<FilePartDTO> chunk(InputStream source) {
    try {
      byte[] fileContent = IOUtils.toByteArray(source);
      String encoded = Base64.getEncoder().encodeToString(fileContent);
      return split(encoded).map(s -> new FilePartDTO().setBody(s));
    } catch (IOException e) {
      throw new FilePartException(e);
    }
  }

  Stream<String> split(String source) {
    List<String> parts = new ArrayList<>();
    // Needs a positive chunkSize for i to advance, and the last piece takes the remainder: 3000
    // bytes give 4000 Base64 characters, which at 1024 split into 1024, 1024, 1024 and 928, while
    // empty input gives no parts.
    for (int i = 0; i < source.length(); i += chunkSize) {
      parts.add(source.substring(i, Math.min(source.length(), i + chunkSize)));
    }
    return parts.stream();
  }
}
