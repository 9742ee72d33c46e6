/*
 * Encodes the subject, predicate and object of each triple into a TwoPassDictionary under its role
 * and counts triples as it goes. A memory check after each triple either seals the temporary
 * dictionaries and runs the garbage collector, or runs the abort handler and exits the JVM if
 * fewer than a million triples came in since the last seal. With includeAllSubjects set,
 * onComplete also encodes each predicate as a subject.
 */
package de.cybenix.store.build;

import de.cybenix.core.index.triples.StringTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.dictionary.build.TwoPassDictionary;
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

public class DictionaryBuilder extends NullCharStrippingParser {

  protected final TwoPassDictionary dictionary;
  private final long batchSize = 1000000;
  private long count;
  private Runnable abortHandler = () -> {};
  /**
   * Counts triples since the last seal and is reset to zero after each seal.
   */
  private long pendingCount = 0;
  private final long gcBatchSize = 1000000;
  private final ProgressListener progress;
  private final boolean includeAllSubjects;
  private final long memoryThreshold;

  public DictionaryBuilder(Collection<RDFInput> files, Collection<PartitionableRdfFile> partitions,
                           ParserFactory parserFactory, int threads, final TwoPassDictionary dictionary,
                           final Collection<StringTriple> inputBuffer,
                           final ProgressListener progressListener, boolean verifyData,
                           boolean includeAllSubjects, boolean failOnError) {

    super(files, partitions, parserFactory, threads, 1, verifyData, failOnError);
    this.progress = progressListener;
    this.dictionary = dictionary;
    this.includeAllSubjects = includeAllSubjects;
    // Twenty percent of the maximum heap in MB, capped at 1000. For example, 4096 MB gives 819,
    // and 8192 MB gives 1000 because 1638.4 exceeds the cap.
    this.memoryThreshold = (long) Math.min(MemoryUtils.maxMemoryMb() * 0.2, 1000);
    // Buffered triples are encoded here, before the second constructor assigns abortHandler, so an
    // exit during this step runs the no-op default.
    addAll(inputBuffer);
  }

  public DictionaryBuilder(Collection<RDFInput> files, Collection<PartitionableRdfFile> partitions,
                           ParserFactory parserFactory, int threads, final TwoPassDictionary dictionary,
                           final Collection<StringTriple> inputBuffer,
                           final ProgressListener progressListener, boolean verifyData,
                           boolean includeAllSubjects, boolean failOnError,
                           @Nullable Runnable abortHandler) {
    this(files, partitions, parserFactory, threads, dictionary, inputBuffer, progressListener,
         verifyData, includeAllSubjects, failOnError);

    // A null handler keeps the no-op default.
    if(abortHandler != null) this.abortHandler = abortHandler;
  }

  private void addAll(final Collection<StringTriple> inputBuffer) {
    try {
      for(StringTriple triple : inputBuffer) {
        processStatement(triple);
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  protected void parseSingle(StringTriple triple) {
    // Only single parsed triples have their object replaced by LiteralConverter.toInvalidLiteral's
    // result before encoding.
    triple.setObject(LiteralConverter.toInvalidLiteral(triple.getObject()));
    processStatement(triple);
  }

  protected void processStatement(StringTriple parsedStatement) {
    dictionary.encodeTerm(parsedStatement.getSubject(), TripleRole.SUBJECT);
    dictionary.encodeTerm(parsedStatement.getPredicate(), TripleRole.PREDICATE);
    dictionary.encodeTerm(parsedStatement.getObject(), TripleRole.OBJECT);

    ++count;
    ++pendingCount;
    if(count % batchSize == 0) {
      LogContext.current().info(String.format("Generating dictionary... %s triples processed.", NumberFormatter.format(count)));
      progress.onAdvance(batchSize);
    }

    // Low on memory: give up if the last compression was too recent, otherwise compress and collect.
    if(MemoryUtils.usedMemoryMb() < memoryThreshold) {
      // exitOnLowMemory ends in System.exit, so the sealing below runs only once at least
      // gcBatchSize triples have arrived since the last seal.
      if(pendingCount < gcBatchSize) exitOnLowMemory();

      LogContext.current().info("Compressing temporary dictionary...");
      dictionary.sealTemporaryDictionaries();

      System.gc();
      pendingCount = 0;
    }
  }

  private void exitOnLowMemory() {
    LogContext.current().info("Terminating application due to insufficient heap space.");
    // The handler runs before System.exit(1) ends the JVM with status 1.
    abortHandler.run();
    System.exit(1);
  }

  public long getCount() {
    return count;
  }

  @Override
  protected void onComplete() {
    if(includeAllSubjects) {
      // Adds each predicate in the subject role, so later subject-role lookups of predicates, such
      // as those in BitmapTripleBuilder.onComplete, can find them.
      dictionary.getPredicates().iterator()
        .forEachRemaining(predicate -> dictionary.encodeTerm(predicate, TripleRole.SUBJECT));
    }
  }

  @Override
  protected void process(StringTriple item) {
    processStatement(item);
  }
}
