/*
 * Represents a single compressed RDF file whose format comes from the name minus its last
 * extension, so data.ttl.gz is read as Turtle. The uncompressed size is unknown, so it assumes ten
 * times the file length, capped at MAX_ESTIMATED_SIZE. Each stream request opens a fresh
 * decompressing stream.
 */
package de.cybenix.input.source;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.function.Supplier;

import org.apache.commons.compress.compressors.CompressorException;

/**
 * Compressed file
 */
public class CompressedFileSource extends RDFInput {

  private final File file;
  private final long estimatedSize;
  private final double sizeRatio;

  public CompressedFileSource(File file) {
    super(file.getName());

    this.file = file;
    setFormatFromName(RDFInputs.stripExtension(file.getName()));
    final long fileSize = file.length() * 10; // Assume 10 times compression ratio
    this.estimatedSize = Long.min(fileSize, RDFInputs.MAX_ESTIMATED_SIZE);
    // For example, a 50 MiB file is assumed to hold 500 MiB, which is capped to 300 MiB, giving a
    // ratio of 0.6.
    sizeRatio = estimatedSize / (double) fileSize;
  }

  @Override
  public long getEstimatedSize() {
    return estimatedSize;
  }

  @Override
  public double getSizeRatio() {
    return sizeRatio;
  }

  @Override
  public Supplier<InputStream> openStream() {
    return () -> {
      try {
        return RDFInputs.openCompressedFile(file);
      } catch (FileNotFoundException | CompressorException ex) {
        // Open and decompressor failures surface as RuntimeException only when the supplier is
        // called, not when openStream returns.
        throw new RuntimeException(ex);
      }
    };
  }

  @Override
  public boolean isEstimable() {
    return true;
  }

  @Override
  public boolean isPlainFile() {
    return false;
  }

  @Override
  public <T> T accept(RDFInputVisitor<T> visitor) {
    return visitor.visit(this);
  }

  public File getFile() {
    return file;
  }
}
