/*
 * Builds category stores that share one read/write lock and one version counter, with the same
 * ontology, indices and id range passed to each. It also provides the locked-execution helpers
 * that those stores use for every access.
 */
package de.cybenix.semspect.store.exploration.categories;

import de.cybenix.index2.ResourceClassIndex;
import de.cybenix.core.model.Ontology;
import de.cybenix.semspect.store.indices.property.ClosureIndices;
import de.cybenix.semspect.store.indices.ctc.CtcRepresentativeIndex;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Supplier;

public class CategoryStoreFactory {

  /**
   * Counts completed write sections across all stores built by this factory.
   */
  private final AtomicLong version = new AtomicLong(0);

  private final long startId;
  private final long bound;

  private final Ontology ontology;
  private final ResourceClassIndex dataSource;
  private final ClosureIndices indexes;
  private final CtcRepresentativeIndex exploreIndex;

  private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

  public CategoryStoreFactory(Ontology ontology, ResourceClassIndex dataSource, CtcRepresentativeIndex exploreIndex, ClosureIndices indexes, long firstId, long bound) {
    super();

    this.startId = firstId;
    this.bound = bound;

    this.ontology = ontology;
    this.dataSource = dataSource;
    this.exploreIndex = exploreIndex;
    this.indexes = indexes;
  }

  public CategoryStore newStore() {
    return new CategoryStore(this, ontology, indexes, dataSource, exploreIndex, startId, bound);
  }

  public CategoryStore loadStore(File file) {
    return new CategoryStore(this, ontology, indexes, dataSource, exploreIndex, file, bound);
  }

  public long getVersion() {
    return version.get();
  }

  /**
   * Lets many readers run at once. Any exception comes out as an IllegalStateException. A call to
   * writeLocked from inside the supplier blocks forever, because ReentrantReadWriteLock cannot
   * upgrade a read lock to a write lock.
   */
  protected <T> T readLocked(Supplier<T> function) {
    try {
      lock.readLock().lock();
      return function.get();
    } catch(Exception ex) {
      throw new IllegalStateException(ex);
    } finally {
      lock.readLock().unlock();
    }
  }

  /**
   * Runs the supplier exclusively and raises the version only after the supplier returns. A
   * failing supplier therefore leaves the version unchanged, while a supplier that returns false
   * still counts as a write.
   */
  protected <T> T writeLocked(Supplier<T> function) {
    try {
      lock.writeLock().lock();
      T result = function.get();
      version.incrementAndGet();
      return result;
    } catch(Exception ex) {
      throw new IllegalStateException(ex);
    } finally {
      lock.writeLock().unlock();
    }
  }
}
