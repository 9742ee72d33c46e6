package de.cybenix.input.source;

import de.cybenix.exception.HierarchyFailureException;
import de.cybenix.io.BufferedStreams;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorInputStream;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.eclipse.rdf4j.rio.RDFFormat;
import org.eclipse.rdf4j.rio.Rio;
import org.eclipse.rdf4j.rio.UnsupportedRDFormatException;

public class RDFInputs {

  /**
   * 300 * 1048576 = 314,572,800 bytes, which still fits in int arithmetic. Caps every estimated
   * size.
   */
  public static final long MAX_ESTIMATED_SIZE = 300 * (1024 * 1024); //~ 300 mb

  /**
   * File names are matched through Rio directly and never consult this set. It only limits
   * MIME-type matching for URL sources.
   */
  public static final Set<RDFFormat> SUPPORTED_FORMATS =
    Set.of(RDFFormat.JSONLD, RDFFormat.N3, RDFFormat.TURTLE, RDFFormat.RDFJSON, RDFFormat.BINARY, RDFFormat.TRIG,
      RDFFormat.TRIX, RDFFormat.TRIGSTAR, RDFFormat.NTRIPLES, RDFFormat.RDFXML, RDFFormat.TURTLESTAR);


  /*
  ================================
      Archive related methods
  ================================
   */

  public static int countArchiveEntries(File file) {
    // Counts every non-directory entry whose name maps to an RDF format, matching the index scans
    // further below.
    int entries = 0;
    try (ArchiveInputStream stream = openArchive(file)) {
      ArchiveEntry entry;
      while ((entry = stream.getNextEntry()) != null) {
        if (entry.isDirectory()) {
          continue;
        }
        final String fileName = entry.getName();
        if (getFormatForFileName(fileName).isPresent()) {
          entries++;
        }
      }
    } catch (IOException | ArchiveException ex) {
      throw new RuntimeException(ex);
    }

    return entries;
  }

  /*
  ===============================
        General stream methods
  ================================
   */

  static List<RDFInput> fromObject(Object source) {
    List<RDFInput> result;
    // Dispatch on the runtime type. Lists recurse, so nested lists are flattened in order.
    if (source instanceof File) {
      result = fromFile((File) source);
    } else if (source instanceof Path) {
      result = fromFile(((Path) source).toFile());
    } else if (source instanceof URL) {
      result = fromUrl((URL) source);
    } else if (source instanceof URI) {
      try {
        result = fromUrl(((URI) source).toURL());
      } catch (MalformedURLException ex) {
        throw new RuntimeException(ex);
      }
    } else if (source instanceof List) {
      result = ((List<?>) source).stream()
        .flatMap(o -> fromObject(o).stream())
        .collect(Collectors.toCollection(ArrayList::new));
    } else {
      // Any other type is rejected rather than converted.
      throw new IllegalArgumentException("Cannot convert object of type " + source.getClass().getName() + " to an RDF source.");
    }

    return result;
  }

  /**
   * Estimates the number of triples that this source can yield.
   *
   * @param source - a file path or directory
   * @return estimated number of triples.
   */
  public static long estimateTriples(Path source) {
    return estimateTriples((Object) source);
  }

  /**
   * Estimates the number of triples that this source can yield.
   *
   * @param source - a file or directory
   * @return estimated number of triples.
   */
  public static long estimateTriples(File source) {
    return estimateTriples((Object) source);
  }

  private static long estimateTriples(Object source) {
    return fromObject(source).stream()
      .mapToLong(RDFInput::estimateTriples)
      .sum();
  }

  /*
  ================================
        File related methods
  ================================
   */

  public static List<RDFInput> fromFile(File file) {
    // A missing path fails immediately rather than yielding an empty list.
    if (!file.exists()) {
      throw new IllegalArgumentException("Cannot convert given file into a streamable RDF input source because it does not exist: " + file.getAbsolutePath());
    }

    // Order matters: directories first, then archives, then compression. A file detected as both
    // an archive and a compressed file is treated as an archive. Each check reopens the file.
    if (file.isDirectory()) {
      return fromDirectory(file);
    } else if (isArchiveFile(file)) {
      return readArchiveEntries(file);
    } else if (isCompressedFile(file)) {
      return List.of(compressedFileSource(file));
    } else {
      return openFileSource(file).map(List::of).orElseGet(List::of);
    }
  }

  public static List<RDFInput> fromUrl(URL url) {
    return openUrlSource(url).map(List::of).orElseGet(List::of);
  }

  private static Optional<RDFInput> openUrlSource(URL url) {
    try {
      return Optional.of(new UrlSource(url));
    } catch (HierarchyFailureException e) {
      // Rethrown unchanged so an existing failure is not wrapped a second time.
      throw e;
    } catch (Exception e) {
      // Any other construction failure, such as an unreachable URL or an unsupported format, is
      // wrapped with the URL in the message.
      throw new HierarchyFailureException("Could not use the provided object as RDF source: " + url, e);
    }
  }

  private static List<RDFInput> fromDirectory(File directory) {
    // Walks recursively, so files in subdirectories and archives inside the tree are expanded too.
    try (Stream<Path> walk = Files.walk(Paths.get(directory.toString()))) {
      return walk.filter(Files::isRegularFile)
        .sorted(Comparator.comparing(Path::toString))
        .flatMap(f -> {
          try {
            return fromFile(f.toFile()).stream();
          } catch (UnsupportedRDFormatException ignored) {
          }
          return Stream.empty();
        }).collect(Collectors.toList());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private static Optional<RDFInput> openFileSource(File file) {
    try {
      return Optional.of(new PlainFileSource(file));
    } catch (Exception ex) {
      // Every constructor failure is reported as an unsupported format, so a directory walk skips
      // such files too.
      throw new UnsupportedRDFormatException("RDF Format of provided file is not supported: " + file);
    }
  }

  public static boolean isSupportedFileName(String fileName) {
    return getFormatForFileName(fileName).isPresent();
  }

  private static RDFInput compressedFileSource(File file) {
    return new CompressedFileSource(file);
  }

  static String stripExtension(String fileName) {
    // Removes only the last extension, e.g. "data.nt.gz" becomes "data.nt". The name must contain
    // a dot.
    return fileName.substring(0, fileName.lastIndexOf("."));
  }

  /*
  ===================================
      (Compressed) Archive related
  ===================================
   */

  /**
   * Determine whether the specified file is an archive file.
   *
   * @param file the file to test
   * @return true if the file is an archive file, false otherwise
   */
  public static boolean isArchiveFile(File file) {
    if (file.isDirectory()) {
      return false;
    }

    return isArchiveStream(fileStreamSupplier(file));
  }

  static SourceType detectSourceType(Supplier<InputStream> supplier) {
    // The supplier is called once per check, up to twice, so it must return a fresh stream each
    // time.
    if (isCompressedStream(supplier)) {
      return SourceType.COMPRESSED_FILE;
    } else if (isArchiveStream(supplier)) {
      return SourceType.ARCHIVE;
    }

    return SourceType.UNCOMPRESSED_FILE;
  }

  static InputStream wrapStream(SourceType streamType, InputStream stream) {
    switch (streamType) {
      case UNCOMPRESSED_FILE: {
        return stream;
      }
      case ARCHIVE: {
        try {
          return wrapArchiveStream(stream);
        } catch (ArchiveException ex) {
          throw new RuntimeException(ex);
        }
      }
      case COMPRESSED_FILE: {
        try {
          return wrapCompressedStream(stream);
        } catch (CompressorException ex) {
          throw new RuntimeException(ex);
        }
      }
    }

    // Reached only for a constant that is not handled above.
    throw new IllegalArgumentException("Source format type not supported: " + streamType);
  }

  private static Supplier<InputStream> fileStreamSupplier(File file) {
    return () -> BufferedStreams.openFile(file.toPath());
  }

  /**
   * Determine whether the specified stream is an archive stream.
   *
   * @param streamSupplier stream to be tested
   * @return true if the stream is an archive stream, false otherwise
   */
  public static boolean isArchiveStream(Supplier<InputStream> streamSupplier) {
    // Wrapped because format detection in commons-compress needs a stream that supports mark and
    // reset.
    try (final BufferedInputStream stream = new BufferedInputStream(streamSupplier.get())) {
      final ArchiveInputStream archiveInputStream =
        new ArchiveStreamFactory().createArchiveInputStream(stream);

      archiveInputStream.close();

      return true;
    } catch (ArchiveException ignored) {
      return false;
    } catch (IOException ignored) {
      // Unreadable input counts as "not an archive" instead of failing.
      return false;
    }
  }

  /**
   * Determine whether the specified file is a compressed file.
   *
   * @param file the file to test
   * @return true if the file is a compressed file, false otherwise
   */
  public static boolean isCompressedFile(File file) {
    if (file.isDirectory()) {
      return false;
    }

    return isCompressedStream(fileStreamSupplier(file));
  }


  /**
   * Determine whether the specified stream is a compressed stream.
   *
   * @param streamSupplier stream to be tested
   * @return true if the stream is a compressed stream, false otherwise
   */
  public static boolean isCompressedStream(Supplier<InputStream> streamSupplier) {
    // Same buffering requirement as archive detection: detection needs mark and reset.
    try (final BufferedInputStream stream = new BufferedInputStream(streamSupplier.get())) {
      final CompressorInputStream compressorInputStream =
        new CompressorStreamFactory().createCompressorInputStream(stream);

      compressorInputStream.close();
      return true;
    } catch (CompressorException ignored) {
      return false;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Open an input stream for the given archive, unpack and yield all entries
   * with matching file extension.
   *
   * @param file the file to read and unpack
   * @return a list of all entries
   */
  public static List<RDFInput> readArchiveEntries(File file) {
    // Every entry is located by a fresh scan from the start of the archive. For n entries the
    // archive is therefore read n + 1 times.
    final int entryCount = countArchiveEntries(file);
    final List<RDFInput> entries = new ArrayList<>(entryCount);

    for (int index = 0; index < entryCount; index++) {
      final Optional<RDFInput> entry = getArchiveEntrySource(file, index);
      if (!entry.isPresent()) {
        // The index scan skips directories and unsupported names, just as the count does.
        throw new IllegalStateException(String.format("RDF archive entry at position %s does not exist.", index));
      }

      entries.add(entry.get());
    }

    return entries;
  }

  public static Optional<RDFFormat> getFormatForFileName(String fileName) {
    return Rio.getParserFormatForFileName(fileName);
  }

  public static Optional<RDFInput> getArchiveEntrySource(
    File file, int targetIndex) {
    try (final ArchiveInputStream stream = openArchive(file)) {
      ArchiveEntry entry;

      // The index counts only non-directory entries with a supported name. It must match the
      // counting in openArchiveEntryStream and getArchiveEntry, or indices point at different
      // entries.
      int index = 0;
      while ((entry = stream.getNextEntry()) != null) {
        if (entry.isDirectory()) {
          continue;
        }

        final String fileName = entry.getName();
        if (!getFormatForFileName(fileName).isPresent()) {
          continue;
        }

        if (index == targetIndex) {
          return Optional.of(new ArchiveEntrySource(file, entry, targetIndex));
        }

        index++;
      }
    } catch (IOException | ArchiveException ex) {
      throw new RuntimeException(ex);
    }

    return Optional.empty();
  }

  /**
   * Opens the archive and positions the stream at the entry with the given index
   * among the non-directory entries with a supported file name.
   * The returned stream stays open.
   */
  public static Optional<ArchiveInputStream<?>> openArchiveEntryStream(File file, int targetIndex) {
    ArchiveInputStream stream = null;
    try {
      // Not in try-with-resources, because on success the open stream is handed to the caller, who
      // must close it.
      stream = openArchive(file);
      ArchiveEntry entry;

      int index = 0;
      while ((entry = stream.getNextEntry()) != null) {
        if (entry.isDirectory()) {
          continue;
        }

        final String fileName = entry.getName();
        if (!getFormatForFileName(fileName).isPresent()) {
          continue;
        }

        if (index == targetIndex) {
          // Reading from the returned stream yields only the bytes of the current entry.
          return Optional.of(stream);
        }

        index++;
      }
      // Closed here when no entry matched the index.
      stream.close();
    } catch (IOException | ArchiveException ex) {
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException closeEx) {
          ex.addSuppressed(closeEx);
        }
      }
      throw new RuntimeException(ex);
    }

    return Optional.empty();
  }

  public static Optional<ArchiveEntry> getArchiveEntry(File file, int targetIndex) {
    try (ArchiveInputStream stream = openArchive(file)) {
      ArchiveEntry entry;

      int index = 0;
      while ((entry = stream.getNextEntry()) != null) {
        if (entry.isDirectory()) {
          continue;
        }

        final String fileName = entry.getName();
        if (!getFormatForFileName(fileName).isPresent()) {
          continue;
        }

        if (index == targetIndex) {
          return Optional.of(entry);
        }

        index++;
      }
    } catch (IOException | ArchiveException ex) {
      throw new RuntimeException(ex);
    }

    return Optional.empty();
  }

  static ArchiveInputStream<?> openArchive(File file) throws ArchiveException {
    return wrapArchiveStream(BufferedStreams.openFile(file.toPath()));
  }

  static ArchiveInputStream<?> wrapArchiveStream(InputStream baseStream) throws ArchiveException {
    return new ArchiveStreamFactory().createArchiveInputStream(new BufferedInputStream(baseStream));
  }

  static CompressorInputStream openCompressedFile(File file) throws FileNotFoundException, CompressorException {
    return wrapCompressedStream(BufferedStreams.openFile(file.toPath()));
  }

  static CompressorInputStream wrapCompressedStream(InputStream baseStream) throws CompressorException {
    // Buffered for the same mark and reset requirement that compressor detection has.
    final BufferedInputStream bufferedStream = new BufferedInputStream(baseStream);
    return new CompressorStreamFactory().createCompressorInputStream(bufferedStream);
  }
}
