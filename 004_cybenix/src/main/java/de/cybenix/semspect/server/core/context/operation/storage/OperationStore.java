/*
 * Keeps the list of operations in a YAML file through a backup file store, and runs every write on
 * one background thread. submitWrite wraps a supplier in a task and offers it to a one-slot queue;
 * the storage thread takes tasks one at a time, converts the supplied operations to DTOs and
 * replaces the stored list. readOperations runs on the caller's thread and converts the stored
 * DTOs back. close queues a shutdown task behind any pending write and blocks until the thread has
 * run it and exited.
 */
package de.cybenix.semspect.server.core.context.operation.storage;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.context.operation.Operation2;
import de.cybenix.semspect.server.core.context.operation.OperationStatus;
import de.cybenix.semspect.server.core.context.operation.OperationType;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.OperationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.filestore.BackupFileStore;
import de.cybenix.semspect.server.core.filestore.StoreFactory;
import de.cybenix.semspect.server.core.json.ConverterFactory;

import java.io.Closeable;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.tinylog.Logger;

/**
 * Persists operations to a file. All writes are executed on a dedicated storage thread.
 */
public class OperationStore implements Closeable {

    private static final String FILE_NAME = "operations.yaml";

    /** Holds at most a single pending task. */
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(1);
    /**
     * Set only by the shutdown task on the storage thread; submitWrite and close read it to refuse
     * further work.
     */
    private final AtomicBoolean shutdownRequested = new AtomicBoolean(false);
    /**
     * Counted down once by the storage thread after it has run the shutdown task, which releases
     * the caller blocked in close.
     */
    private final CountDownLatch shutdownLatch = new CountDownLatch(1);
    private final BackupFileStore<ListDTO<OperationDTO>> store;

    public OperationStore(Path persistencePath) {
        startStorageThread();
        store = createStore(persistencePath.resolve(FILE_NAME));
    }

    private void startStorageThread() {
        new Thread(() -> {
            while (true) {
                try {
                    // take blocks until a task is queued, and tasks run strictly one after
                    // another, so writes to the store never overlap.
                    final Runnable op = queue.take();
                    op.run();
                    // The flag is checked after each task, so the loop ends right after the
                    // shutdown task that set it; any write queued before that task has already
                    // run.
                    if (shutdownRequested.get()) {
                        Logger.debug("Shutdown was initiated. Shutting down storage-thread.");
                        shutdownLatch.countDown();
                        break;
                    }
                } catch (Throwable t) {
                    // Any failure, including an interrupt during take, is logged and the loop goes
                    // on with the next task.
                    Logger.error("Was not able to execute store thread. Error: {}", t);
                }
            }
        }, "storage-thread").start();
    }

    /**
     * Submits a write-operation for operations to the storage thread. The write is dropped if another
     * write is already pending in the queue; the supplier is only evaluated when the write is executed.
     * Will not accept any more writes when stopping the thread
     *
     * @param s Operations supplier (factory method)
     */
    public void submitWrite(Supplier<List<Operation2>> s) {
        if (shutdownRequested.get()) {
            Logger.warn("Storage thread is beaning stopped. Not accepting any more write operations.");
            return;
        }
        // offer returns false without blocking when a task is already pending, and that result is
        // ignored, so this write is dropped.
        queue.offer(() -> this.writeOperations(s.get()));
    }

    void writeOperations(List<Operation2> operations) {
        // Each operation becomes one OperationDTO: id and target as strings, timestamp formatted
        // with CoreSettings.TIMESTAMP_FORMAT, type by enum name, status and error taken from the
        // OperationStatus.
        final ListDTO<OperationDTO> dto = operations.stream()
                .map(o -> new OperationDTO()
                        .setOperationId(o.getId().asString())
                        .setTarget(o.getTarget().asString())
                        .setDescription(o.getDescription())
                        .setTimestamp(CoreSettings.TIMESTAMP_FORMAT.format(o.getTimestamp()))
                        .setType(o.getType().name())
                        .setStatus(o.getStatus().getStatusEnum())
                        .setError(o.getStatus().getError()))
                .collect(Collectors.toCollection(ListDTO::new));
        store.set(dto);
    }

    /**
     * Reads all operations from storage
     *
     * @return Loaded operations.
     */
    public List<Operation2> readOperations() {
        // Reverses writeOperations; OperationType.valueOf throws IllegalArgumentException for a
        // name that is not a constant, and ZonedDateTime.parse expects ISO zoned date-time text.
        // toList yields an unmodifiable list.
        return store.get().stream()
                .map(d ->  new Operation2(
                        ModelFactory.wrappedIdentifierOf(d.getOperationId()),
                        ModelFactory.scopeIdentifierOf(d.getTarget()),
                        d.getDescription(),
                        OperationType.valueOf(d.getType()),
                        ZonedDateTime.parse(d.getTimestamp()),
                        new OperationStatus().setStatusEnum(d.getStatus()).setError(d.getError())

                ))
                .toList();
    }

    private static BackupFileStore<ListDTO<OperationDTO>> createStore(Path file) {
        // The codec reads and writes YAML, with OperationListTypeReference naming the
        // format-versioned wrapper type; ListDTO::new is the factory handed to the store.
        return BackupFileStore.create(file, 1L,
                StoreFactory.createCodec(ConverterFactory.createYamlConverter(), new OperationListTypeReference()),
                ListDTO::new
        );
    }

    @Override
    public void close() {
        if (shutdownRequested.get()) {
            return;
        }

        try {
            Logger.debug("Initiating shutdown.");
            // put blocks while a write is still pending, so the shutdown task lands behind it and
            // that write runs before the thread stops.
            queue.put(() -> shutdownRequested.set(true));
            // Waits until the storage thread has run the shutdown task; an interrupt here is
            // rethrown unchecked.
            shutdownLatch.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
