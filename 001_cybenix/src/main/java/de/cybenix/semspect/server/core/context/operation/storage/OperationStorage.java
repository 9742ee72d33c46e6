/*
 * Saves and loads operations as a list of OperationDTO in operations.yaml under a base path.
 * Writes go through a one-slot queue served by a single background thread, so scheduleWrite never
 * blocks on file I/O. The task it queues builds its snapshot only when it runs. read converts the
 * stored DTOs back to Operation objects. close queues a final task that marks shutdown and waits
 * until the thread has run it and stopped.
 */
package de.cybenix.semspect.server.core.context.operation.storage;

import de.cybenix.semspect.server.core.ServerPaths;
import de.cybenix.semspect.server.core.context.operation.Operation;
import de.cybenix.semspect.server.core.context.operation.OperationType;
import de.cybenix.semspect.server.core.context.operation.Status;
import de.cybenix.semspect.server.core.impl.storage.FileStore;
import de.cybenix.semspect.server.core.impl.storage.StoreCodec;
import de.cybenix.semspect.server.core.model.Ids;
import de.cybenix.semspect.server.core.model.OperationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.util.config.ConfigRendererFactory;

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

public class OperationStorage implements Closeable {

  private static final String FILE_NAME = "operations.yaml";

  /**
   * Capacity one: while a write is waiting, offer in scheduleWrite fails and the new request is
   * dropped. With a supplier that reads live state, as OperationManager's does, the waiting task
   * still writes the later state.
   */
  private final LinkedBlockingQueue<Runnable> writeQueue = new LinkedBlockingQueue<>(1);
  private final AtomicBoolean shutdownRequested = new AtomicBoolean(false);
  private final CountDownLatch shutdownLatch = new CountDownLatch(1);

  private final FileStore<ListDTO<OperationDTO>> store;

  public OperationStorage(Path basepath) {
    startWriterThread();
    store = createStore(basepath.resolve(FILE_NAME));
  }

  private void startWriterThread() {
    Thread thread =
        new Thread(
            () -> {
              while (true) {
                try {
                  Runnable operation = this.writeQueue.take();
                  operation.run();
                  // Checked after each task, and only the task queued by close sets the flag, so
                  // the thread exits right after running it and releases the latch.
                  if (shutdownRequested.get()) {
                    Logger.debug("Shutdown was initiated. Shutting down storage-thread.");
                    shutdownLatch.countDown();
                    return;
                  }
                } catch (Throwable e) {
                  Logger.error("Was not able to execute store thread. Error: {}", e);
                }
              }
            },
            "storage-thread");

    thread.start();
  }

  public void scheduleWrite(Supplier<List<Operation>> snapshot) {
    // Once close's task has run, writes are refused with a warning.
    if (shutdownRequested.get()) {
      Logger.warn("Storage thread is beaning stopped. Not accepting any more write operations.");
      return;
    }

    writeQueue.offer(() -> write(snapshot.get()));
  }

  void write(List<Operation> operations) {
    ListDTO<OperationDTO> storageContainer =
        operations.stream()
            .map(
                op ->
                    new OperationDTO()
                        .setOperationId(op.getId().asString())
                        .setTarget(op.getTarget().asString())
                        .setDescription(op.getDescription())
                        .setTimestamp(ServerPaths.DATE_TIME_FORMAT.format(op.getTimestamp()))
                        .setType(op.getType().name())
                        .setStatus(op.getStatus().getStatusEnum())
                        .setError(op.getStatus().getError()))
            .collect(Collectors.toCollection(ListDTO::new));

    store.write(storageContainer);
  }

  /**
   * Status is rebuilt with setters rather than createStatus, so stored FAILED entries load with
   * their saved message; an unknown type name makes valueOf throw IllegalArgumentException.
   */
  public List<Operation> read() {
    return store.read().stream()
        .map(
            opStored ->
                new Operation(
                    Ids.contextId(opStored.getOperationId()),
                    Ids.database(opStored.getTarget()),
                    opStored.getDescription(),
                    OperationType.valueOf(opStored.getType()),
                    ZonedDateTime.parse(opStored.getTimestamp()),
                    new Status()
                        .setStatusEnum(opStored.getStatus())
                        .setError(opStored.getError())))
        .toList();
  }

  private static FileStore<ListDTO<OperationDTO>> createStore(Path target) {
    return FileStore.create(
        target,
        1L,
        StoreCodec.of(ConfigRendererFactory.create(), new OperationListType()),
        ListDTO::new);
  }

  @Override
  public void close() {
    if (shutdownRequested.get()) {
      return;
    }
    // Run last thing in queue, set shutdown request to true. Wait.
    try {
      Logger.debug("Initiating shutdown.");
      // put blocks until the slot is free, so any pending write runs before the shutdown task;
      // await then holds the caller until the thread has stopped.
      writeQueue.put(() -> shutdownRequested.set(true));
      shutdownLatch.await();
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }
}
