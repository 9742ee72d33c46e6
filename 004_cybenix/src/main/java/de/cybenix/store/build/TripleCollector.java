/*
 * Encodes each triple's terms through a TermEncoder and appends the three ids directly to a
 * TripleList. Buffered triples from the constructor go in first, and parsed triples arrive through
 * parseSingle or process. After each triple a memory check may end the JVM through the abort
 * handler. With addTypeTriples set, onComplete appends one rdf:type rdf:Property triple per
 * predicate the encoder reports.
 */
package de.cybenix.store.build;

import de.cybenix.core.index.triples.StringTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.store.dictionary.TermEncoder;
import de.cybenix.dictionary.build.TripleList;
import de.cybenix.input.source.RDFInput;
import de.cybenix.parsing.ParserFactory;
import de.cybenix.progress.ProgressListener;
import de.cybenix.rdf.parse.NullCharStrippingParser;
import de.cybenix.rdf.partition.PartitionableRdfFile;
import de.cybenix.rdf2.LiteralConverter;
import de.cybenix.util.MemoryUtils;
import de.cybenix.util.NumberFormatter;

import java.util.Collection;

import javax.annotation.Nullable;

public class TripleCollector extends NullCharStrippingParser {

  private final TermEncoder encoder;
  private final TripleList triples;
  private static final long batchSize = 1000000;
  private long count;
  private Runnable abortHandler = () -> {};
  private final ProgressListener progress;
  private final boolean addTypeTriples;
  private final long memoryThreshold;

  public TripleCollector(TermEncoder encoder, TripleList triples, Collection<RDFInput> files,
                         Collection<PartitionableRdfFile> partitions, ParserFactory parserFactory,
                         int threads, final Collection<StringTriple> inputBuffer,
                         final ProgressListener progressListener, boolean addTypeTriples,
                         boolean verifyData, boolean failOnError) {

    super(files, partitions, parserFactory, threads, 1, verifyData, failOnError);
    this.progress = progressListener;
    this.encoder = encoder;
    this.triples = triples;
    this.addTypeTriples = addTypeTriples;
    // Taken from MemoryUtils.recommendedCacheMb and compared with usedMemoryMb after every triple.
    this.memoryThreshold = MemoryUtils.recommendedCacheMb();
    // Runs before the second constructor assigns abortHandler, so a low-memory exit here runs the
    // no-op default.
    addAll(inputBuffer);
  }

  public TripleCollector(TermEncoder encoder, TripleList triples, Collection<RDFInput> files,
                         Collection<PartitionableRdfFile> partitions, ParserFactory parserFactory,
                         int threads, final Collection<StringTriple> inputBuffer,
                         final ProgressListener progressListener, boolean addTypeTriples,
                         boolean verifyData, boolean failOnError,
                         @Nullable Runnable abortHandler) {

    this(encoder, triples, files, partitions, parserFactory, threads, inputBuffer, progressListener, addTypeTriples,
         verifyData, failOnError);

    // A null handler keeps the no-op default.
    if(abortHandler != null) this.abortHandler = abortHandler;
  }

  public long getCount() {
    return count;
  }

  @Override
  protected void parseSingle(StringTriple triple) {
    // Only single parsed triples have their object replaced by LiteralConverter.toInvalidLiteral's
    // result; buffered triples and those from process are encoded unchanged.
    triple.setObject(LiteralConverter.toInvalidLiteral(triple.getObject()));
    processStatement(triple);
  }

  protected void processStatement(StringTriple parsedStatement) {
    // Java evaluates the arguments left to right, so the encoder sees the subject, then the
    // predicate, then the object of each triple.
    triples.add(
      encoder.encodeComponent(parsedStatement.getSubject(), TripleRole.SUBJECT),
      encoder.encodeComponent(parsedStatement.getPredicate(), TripleRole.PREDICATE),
      encoder.encodeComponent(parsedStatement.getObject(), TripleRole.OBJECT)
    );
    ++count;
    // One progress step per million triples; a final remainder below that is not reported here.
    if(count % batchSize == 0) {
      LogContext.current().info(String.format("%s triples processed.", NumberFormatter.format(count)));
      progress.onAdvance(batchSize);
    }

    // When usedMemoryMb is below the threshold the log entry is written, and the JVM keeps running
    // only if MemoryUtils.shouldCollect returns true.
    if(MemoryUtils.usedMemoryMb() < memoryThreshold) {
      LogContext.current().info("Low on memory - triggering garbage collection.");

      if (!MemoryUtils.shouldCollect()) {
        LogContext.current().info("Terminating application due to insufficient heap space.");
        // The handler runs before System.exit(1) ends the JVM with status 1.
        abortHandler.run();
        System.exit(1);
      }
    }
  }

  @Override
  protected void onComplete() {
    if(addTypeTriples) {
      // Both ids are encoded once and reused for every type triple added below.
      long typeId = encoder.encodeComponent("http://www.w3.org/1999/02/22-rdf-syntax-ns#type", TripleRole.PREDICATE);
      long property = encoder.encodeComponent("http://www.w3.org/1999/02/22-rdf-syntax-ns#Property", TripleRole.OBJECT);

      // Declare every predicate as an rdf:Property
      encoder.getPredicates().iterator()
        .forEachRemaining(predicate -> {
          // Each predicate is encoded again in the subject role, and that id becomes the subject
          // of its type triple.
          long modelSubject = encoder.encodeComponent(predicate, TripleRole.SUBJECT);
          triples.add(modelSubject, typeId, property);
        });
    }
  }

  private void addAll(final Collection<StringTriple> inputBuffer) {
    try {
      for(StringTriple triple : inputBuffer) {
        processStatement(triple);
      }
    } catch (Exception e) {
      // Any exception from a buffered triple is rethrown wrapped in a RuntimeException, which ends
      // construction.
      throw new RuntimeException(e);
    }
  }

  @Override
  protected void process(StringTriple item) {
    processStatement(item);
  }
}
