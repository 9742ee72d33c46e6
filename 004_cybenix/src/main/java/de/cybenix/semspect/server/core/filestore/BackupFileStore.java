/*
 * Persists one value of type T as text in a file, with a second file that takes each write first
 * and is the restore source. Writes go through writeContent, which fills the backup file and then
 * copies it over the storage file. Reads go through recover, which checks the storage file with
 * the codec and falls back to the backup or to the default supplier before get or getStoredVersion
 * parse it. The public methods that touch the files are synchronized on the instance, so within
 * one store they run one at a time.
 */
package de.cybenix.semspect.server.core.filestore;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.error.DataAccessException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.function.Supplier;

import org.tinylog.Logger;

/**
 * An implementation of {@link ValueStore} for file based storage. A backup file
 * is used in orderer to restore the last valid storage state in case of
 * invalid data being validated.
 */
public class BackupFileStore<T> implements ValueStore<T> {

    private final Path storagePath;
    private final Path backupPath;
    private final long version;
    private final Codec<T> codec;
    /**
     * Gives the value written when both files are blank or both are invalid; a null result means
     * there is no default, which turns two corrupt files into an error.
     */
    private final Supplier<T> defaultSupplier;

    private BackupFileStore(Path storagePath, Path backupPath, long version, Codec<T> codec, Supplier<T> defaultSupplier) {
        this.storagePath = storagePath;
        this.backupPath = backupPath;
        this.version = version;
        this.codec = codec;
        this.defaultSupplier = defaultSupplier;

        // Both files are created here if missing, and the checks fail fast on directories or files
        // without read or write access.
        ensureFile(this.storagePath);
        ensureFile(this.backupPath);
    }


    public static <T> BackupFileStore<T> create(Path path, long version, Codec<T> codec, Supplier<T> supplier) {
        // The backup location comes from CoreSettings.backupPath, derived from the storage path
        // alone.
        Path backupPath = CoreSettings.backupPath(path);
        return new BackupFileStore<>(path, backupPath, version, codec, supplier);
    }

    /**
     * Puts the storage file into a parseable state before each read. The cases run in this order:
     * both files blank writes the default or leaves them blank; a valid storage file is left
     * alone; storage and backup both invalid writes the default or throws; an invalid storage file
     * with a valid backup is replaced by the backup. A blank storage file next to a valid backup
     * counts as invalid and is restored.
     */
    private void recover() {
        ensureFile(this.storagePath);
        ensureFile(this.backupPath);

        String contents = readContent(this.storagePath);
        String backup = readContent(this.backupPath);

        if (contents.isBlank() && backup.isBlank()) {
            Logger.debug("Storage file and backup file are empty. Nothing to restore. Storage: {}, Backup; {}", this.storagePath, this.backupPath);

            T def = defaultSupplier.get();
            if (def != null) {
                set(def);
            }
            return;
        }

        // A valid storage file wins even when the backup differs, because the backup is only
        // consulted once the storage file fails validation.
        if (this.isValid(contents)) {
            Logger.debug("Storage file valid. Nothing to do. Storage {}", this.storagePath);
            return;
        }

        if (!this.isValid(backup)) {
            Logger.debug("Backup file {} corrupt. Clearing storage.", this.backupPath);

            T def = defaultSupplier.get();
            if (def == null) {
                throw new DataAccessException("Data files are corrupted. File " + this.storagePath.toAbsolutePath());
            }
            Logger.warn("Storage and Backup file are corrupt. Cleaning Storage. Files: {}, {}", this.storagePath, this.backupPath);
            set(def);
            return;
        }

        Logger.warn("Storage file was corrupted. Valid backup was found. Restoring backup. Storage {}, Backup: {}", this.storagePath, this.backupPath);
        try {
            // writeContent always fills the backup first, so copying it back restores the last
            // write that reached the backup completely.
            Files.copy(this.backupPath, this.storagePath, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new DataAccessException("Was not able to restore backup. " + e.getMessage());
        }

        // The restored file is parsed only so the log shows what was recovered; get reads it again
        // afterwards.
        T value = this.readValue(this.storagePath);

        Logger.debug("Restored from backup. Contents: {}", value);
    }

    @Override
    public synchronized void set(T object) {
        String content = this.codec.serialize(object, this.version);
        this.writeContent(content);
    }

    @Override
    public synchronized T get() {
        recover();
        return this.readValue(this.storagePath);
    }

    private T readValue(Path path) {
        return this.codec.deserialize(this.readContent(path));
    }

    @Override
    public synchronized long getStoredVersion() {
        recover();
        ensureFile(this.storagePath);

        String contents = this.readContent(this.storagePath);

        // A file that is still blank after recovery (no default supplied) reports the current
        // version, so an empty store looks as if it needs no migration.
        if (contents.isBlank()) {
            return this.version;
        }

        return this.codec.extractVersion(contents);
    }

    @Override
    public long getCurrentVersion() {
        return this.version;
    }

    @Override
    public synchronized String createMigrationBackup() {
        // Example: a storage file named store.json is copied to store.json.migration.backup in the
        // same directory, replacing any earlier one; no recovery runs first.
        Path backup = this.storagePath.resolveSibling(this.storagePath.getFileName() + ".migration.backup");

        ensureFile(backup);

        try {
            Logger.info("Creating backup from {} in {}", this.storagePath.toAbsolutePath(), backup.toAbsolutePath());
            Files.copy(this.storagePath, backup, StandardCopyOption.REPLACE_EXISTING);
            return backup.toAbsolutePath().toString();
        } catch (IOException e) {
            throw new DataAccessException(e);
        }
    }

    @Override
    public synchronized void clear() {
        // Blanks both files; the next get finds both blank and writes the default, if there is
        // one.
        this.writeContent("");
    }

    private void writeContent(String content) {
        ensureFile(this.backupPath);
        ensureFile(this.storagePath);

        try {
            // The order matters: the backup is written and synced first, then copied over the
            // storage file. If the process stops during the copy, the backup still holds the full
            // new value and recover restores it; if it stops while writing the backup, the storage
            // file still holds the previous value.
            Files.writeString(this.backupPath, content, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.SYNC);
            Files.copy(this.backupPath, this.storagePath, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new DataAccessException(e);
        }
    }


    /**
     * A path that exists but is neither a directory nor a regular file falls through to
     * createFile, which fails because the path exists and is reported as DataAccessException;
     * missing parent directories make createFile fail too.
     */
    private void ensureFile(Path path) {
        Logger.debug("Creating file for {}", path);

        if (Files.exists(path)) {

            if (Files.isDirectory(path)) {
                throw new DataAccessException(String.format("File %s is a directory.", path.toAbsolutePath()));
            }

            if (!Files.isReadable(path)) {
                throw new DataAccessException(String.format("Can't read file %s. Check access", path.toAbsolutePath()));
            }

            if (!Files.isWritable(path)) {
                throw new DataAccessException(String.format("Can't write file %s. Check access", path.toAbsolutePath()));
            }

            if (Files.isRegularFile(path)) {
                return;
            }
        }

        Logger.debug("Creating file {}", path);

        try {
            Files.createFile(path);
        } catch (IOException e) {
            throw new DataAccessException(e);
        }
    }

    private boolean isValid(String content) {
        if (content.isBlank()) {
            return false;
        }

        return this.codec.isValid(content);
    }

    private String readContent(Path path) {
        try {
            return Files.readString(path);
        } catch (IOException e) {
            throw new DataAccessException(e);
        }
    }

}
