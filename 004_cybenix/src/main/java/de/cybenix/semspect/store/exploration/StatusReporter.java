/*
 * Tells a memory usage recorder which command or task is running and returns it to the idle task
 * afterwards. setCommand and completeCommand form a pair: the first names the command with a 500
 * ms timeout, and the second records it and goes back to idle with a 30 s timeout. While reporting
 * is disabled, every method except reset, terminate and setEnabled returns without doing anything.
 */
package de.cybenix.semspect.store.exploration;

import java.nio.file.Path;

import javax.annotation.Nullable;

import de.cybenix.memory.MemoryUsageRecorder;
import de.cybenix.semspect.store.persistence.ExplorationCommand;
import de.cybenix.semspect.store.persistence.StorePaths;

/**
 * Passes the current command and the finished tasks of a store to a
 * {@link MemoryUsageRecorder}, as long as reporting is enabled.
 */
public class StatusReporter {

	private MemoryUsageRecorder memoryRecorder;
	private final Path storePath;
	private boolean enabled;
	private static final long IDLE_TIMEOUT_MS = 30_000;
	private static final long TASK_TIMEOUT_MS = 500;
	private ExplorationCommand currentCommand = null;

	public StatusReporter(Path storePath, boolean enabled) {
		this.storePath = storePath;
		this.enabled = enabled;
		reset();
	}

	public void reset() {
		// Stops the previous recorder before creating the next one; on the first call, from the
		// constructor, there is none yet. A recorder is created even while reporting is disabled.
		terminate();
		memoryRecorder = new MemoryUsageRecorder(IDLE_TIMEOUT_MS, StorePaths.memoryConsumptionFile(storePath), ExplorationCommand.IDLE.toString());
	}

	public void finishTask(String task) {
		if (!enabled) return;
		memoryRecorder.setCurrentTaskAndRecord(task);
		// Back to idle once the task is recorded
		memoryRecorder.setCurrentTask(ExplorationCommand.IDLE.toString());
	}

	private void scheduleCommand(String task, @Nullable Long timeout) {
		if (!enabled) return;
		memoryRecorder.setCurrentTask(task);
		memoryRecorder.reschedule(timeout);
	}

	public void setCommand(ExplorationCommand command) {
		if (!enabled) return;
		this.currentCommand = command;
		scheduleCommand(command.toString(), TASK_TIMEOUT_MS);
	}

	public void completeCommand() {
		if (!enabled) return;
		// currentCommand is kept after this, so it still names the last command that was set.
		if (currentCommand != null) finishCommand(currentCommand);
		scheduleCommand(ExplorationCommand.IDLE.toString(), IDLE_TIMEOUT_MS);
	}

	public void setEnabled(boolean enable) {
		this.enabled = enable;

		// Disabling terminates the current recorder; enabling schedules the idle task on whichever
		// recorder is held at that time.
		if (!enabled) {
			terminate();
		} else {
			scheduleCommand(ExplorationCommand.IDLE.toString(), IDLE_TIMEOUT_MS);
		}
	}

	public void finishCommand(ExplorationCommand command) {
		if (!enabled) return;
		finishTask(command.toString());
	}

	public void terminate() {
		if (memoryRecorder == null) return;
		memoryRecorder.terminate();
	}

}
