/*
 * Turns each parsed string triple into three ids looked up in a CompactDictionary that was filled
 * earlier, and appends them to a TripleListBuilder. Buffered triples passed to the constructor are
 * handled before any parsing. Parsed triples arrive through parseSingle or process. When
 * addTypeTriples is set, onComplete appends one rdf:type rdf:Property triple per dictionary
 * predicate once the input is done.
 */
package de.cybenix.store.build;

import de.cybenix.core.index.triples.StringTriple;
import de.cybenix.core.index.triples.TripleListBuilder;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.input.source.RDFInput;
import de.cybenix.parsing.ParserFactory;
import de.cybenix.progress.ProgressListener;
import de.cybenix.rdf.parse.NullCharStrippingParser;
import de.cybenix.rdf.partition.PartitionableRdfFile;
import de.cybenix.rdf2.LiteralConverter;
import de.cybenix.util.NumberFormatter;

import java.util.Collection;

public class BitmapTripleBuilder extends NullCharStrippingParser {

  private final CompactDictionary dictionary;
  private final TripleListBuilder bitmap;
  /**
   * Progress is logged and reported once per million triples, in steps of exactly this size, so a
   * final remainder below a million is not reported here.
   */
  private static final long batchSize = 1000000;
  private long count;
  private final ProgressListener progress;
  private final boolean addTypeTriples;

  public BitmapTripleBuilder(Collection<RDFInput> files, Collection<PartitionableRdfFile> partitions,
                             ParserFactory parserFactory, int threads, CompactDictionary dictionary, final TripleListBuilder bitmap,
                             final Collection<StringTriple> inputBuffer, final ProgressListener progressListener,
                             boolean addTypeTriples, boolean verifyData, boolean failOnError) {
    super(files, partitions, parserFactory, threads, 1, verifyData, failOnError);
    this.progress = progressListener;
    this.bitmap = bitmap;
    this.dictionary = dictionary;
    this.addTypeTriples = addTypeTriples;
    // Runs inside the constructor, so these triples reach the bitmap before any parsed ones. Any
    // exception is rethrown wrapped in a RuntimeException.
    addAll(inputBuffer);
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
    // result; buffered triples and those arriving through process skip this step.
    triple.setObject(LiteralConverter.toInvalidLiteral(triple.getObject()));
    processStatement(triple);
  }

  protected void processStatement(StringTriple parsedStatement) {
    long s = dictionary.getId((CharSequence)parsedStatement.getSubject(), TripleRole.SUBJECT);
    long p = dictionary.getId((CharSequence)parsedStatement.getPredicate(), TripleRole.PREDICATE);
    long o = dictionary.getId((CharSequence)parsedStatement.getObject(), TripleRole.OBJECT);

    // Fall back to the other lookup if any term was not found
    if(s < 0 || p < 0 || o < 0) {
      // Without the CharSequence cast, Java picks the getId overload that matches each term's
      // declared type, so this second lookup can resolve to a different method.
      s = dictionary.getId(parsedStatement.getSubject(), TripleRole.SUBJECT);
      p = dictionary.getId(parsedStatement.getPredicate(), TripleRole.PREDICATE);
      o = dictionary.getId(parsedStatement.getObject(), TripleRole.OBJECT);
    }

    bitmap.add(s, p, o);
    ++count;
    if(count % batchSize == 0) {
      LogContext.current().info(String.format("Generating SPO bitmap triples... %s triples processed.", NumberFormatter.format(count)));
      progress.onAdvance(batchSize);
    }
  }

  @Override
  protected void onComplete() {
    if(addTypeTriples) {
      long typeId = dictionary.getId((CharSequence)"http://www.w3.org/1999/02/22-rdf-syntax-ns#type", TripleRole.PREDICATE);
      long property = dictionary.getId((CharSequence)"http://www.w3.org/1999/02/22-rdf-syntax-ns#Property", TripleRole.OBJECT);

      dictionary.getPredicates().iterator()
        .forEachRemaining(predicate -> {
          // Looks up each predicate in the subject role; DictionaryBuilder.onComplete encodes
          // predicates as subjects when includeAllSubjects is set.
          long modelSubject = dictionary.getId((CharSequence)predicate, TripleRole.SUBJECT);
          bitmap.add(modelSubject, typeId, property);
        });
    }
  }

  @Override
  protected void process(StringTriple item) {
    processStatement(item);
  }
}
