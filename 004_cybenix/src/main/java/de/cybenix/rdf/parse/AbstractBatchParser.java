/*
 * Parses RDF sources on a pool of parse threads and passes the items to a pool of write threads in
 * fixed-size buffers. The constructor creates a pool of reusable buffers and both executors, then
 * builds one task per dump partition or single-threaded file. execute runs all tasks, merges their
 * namespaces and error reports, and waits until every buffer is back in the pool before it calls
 * onComplete. Tasks supplied by subclasses take buffers from batchQueue, fill them and hand them
 * to submitBatch. There process handles each item, and failures are collected in errors and
 * failedItems.
 */
package de.cybenix.rdf.parse;

import de.cybenix.a.k.log.LogContext;
import de.cybenix.a.k.log.Priority;
import de.cybenix.exception.HierarchyException;
import de.cybenix.input.source.RDFInput;
import de.cybenix.input.source.RDFInputs;
import de.cybenix.rdf.partition.PartitionableRdfFile;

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

import org.eclipse.rdf4j.rio.RDFFormat;

public abstract class AbstractBatchParser<T> {
    private final int parseThreads;
    private final int writeThreads;
    private final int batchCount;
    /**
     * Each buffer holds up to 50,000 items, so with the fixed batchCount of 10 at most 500,000
     * items are buffered at once; a task that needs a buffer while all are in use blocks until a
     * writer returns one.
     */
    private static final int batchCapacity = 50000;
    private final boolean failOnError;
    protected Collection<RDFInput> singleThreadFiles;
    protected Collection<PartitionableRdfFile> rdfDumps;
    protected ExecutorService parseExecutor;
    protected ExecutorService writeExecutor;
    /**
     * Pool of reusable buffers: a buffer is out of the pool while it is being filled or drained,
     * and submitBatch puts it back, so the queue size is the number of idle buffers.
     */
    protected BlockingQueue<ArrayBlockingQueue<T>> batchQueue;
    protected List<Callable<ParseResult>> tasks;
    /**
     * Maps namespace IRI to prefix, merged from every task result in task order; when several
     * sources declare the same IRI, the prefix from the later task in the list wins.
     */
    protected Map<String, String> namespaces = new HashMap<>(1000);
    protected LinkedBlockingQueue<java.lang.Exception> errors = new LinkedBlockingQueue<>();
    protected LinkedBlockingQueue<T> failedItems = new LinkedBlockingQueue<>();


    public AbstractBatchParser(Collection<RDFInput> singleThreadFiles,
                               Collection<PartitionableRdfFile> rdfDumps,
                               int parseThreads, int writeThreads,
                               boolean failOnError) {
        this.batchCount = 10;
        this.parseThreads = parseThreads;
        this.writeThreads = writeThreads;
        this.singleThreadFiles = singleThreadFiles;
        this.rdfDumps = rdfDumps;
        this.failOnError = failOnError;
        // init already calls buildTasks, so a subclass's createTask runs before the subclass
        // constructor body has assigned its own fields.
        init();
    }

    private void awaitParsing() {
        boolean exceptionOccurred = false;
        RuntimeException exception =
                new RuntimeException("A severe error occurred while parsing the provided RDF files.");
        try {
            // invokeAll blocks until every task has finished and returns the futures in task
            // order; tasks that report failures inside their ParseResult, as ParseTask does, never
            // reach the catch blocks below.
            for (Future<ParseResult> future : parseExecutor.invokeAll(tasks)) {
                ParseResult result = future.get();
                namespaces.putAll(result.getNamespaces());
                if (result.getError().isPresent()) {
                    java.lang.Exception error = result.getError().get();
                    exceptionOccurred = true;
                    LogContext.current().error("-------------------------------------");
                    LogContext.current().error("Parsing error for: {}", result.getSourceName());
                    LogContext.current().error("Details: ", error);
                    // All task errors are attached as suppressed exceptions to one
                    // RuntimeException, so with failOnError the caller sees every failed source at
                    // once.
                    exception.addSuppressed(error);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            parseExecutor.shutdownNow();
            throw new RuntimeException("Thread interrupted during processing", e);
        } catch (Exception e) {
            parseExecutor.shutdownNow();
            throw new RuntimeException("Unexpected error during thread execution", e);
        }

        if (exceptionOccurred) {
            LogContext.current().error("-------------------------------------");
            if (failOnError) {
                throw exception;
            }
            LogContext.current().warn("Parsing errors occurred, but execution will continue as configured.");
        }



        // After this the task list is empty, so running again needs partition() to build a new
        // list.
        tasks.clear();
        try {
            // Every parse task has finished, but write threads may still be draining buffers;
            // taking all batchCount buffers blocks until submitBatch has returned each one, which
            // means all writes are done. The buffers are not put back.
            for (int i = 0; i < batchCount; i++) {
                batchQueue.take();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            parseExecutor.shutdownNow();
            throw new RuntimeException("Thread interrupted while waiting for batches", e);
        }
    }

    /**
     * Rebuilds the task list from rdfDumps and singleThreadFiles, which is needed before another
     * run because awaitParsing clears the list.
     */
    public void partition() {
        buildTasks();
    }

    public void execute() {
        try {
            awaitParsing();
            onComplete();
        } finally {
            // Runs in finally, so both executors are shut down even when failOnError throws or
            // onComplete fails; no further tasks can run afterwards.
            terminate();
        }
    }

    private void terminate() {
        parseExecutor.shutdown();
        writeExecutor.shutdown();
    }

    private void init() {
        batchQueue = new ArrayBlockingQueue<>(batchCount);
        for (int i = 0; i < batchCount; i++) {
            batchQueue.add(new ArrayBlockingQueue<>(batchCapacity));
        }
        parseExecutor = Executors.newFixedThreadPool(parseThreads);
        writeExecutor = Executors.newFixedThreadPool(writeThreads);
        buildTasks();
    }

    /**
     * Indexes are numbered across all sources in creation order, partitions first and then single
     * files, so each task gets its own index for blank node IDs; for example, a dump with 3
     * partitions and 2 single files gives indexes 0 to 4.
     */
    protected void buildTasks() {
        tasks = new ArrayList<>();
        AtomicInteger index = new AtomicInteger();

        rdfDumps.forEach(rdfDump -> {
            RDFInput rdfInput = RDFInputs.fromFile(rdfDump.getFile()).get(0);
            LogContext.current().info("Generating partitions for RDF dump file: " + rdfInput.toString());
            try {
                rdfDump.createStreams().forEach(inputSupplier ->
                        tasks.add(createTask("Partitioned RDF source: " + rdfInput,
                                index.getAndIncrement(),
                                rdfDump.getFormat(),
                                inputSupplier)));
            } catch (Exception e) {
                LogContext.current().warn(e.toString());
                LogContext.current().warn(
                        "Could not partition RDF file possibly due to a syntax error in the provided RDF file." +
                                " Using single threaded parsing approach.");
                // A dump that cannot be partitioned is added to singleThreadFiles, so the loop
                // below picks it up as one task in this same call.
                singleThreadFiles.addAll(RDFInputs.fromFile(rdfDump.getFile()));
            }
        });
        for (RDFInput singleThreadFile : singleThreadFiles) {
            tasks.add(createTask(
                    singleThreadFile.toString(),
                    index.getAndIncrement(),
                    singleThreadFile.getFormat(),
                    singleThreadFile.openStream()));
        }
    }

    /**
     * Drains every item of a buffer that is full or final, then returns the empty buffer to the
     * pool, where a parse task waiting in take can reuse it. It runs on a write thread, or on a
     * parse thread after a failed parse.
     */
    protected void submitBatch(ArrayBlockingQueue<T> batch) {
        drainQueue(batch);
        batchQueue.add(batch);
    }

    private void drainQueue(BlockingQueue<T> batch) {
        while (!batch.isEmpty()) {
            T t = batch.remove();
            try {
                process(t);
            } catch (HierarchyException e) {
                try {
                    parseSingle(t);
                    recordError(e, t);
                } catch (Exception ex) {
                    recordError(ex, t);
                }
            } catch (Exception e) {
                recordError(e, t);
            }
        }
    }

    private void recordError(Exception e, T t) {
        // Both collections are LinkedBlockingQueues because several write threads may record
        // failures at the same time.
        LogContext.current().logException(Priority.ERROR, e);
        errors.add(e);
        failedItems.add(t);
    }

    protected abstract void parseSingle(T t);

    protected abstract void process(T t);

    protected abstract Callable<ParseResult> createTask(String sourceString,
                                                        int index,
                                                        RDFFormat format,
                                                        Supplier<InputStream> inputSupplier);

    public Map<String, String> getNamespaces() {
        return namespaces;
    }

    protected abstract void onComplete();

    public LinkedBlockingQueue<java.lang.Exception> getErrors() {
        return errors;
    }

    public LinkedBlockingQueue<T> getFailedItems() {
        return failedItems;
    }


}
