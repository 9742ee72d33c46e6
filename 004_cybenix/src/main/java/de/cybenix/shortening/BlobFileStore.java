package de.cybenix.shortening;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Appends the full form of each shortened IRI to a file, one line per IRI: the short form, a tab,
 * the full form. Each short form is written once per store.
 */
public class BlobFileStore extends AbstractShortener {

    private File file;
    private transient BufferedWriter writer;
    private final transient Set<String> written = ConcurrentHashMap.newKeySet();

    public BlobFileStore(int threshold, String scheme, File file) {
        super(threshold, scheme);
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /**
     * Points the store at another file, for example after the store was read back.
     */
    public synchronized void setFile(File file) {
        closeWriter();
        this.file = file;
    }

    @Override
    protected synchronized void store(String shortIri, String iri) {
        if (!written.add(shortIri)) {
            return;
        }
        try {
            if (writer == null) {
                File parent = file.getAbsoluteFile().getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8));
            }
            writer.write(shortIri);
            writer.write('\t');
            writer.write(iri);
            writer.write('\n');
        } catch (IOException e) {
            written.remove(shortIri);
            throw new UncheckedIOException("Cannot store IRI in " + file, e);
        }
    }

    private void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot close " + file, e);
            } finally {
                writer = null;
            }
        }
    }

    @Override
    public synchronized void close() {
        closeWriter();
    }
}
