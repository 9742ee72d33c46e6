/*
 * Runs RDF parsing on two thread pools that exchange work through a fixed set of bounded buffers.
 * Parse tasks, one per dump split or whole source, fill a buffer taken from the pool and hand each
 * full one to the queue pool, where subclasses consume the items through processItem before the
 * buffer goes back to the pool. parseAll waits for every task, merges namespaces and reports
 * errors. It then waits until all buffers are back, calls onParsingComplete and shuts both pools
 * down. Per-item failures go into errors and failedItems instead of stopping the run.
 */
package de.cybenix.rdf.parsing;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import de.cybenix.rdf.parsing.input.RdfInput;
import de.cybenix.rdf.parsing.input.RdfInputs;
import de.cybenix.rdf.split.SplittableSource;
import org.eclipse.rdf4j.rio.RDFFormat;
import org.tinylog.Logger;

public abstract class AbstractParallelParser<T> {

    protected ExecutorService parseExecutor;
    protected ExecutorService queueExecutor;
    private final int parseThreads;
    private final int queueThreads;
    /**
     * Exactly this many buffers exist, so at most 10 × 50,000 = 500,000 items sit in buffers at
     * once, and parse threads block while every buffer is out.
     */
    private final int queueCount = 10;
    private static final int queueCapacity = 50_000;
    protected Collection<RdfInput> sources;
    protected Collection<SplittableSource> dumps;
    private final boolean failOnError;
    /**
     * Holds idle, empty buffers; its capacity equals queueCount, so returning every buffer never
     * overflows it.
     */
    protected BlockingQueue<ArrayBlockingQueue<T>> bufferPool;
    protected List<Callable<ParseResult>> tasks;
    /**
     * Maps namespace URI to prefix, as ParseTask records them; only collectResults writes it, on
     * the calling thread.
     */
    protected Map<String, String> namespaces = new HashMap<>(1000);
    protected LinkedBlockingQueue<Exception> errors = new LinkedBlockingQueue<>();
    protected LinkedBlockingQueue<T> failedItems = new LinkedBlockingQueue<>();

    public AbstractParallelParser(Collection<RdfInput> sources, Collection<SplittableSource> dumps, int parseThreads, int queueThreads, boolean failOnError) {
        this.parseThreads = parseThreads;
        this.queueThreads = queueThreads;
        this.sources = sources;
        this.dumps = dumps;
        this.failOnError = failOnError;
        init();
    }

    private void collectResults() {
        try {
            // invokeAll blocks until every task has finished, so get below never waits; tasks
            // report parse failures inside ParseResult rather than by throwing.
            List<Future<ParseResult>> results = parseExecutor.invokeAll(tasks);
            boolean errorFound = false;
            for (Future<ParseResult> resultFuture : results) {
                ParseResult parseResult = resultFuture.get();
                namespaces.putAll(parseResult.getNamespaces());
                if (parseResult.getError().isPresent()) {
                    Logger.error("-------------------------------------");
                    Exception ex = parseResult.getError().get();
                    Logger.error("Parsing error:");
                    Logger.error(parseResult.getSourceName());
                    Logger.error(ex.getMessage());
                    errorFound = true;
                }
            }
            if (errorFound) {
                Logger.error("-------------------------------------");
            }
            // This exception is caught by the handler below, which shuts down the parse pool and
            // rethrows it wrapped.
            if (errorFound && failOnError) {
                String msg = "A severe error occurred while parsing the provided RDF files.";
                Logger.error(msg);
                throw new RuntimeException(msg);
            }
        } catch (Exception e) {
            parseExecutor.shutdownNow();
            throw new RuntimeException(e);
        }
        tasks.clear();
        // wait until every buffer has been processed and returned to the pool
        try {
            // A buffer returns to the pool only after recycleBuffer has drained it, so taking all
            // queueCount of them means every queued item was processed; the pool is left empty
            // until init rebuilds it.
            for (int i = 0; i < queueCount; i++) {
                bufferPool.take();
            }
        } catch (InterruptedException e) {
            parseExecutor.shutdownNow();
            throw new RuntimeException(e);
        }
    }

    public void refreshTasks() {
        // After parseAll both pools are shut down, so new executors and buffers are needed;
        // otherwise only the task list is rebuilt.
        if (parseExecutor.isShutdown() || queueExecutor.isShutdown()) {
            init();
        } else {
            createTasks();
        }
    }

    public void parseAll() {
        try {
            collectResults();
            onParsingComplete();
        } finally {
            terminate();
        }
    }

    private void terminate() {
        parseExecutor.shutdown();
        queueExecutor.shutdown();
    }

    private void init() {
        bufferPool = new ArrayBlockingQueue<>(queueCount);
        IntStream.range(0, queueCount).forEach((it) -> bufferPool.add(new ArrayBlockingQueue<>(queueCapacity)));

        parseExecutor = Executors.newFixedThreadPool(parseThreads);
        queueExecutor = Executors.newFixedThreadPool(queueThreads);

        createTasks();
    }

    protected void createTasks() {
        tasks = new ArrayList<>();
        AtomicInteger partitionIds = new AtomicInteger();
        for (SplittableSource dump : dumps) {
            // One partition counter spans all dumps and sources: a dump with three splits gets ids
            // 0, 1 and 2, and the first plain source gets 3; the id prefixes generated blank node
            // labels.
            RdfInput dumpFile = RdfInputs.toInputs(dump.getFile()).get(0);

            Logger.info("Generating partitions for RDF dump file: " + dumpFile.toString());
            try {
                dump.openSplits().forEach(streamSupplier -> tasks.add(createTask("Partitioned RDF source: " + dumpFile
                        , partitionIds.getAndIncrement()
                        , dump.getFormat()
                        , streamSupplier)));
            } catch (Exception exception) {
                // When splitting fails, the whole dump file is added to sources and parsed by a
                // single task in the loop below.
                Logger.warn(exception);
                Logger.warn("Could not partition RDF file possibly due to a syntax error in the provided RDF file. " +
                        "Using single threaded parsing approach.");
                sources.addAll(RdfInputs.toInputs(dump.getFile()));
            }
        }
        for (RdfInput source : sources) {
            tasks.add(createTask(source.toString(), partitionIds.getAndIncrement(), source.getFormat(), source.getStreamSupplier()));
        }
    }

    protected void recycleBuffer(ArrayBlockingQueue<T> buffer) {
        // Draining before returning keeps every pooled buffer empty; this runs on a queue thread,
        // or on the parse thread when a task fails.
        processBuffer(buffer);
        bufferPool.add(buffer);
    }

    private void processBuffer(BlockingQueue<T> buffer) {
        while (!buffer.isEmpty()) {
             T i = buffer.remove();
             try {
                 processItem(i);
             } catch (Exception exception){
                 Logger.error(exception);
                 errors.add(exception);
                 failedItems.add(i);
             }
        }
    }

    protected abstract void processItem(T item);

    protected abstract Callable<ParseResult> createTask(String fileName, int partitionId, RDFFormat format, Supplier<InputStream> inputSupplier);

    public Map<String, String> getNamespaces() {
        return namespaces;
    }

    protected abstract void onParsingComplete();

    public LinkedBlockingQueue<Exception> getErrors() {
        return errors;
    }

    public LinkedBlockingQueue<T> getFailedItems() {
        return failedItems;
    }
}
