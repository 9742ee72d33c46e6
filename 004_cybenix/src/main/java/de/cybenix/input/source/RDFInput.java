package de.cybenix.input.source;

import de.cybenix.util.TripleUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.rdf4j.rio.RDFFormat;
import org.eclipse.rdf4j.rio.UnsupportedRDFormatException;

/**
 * Abstraction for a source of RDF triples
 */
public abstract class RDFInput {

  /**
   * Shown as the source name in toString; subclasses pass a file name, an archive entry name, or
   * host plus path.
   */
  protected final String id;
  /**
   * Not final because subclasses set it inside their own constructors, after this constructor has
   * run.
   */
  protected RDFFormat format;

  public RDFInput(String id) {
    this.id = id;
  }

  public RDFFormat getFormat() {
    return format;
  }

  /**
   * @return The estimated sum of the sizes of all resources combined
   */
  abstract public long getEstimatedSize();

  /**
   * Ratio of the estimated size to the size of the not-yet-parsed data represented by this source.
   * Can be greater than 1!
   */
  abstract public double getSizeRatio();

  @Override
  public String toString() {
    return "RDFInput{" +
      "id='" + id + '\'' +
      ", rdfFormat=" + getFormat() +
      '}';
  }

  public abstract Supplier<InputStream> openStream();

  /**
   * Checks whether underlying resources can be used to estimate the total number of triples.
   */
  public abstract boolean isEstimable();
  public abstract boolean isPlainFile();
  /**
   * Estimates the number of triples that this source can yield.
   *
   * @return estimated number of triples.
   */
  public long estimateTriples() {
    try {
      // Sources that cannot be estimated count as 0, so they add nothing to sums over several
      // sources.
      if (isEstimable()) {
        try (final InputStream stream = this.openStream().get()) {
          // Raises the line-based count by 30% and truncates toward zero, e.g. 1000 lines give
          // 1300 triples. The stream is closed again before returning.
          return (long)(1.3 * TripleUtils.scaledLineCount(stream, getEstimatedSize(), getSizeRatio()));
        }
      } else {
        return 0;
      }
    } catch (IOException ignored) {
      // Read or close failures surface unchecked, so callers summing several sources are not
      // forced to handle them.
      throw new RuntimeException(ignored);
    }
  }


  /**
   * Rejects any name Rio cannot map to a parser format, before a format is assigned.
   */
  protected void setFormatFromName(String name) {
    if (!RDFInputs.isSupportedFileName(name)) {
      throw new UnsupportedRDFormatException(name);
    }

    this.format = RDFInputs.getFormatForFileName(name).orElse(RDFFormat.TURTLE);
  }

  public static List<RDFInput> fromPath(Path path) {
    // Goes through the generic dispatch, which converts the path to a File.
    return RDFInputs.fromObject(path);
  }

  public static List<RDFInput> fromFile(File file) {
    return RDFInputs.fromFile(file);
  }

  public static List<RDFInput> fromUrl(URL url) {
    return RDFInputs.fromUrl(url);
  }

  public String getId() {
    return id;
  }

  public abstract <T> T accept(RDFInputVisitor<T> visitor);
}
