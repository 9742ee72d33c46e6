package de.cybenix.rdf.parsing.input;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import de.cybenix.rdf.exception.RdfException;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.StreamingNotSupportedException;
import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorInputStream;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.eclipse.rdf4j.rio.RDFFormat;
import org.eclipse.rdf4j.rio.Rio;
import org.eclipse.rdf4j.rio.UnsupportedRDFormatException;
import org.tinylog.Logger;

/**
 * Tries to create streamable RDF data source objects from the given input.
 */
public class RdfInputs {

    /**
     * Upper limit for the size used in triple count estimation
     */
    public static final long MAX_CAPPED_SIZE = 300 * 1024 * 1024;

    /**
     * Supported RDF Formats
     */
    public static final Set<RDFFormat> SUPPORTED_FORMATS = Set.of(
            RDFFormat.JSONLD,
            RDFFormat.N3,
            RDFFormat.TURTLE,
            RDFFormat.RDFJSON,
            RDFFormat.BINARY,
            RDFFormat.TRIG,
            RDFFormat.TRIX,
            RDFFormat.TRIGSTAR,
            RDFFormat.NTRIPLES,
            RDFFormat.RDFXML,
            RDFFormat.TURTLESTAR);

    /**
     * Obtains the number of archived entries that can be read
     *
     * @param archiveFile the file of the archive
     * @return the number of archived entries
     */
    public static int countArchiveEntries(File archiveFile) {
        // Counts every entry whose name maps to a Rio parser. This must agree with the index
        // filter in openArchiveEntry.
        int count = 0;

        try (ArchiveInputStream inputStream = RdfInputs.openArchive(archiveFile)) {
            ArchiveEntry entry = inputStream.getNextEntry();

            while (entry != null) {
                if (!entry.isDirectory() && Rio.getParserFormatForFileName(entry.getName()).isPresent()) {
                    count++;
                }
                entry = inputStream.getNextEntry();

            }
        } catch (ArchiveException | IOException e) {
            throw new RuntimeException(e);
        }
        return count;
    }

    /**
     * Tries to convert the given object into a list of RDF source objects by trying several conversion strategies.
     *
     * @param object object to be counted and converted to a streamable RDF source
     * @return A list of streamable RDF inputs.
     * @throws IllegalArgumentException If the given object cannot be interpreted as an RDF source.
     */
    static List<RdfInput> toInputs(Object object) {
        // Path and URI are normalised to File and URL. A list is flattened recursively with its
        // order kept.
        if (object instanceof File file) {
            return toInputs(file);
        } else if (object instanceof Path path) {
            return toInputs(path.toFile());
        } else if (object instanceof URL url) {
            return toInputs(url);
        } else if (object instanceof URI uri) {
            try {
                return toInputs(uri.toURL());
            } catch (MalformedURLException e) {
                throw new RuntimeException(e);
            }
        } else if (object instanceof List<?> list) {
            return list.stream()
                    .flatMap(o -> RdfInputs.toInputs((Object) o).stream())
                    .collect(Collectors.toCollection(ArrayList::new));
        } else {
            throw new IllegalArgumentException("Cannot convert object of type " + object.getClass().getName() + " to an RDF source.");
        }
    }

    /**
     * Tries to convert the given RDF file path, count the number of triples it contains
     * by trying several conversion strategies.
     *
     * @param rdfSourcePath A path to RDF data in some well-known format such as Turtle, RDF/XML and so on.
     * @return The number of triples the RDF document contains.
     * @throws IllegalArgumentException If the given file cannot be interpreted as an RDF source.
     */
    public static long countTriples(Path rdfSourcePath) {
        return countTriples((Object) rdfSourcePath);
    }

    /**
     * Tries to convert the given RDF file, count the number of triples it contains
     * by trying several conversion strategies.
     *
     * @param file A file pointing to RDF data in some well-known format such as Turtle, RDF/XML and so on.
     * @return The number of triples the RDF document contains.
     * @throws IllegalArgumentException If the given file cannot be interpreted as an RDF source.
     */
    public static long countTriples(File file) {
        return countTriples((Object) file);
    }

    /**
     * Tries to convert the given object, count the number of triples it contains
     * by trying several conversion strategies.
     *
     * @param object object to be counted and converted to a streamable RDF source
     * @return The number of triples the rdf source contains
     * @throws IllegalArgumentException If the given data cannot be interpreted as an RDF source.
     */
    private static long countTriples(Object object) {
        // Each input is streamed once for sampling. URL inputs add 0.
        return toInputs(object).stream()
                .mapToLong(RdfInput::estimateTriples)
                .sum();
    }

    /**
     * Tries to convert the given file into a list of streamable RDF inputs by trying several conversion strategies.
     *
     * @param file raw RDF file
     * @return A list of streamable RDF inputs.
     * @throws IllegalArgumentException If the given data cannot be interpreted as an RDF source.
     */
    public static List<RdfInput> toInputs(File file) {
        // Order matters: archive detection runs before compression detection, so a stream both
        // factories accept becomes an archive. Each probe opens the file again from the start.
        if (!file.exists()) {
            throw new IllegalArgumentException("Cannot convert given file into a streamable RDF input source because it does not exist: " + file.getAbsolutePath());
        } else if (file.isDirectory()) {
            return inputsFromDirectory(file);
        } else if (isArchiveFile(file)) {
            return readArchiveEntries(file);
        } else if (isCompressedFile(file)) {
            return List.of(compressedInput(file));
        } else {
            // An unsupported file name throws UnsupportedRDFormatException rather than yielding an
            // empty list.
            return tryPlainFileInput(file)
                    .map(List::of)
                    .orElseGet(List::of);
        }
    }

    /**
     * Tries to convert the given URL into a list of streamable RDF inputs.
     *
     * @param httpUrl URL to RDF data source
     * @return A list of streamable RDF inputs.
     * @throws RdfException If the given URL cannot be used as an RDF source.
     */
    public static List<RdfInput> toInputs(URL httpUrl) {
        return tryUrlInput(httpUrl)
                .map(List::of)
                .orElseGet(List::of);
    }

    private static Optional<RdfInput> tryUrlInput(URL httpUrl) {
        try {
            // Construction already does network I/O, negotiating the connection and sniffing the
            // content.
            return Optional.of(new UrlInput(httpUrl));
        } catch(RdfException rdfEx) {
            // Rethrown unchanged so the collected negotiation messages are not wrapped a second
            // time.
            throw rdfEx;
        } catch (Exception e) {
            // Anything else, for example a rejected archive, becomes an RdfException naming the
            // URL.
            throw new RdfException("Could not use the provided object as RDF source: " + httpUrl, e);
        }
    }

    private static List<RdfInput> inputsFromDirectory(File file) {
        // Files.walk holds open directory handles, so the stream must be closed.
        try (Stream<Path> stream = Files.walk(Paths.get(file.toString()))) {
            return stream
                    .filter(Files::isRegularFile)
                    .sorted(Comparator.comparing(Path::toString))
                    .flatMap(path -> {
                        try {
                            return RdfInputs.toInputs(path.toFile()).stream();
                        } catch (UnsupportedRDFormatException unsupported) {
                            return Stream.<RdfInput>of();
                        }
                    })
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static Optional<RdfInput> tryPlainFileInput(File file) {
        try {
            return Optional.of(new PlainFileInput(file));
        } catch (Exception e) {
            throw new UnsupportedRDFormatException("RDF Format of provided file is not supported: " + file);
        }
    }

    public static boolean isSupportedFileName(String fileName) {
        return formatForFileName(fileName).isPresent();
    }

    private static RdfInput compressedInput(File file) {
        return new CompressedFileInput(file);
    }

    static String stripExtension(String compressedFileName) {
        // Precondition: the name contains a dot; otherwise substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        return compressedFileName.substring(0, compressedFileName.lastIndexOf("."));
    }

    /**
     * Tests if the given file is an archive.
     *
     * @param file raw data file
     * @return true if is an archive, else false
     */
    public static boolean isArchiveFile(File file) {
        if (file.isDirectory()) {
            return false;
        }
        // Reads the file from its start through a new stream. Any read or detection failure counts
        // as "not an archive".
        return isArchive(fileStreamSupplier(file));
    }

    /**
     * Tests if the given URL points to an archive.
     *
     * @param url raw data
     * @return true if is an archive, else false
     */
    public static boolean isArchiveUrl(URL url) {
        return isArchive(urlStreamSupplier(url));
    }

    /**
     * Every call negotiates again and opens a new connection.
     */
    public static Supplier<InputStream> urlStreamSupplier(URL url) {
        return () -> {
            try {
                return negotiateConnection(url).get().getInputStream();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        };
    }

    /**
     * Returns a supplier rather than a connection, because a URLConnection's stream can be read
     * only once. The probe connection below is consumed and discarded.
     */
    public static Supplier<URLConnection> negotiateConnection(URL url) {
        // First, try without any accept headers
        // if that doesn't work try them
        List<AbstractMap.SimpleEntry<String, Supplier<URLConnection>>> connectionSuppliers = List.of(
                new AbstractMap.SimpleEntry<String, Supplier<URLConnection>>("default", () -> {
                    try {
                        return url.openConnection();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }),
                acceptHeaderSupplier(url, "text/turtle"),
                acceptHeaderSupplier(url, "*/*")
        );

        List<String> exceptions = new ArrayList<>();
        for (AbstractMap.SimpleEntry<String, Supplier<URLConnection>> connectionSupplier : connectionSuppliers) {
            URLConnection connection = null;
            try {
                String acceptHeaderInfo = connectionSupplier.getKey();
                connection = connectionSupplier.getValue().get();
                Logger.debug("Trying to read url {} with parameters {}", url, connectionSupplier.getKey());
                // Reading the response code sends the request. Anything other than 200, including
                // redirects not followed automatically, rejects this attempt.
                if (connection instanceof HttpURLConnection httpUrlConnection) {
                    // Before sampling the stream, check if the response code is ok
                    int responseCode = httpUrlConnection.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        throw new IOException("Was not able to connect httpUrl " + url + " with parameters " + acceptHeaderInfo + ". Reason: Expected response code 200 but got " + responseCode);
                    }
                }
                // Test if we can read something from the stream
                try (InputStream inputStream = connection.getInputStream()) {
                    // At least one byte must be readable; an empty body counts as failure.
                    int readByte = inputStream.read();
                    if (readByte >= 0) {
                        return connectionSupplier.getValue();
                    } else {
                        throw new IOException("Was not able to read url " + url + " with parameters " + acceptHeaderInfo + ". Reason: Was not able to read inputstream");
                    }
                }
            } catch (Throwable e) {
                // Throwable is caught so that any failure moves on to the next attempt; its
                // message is kept for the final error.
                exceptions.add(e.getMessage());
            }
            // A non-HTTP connection, or a null one because opening failed, ends the loop after the
            // first attempt. The HttpURLConnection cast in acceptHeaderSupplier is therefore
            // reached only for HTTP URLs.
            if (!(connection instanceof HttpURLConnection)) {
                // Only if the connection is a HTTP-connection, it could be worthwhile to retry with different headers
                break;
            }
        }
        // Reached only when no attempt yielded a readable stream. The message lists every
        // attempt's error, one per line.
        throw new RdfException(String.join("\n",exceptions));
    }

    /**
     * Provides connection supplier for a specific Accept header
     *
     * @param url url to which connection should be established
     * @param acceptHeader string attached to Accept-Header field when establishing a connection with the URL
     * @return supplier providing connection with Accept-Header included
     */
    private static AbstractMap.SimpleEntry<String, Supplier<URLConnection>> acceptHeaderSupplier(URL url, String acceptHeader) {
        return new AbstractMap.SimpleEntry<>("Accept Header: " + acceptHeader, () -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                if (url.getUserInfo() != null) {
                    // User info is sent as given ("user:password"), Base64-encoded with the
                    // platform default charset.
                    String basicAuth = "Basic " + new String(Base64.getEncoder().encode(url.getUserInfo().getBytes()));
                    connection.setRequestProperty("Authorization", basicAuth);
                }
                connection.setRequestProperty("Accept", acceptHeader);
                return connection;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Compression is checked before archive format, the reverse of toInputs(File). Each check
     * pulls a new stream from the supplier.
     */
    static SourceType detectSourceType(Supplier<InputStream> supplier) {
        if (isCompressed(supplier)) {
            return SourceType.COMPRESSED_FILE;
        } else if (isArchive(supplier)) {
            return SourceType.ARCHIVE;
        } else {
            return SourceType.UNCOMPRESSED_FILE;
        }
    }

    /**
     * Wraps the given stream according to the type; UNCOMPRESSED_FILE returns it as is.
     */
    static InputStream openDecoded(SourceType type, InputStream inputStream) {
        return switch (type) {
            case UNCOMPRESSED_FILE -> inputStream;
            case ARCHIVE ->  {
                try {
                    yield RdfInputs.openArchive(inputStream);
                } catch (ArchiveException e) {
                    throw new RuntimeException(e);
                }
            }
            case COMPRESSED_FILE -> {
                try {
                    yield RdfInputs.openCompressed(inputStream);
                } catch (CompressorException e) {
                    throw new RuntimeException(e);
                }
            }
            default -> throw new IllegalArgumentException("Source format type not supported: " + type);
        };
    }

    private static Supplier<InputStream> fileStreamSupplier(File file) {
        return () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        };
    }

    /**
     * Tries to read an archive stream to test if there is an archive entry at all.
     *
     * @param supplier a data supplier
     * @return true if seems to be an archive, else false
     */
    public static boolean isArchive(Supplier<InputStream> supplier) {
        // Buffering is required because factory auto-detection needs mark/reset. The probe stream
        // is closed on every path.
        try (BufferedInputStream in = new BufferedInputStream(supplier.get())) {
            ArchiveInputStream<?> inputStream = new ArchiveStreamFactory().createArchiveInputStream(in);
            inputStream.close();
            return true;
        } catch (StreamingNotSupportedException e) {
            return false;
        } catch (ArchiveException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Tests if a URL points to a compressed resource.
     *
     * @param url the URL
     * @return true if is compressed, else false
     */
    public static boolean isCompressedUrl(URL url) {
        return isCompressed(urlStreamSupplier(url));
    }

    /**
     * Tests if a file is compressed.
     *
     * @param file the file
     * @return true if is compressed, else false
     */
    public static boolean isCompressedFile(File file) {
        if (file.isDirectory()) {
            return false;
        }
        return isCompressed(fileStreamSupplier(file));
    }

    /**
     * Tries to read a stream to test if there is compressed data at all.
     *
     * @param supplier a data supplier
     * @return true if seems to be compressed, else false
     */
    public static boolean isCompressed(Supplier<InputStream> supplier) {
        try (BufferedInputStream in = new BufferedInputStream(supplier.get())){
            // Same probe as isArchive, but for single-stream compressors such as gzip or bzip2.
            CompressorInputStream inputStream = new CompressorStreamFactory().createCompressorInputStream(in);
            inputStream.close();
            return true;
        } catch (CompressorException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates a list of RDF input data sources from an archive file.
     *
     * @param archiveFile zip or tar file with valid archive entries against which at least one compression algorithm is tried
     * @return List of valid RDF input files
     */
    public static List<RdfInput> readArchiveEntries(File archiveFile) {
        // Two passes: count first, then open each entry by index. Each openArchiveEntry call
        // rescans from the start, so n entries take n + 1 scans.
        int numEntries = countArchiveEntries(archiveFile);
        List<RdfInput> inputs = new ArrayList<>(numEntries);
        for (int i = 0; i < numEntries; i++) {
            Optional<RdfInput> entry = openArchiveEntry(archiveFile, i);
            if (entry.isPresent()) {
                inputs.add(entry.get());
            } else {
                // Thrown when the count and the index filter disagree about which entries qualify.
                throw new IllegalStateException(String.format("RDF archive entry at position %s does not exist.", i));
            }
        }
        return inputs;
    }

    /**
     * Determines the RDF serialization format of an RDF document from the file name extension.
     *
     * @param fileName the name of the file where the RDF document is stored
     * @return An Optional RDFFormat instance that matches the given name
     * or {@link Optional#empty()} if no RDFParser was registered for the extension.
     */
    public static Optional<RDFFormat> formatForFileName(String fileName) {
        // Rio's registered parsers decide support, which can include formats outside
        // SUPPORTED_FORMATS.
        return Rio.getParserFormatForFileName(fileName);
    }

    /**
     * Opens an archive entry.
     *
     * @param archiveFile file of the archive
     * @param entryIndex  index that identifies the entry
     * @return an entry of the archive view
     */
    public static Optional<RdfInput> openArchiveEntry(File archiveFile, int entryIndex) {
        // Indices count only non-directory entries with supported names. The same filter is
        // repeated in openArchiveStream and findArchiveEntry and must stay identical.
        try (ArchiveInputStream inputStream = openArchive(archiveFile)) {
            ArchiveEntry entry = inputStream.getNextEntry();

            int entryCounter = 0;
            while (entry != null) {
                if (!entry.isDirectory() && RdfInputs.isSupportedFileName(entry.getName())) {
                    if (entryCounter == entryIndex) {
                        // Only the entry's metadata is used; the archive stream is closed on
                        // return.
                        return Optional.of(new ArchiveEntryInput(archiveFile, entry, entryIndex));
                    }
                    entryCounter++;
                }
                entry = inputStream.getNextEntry();
            }
        } catch (ArchiveException | IOException e) {
            throw new RuntimeException(e);
        }
        return Optional.empty();
    }

    /**
     * Returns a stream of the archive where the current open position is the requested archive entry.
     *
     * @param archiveFile zip or tar file with valid archive entries against which at least one compression algorithm is tried
     * @param entryIndex  index that identifies the entry
     * @return stream that is currently positioned at the requested file stream
     */
    public static Optional<ArchiveInputStream<?>> openArchiveStream(File archiveFile, int entryIndex) {
        // Not try-with-resources: on success the stream stays open at the entry and the caller
        // owns it. Reading it yields only that entry's bytes.
        ArchiveInputStream inputStream = null;
        try {
            inputStream = openArchive(archiveFile);
            ArchiveEntry entry = inputStream.getNextEntry();

            int entryCounter = 0;
            while (entry != null) {
                if (!entry.isDirectory() && RdfInputs.isSupportedFileName(entry.getName())) {
                    if (entryCounter == entryIndex) {
                        return Optional.of(inputStream);
                    }
                    entryCounter++;
                }
                entry = inputStream.getNextEntry();
            }
            // Closed only when no entry matches the index.
            inputStream.close();
        } catch (ArchiveException | IOException e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeEx) {
                    e.addSuppressed(closeEx);
                }
            }
            throw new RuntimeException(e);
        }
        return Optional.empty();
    }

    /**
     * Finds an archive entry without reading its content.
     *
     * @param archiveFile zip or tar file with valid archive entries against which at least one compression algorithm is tried
     * @param entryIndex  index that identifies the entry
     * @return entry of archive object if entry exists
     */
    public static Optional<ArchiveEntry> findArchiveEntry(File archiveFile, int entryIndex) {
        try (ArchiveInputStream inputStream = openArchive(archiveFile)) {
            // Returns the entry metadata only; its content is never read.
            ArchiveEntry entry = inputStream.getNextEntry();

            int entryCounter = 0;
            while (entry != null) {
                if (!entry.isDirectory() && RdfInputs.isSupportedFileName(entry.getName())) {
                    if (entryCounter == entryIndex) {
                        return Optional.of(entry);
                    }
                    entryCounter++;
                }
                entry = inputStream.getNextEntry();
            }
        } catch (ArchiveException | IOException e) {
            throw new RuntimeException(e);
        }
        return Optional.empty();
    }

    /**
     * Opens an inputstream-backed archive stream corresponding to a zip or tar file for reading it like a collection.
     *
     * @param archiveFile zip or tar file with valid archive entries against which at least one compression algorithm is tried
     * @return an {@link ArchiveInputStream} backed by an {@link java.io.InputStream}
     * @throws FileNotFoundException if file does not exist
     */
    static ArchiveInputStream<?> openArchive(File archiveFile) throws FileNotFoundException, ArchiveException {
        return openArchive(new FileInputStream(archiveFile));
    }

    static ArchiveInputStream<?> openArchive(InputStream inputStream) throws ArchiveException {
        // Auto-detection requires mark support, hence the BufferedInputStream.
        ArchiveInputStream<?> archiveInputStream =
                new ArchiveStreamFactory().createArchiveInputStream(new BufferedInputStream(inputStream));
        return archiveInputStream;
    }

    /**
     * Opens a decompressing stream corresponding to a compressed file.
     *
     * @param archiveFile compressed file
     * @return a {@link CompressorInputStream} backed by an {@link java.io.InputStream}
     * @throws FileNotFoundException if file does not exist
     */
    static CompressorInputStream openCompressed(File archiveFile) throws FileNotFoundException, CompressorException {
        return openCompressed(new FileInputStream(archiveFile));
    }

    static CompressorInputStream openCompressed(InputStream inputStream) throws CompressorException {
        // Auto-detection requires mark support, hence the buffering.
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        CompressorInputStream compressedInputStream =
                new CompressorStreamFactory().createCompressorInputStream(bufferedInputStream);
        return compressedInputStream;
    }

}
