/*
 * Represents an uncompressed RDF file whose format comes from the full file name; an unsupported
 * name makes setFormatFromName throw UnsupportedRDFormatException. The size estimate is the file
 * length capped at MAX_ESTIMATED_SIZE.
 */
package de.cybenix.input.source;

import de.cybenix.io.BufferedStreams;

import java.io.File;
import java.io.InputStream;
import java.util.function.Supplier;

/**
 * File-based source for triples
 */
public class PlainFileSource extends RDFInput {

  protected File file;
  protected final long estimatedSize;

  protected final double sizeRatio;
  public PlainFileSource(File file) {
    super(file.getName());
    this.file = file;
    setFormatFromName(file.getName());

    final long fileSize = file.length();
    final long estimatedSize = Long.min(fileSize, RDFInputs.MAX_ESTIMATED_SIZE);
    this.estimatedSize = Long.min(file.length(), RDFInputs.MAX_ESTIMATED_SIZE);
    // The ratio is 1 up to the cap and shrinks above it, so a 600 MiB file gives 0.5.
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
    // Every call opens a new buffered stream on the file.
    return () -> BufferedStreams.openBuffered(file.toPath());
  }

  @Override
  public boolean isEstimable() {
    return true;
  }

  @Override
  public boolean isPlainFile() {
    return true;
  }

  @Override
  public <T> T accept(RDFInputVisitor<T> visitor) {
    return visitor.visit(this);
  }

  public File getFile() {
    return file;
  }
}
