/*
 * Represents one RDF entry inside an archive as an input that can be reopened on demand. It stores
 * the archive file and the entry's position among the non-directory entries with a supported name.
 * Each stream request scans the archive again up to that position. The constructor takes the
 * format from the entry name and computes a capped size estimate and a scaling ratio for triple
 * counting.
 */
package de.cybenix.input.source;

import de.cybenix.a.k.log.LogContext;

import java.io.File;
import java.io.InputStream;
import java.util.function.Supplier;

import org.apache.commons.compress.archivers.ArchiveEntry;

public class ArchiveEntrySource extends RDFInput {

  private final File file;
  private final int entryIndex;

  private long estimatedSize;

  private final double sizeRatio;

  public ArchiveEntrySource(File file, ArchiveEntry entry, int targetIndex) {
    super(entry.getName());

    this.file = file;
    setFormatFromName(entry.getName());
    estimatedSize = Long.min(entry.getSize(), RDFInputs.MAX_ESTIMATED_SIZE);
    entryIndex = targetIndex;
    if (entry.getSize() > 0) {
      // For example, a 600 MiB entry gives a 300 MiB estimate and a ratio of 0.5, while entries
      // under the cap give 1.
      this.sizeRatio = estimatedSize / (double) entry.getSize();
    } else {
      estimatedSize = RDFInputs.MAX_ESTIMATED_SIZE;
      LogContext.current().warn(String.format(
        "Original size of entry '%s' in archive '%s' is unknown."+
        " Cannot precisely estimate number of triples which might result in an undesired behavior of the progress bar.",
          entry.getName(), file.getAbsolutePath()));
      // An unknown or zero entry size falls here. The estimate becomes the cap and the entry is
      // assumed to be ten times the archive, so a 10 MiB archive gives a ratio of 300/100 = 3.
      this.sizeRatio = estimatedSize / (double) (10 * file.length());
    }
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
    // Each call opens a new archive stream positioned at the entry, and the caller must close it.
    // An index that no longer matches throws NoSuchElementException.
    return () -> RDFInputs.openArchiveEntryStream(file, entryIndex).orElseThrow();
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

  public int getEntryIndex() {
    return entryIndex;
  }
}
