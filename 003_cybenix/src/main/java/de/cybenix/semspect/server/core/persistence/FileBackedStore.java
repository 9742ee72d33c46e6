/*
 * Keeps one value of type T in a single UTF-8 text file and converts it through a FormatCodec on
 * save and reload. The fixed timestamp given at creation goes to the codec on each save, and it is
 * returned as the version while the file is empty. save, reload, loadVersion and reset first run
 * prepareFile through dataFile. That call checks that the path is a readable, writable regular
 * file and creates it empty if it is missing. Operations that touch the file are synchronized on
 * the store, and I/O failures surface as LicenseLoadException.
 */
package de.cybenix.semspect.server.core.persistence;

import de.cybenix.semspect.server.core.exception.FileCreationException;
import de.cybenix.semspect.server.core.exception.LicenseLoadException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import org.tinylog.Logger;

/**
 * @param <T> Type of the stored data
 */
public class FileBackedStore<T> implements DataSource<T> {
  private final File file;
  private final long timestamp;
  private final FormatCodec<T> codec;

  private FileBackedStore(File dataPath, long timestamp, FormatCodec<T> codec) {
    this.file = dataPath;
    this.timestamp = timestamp;
    this.codec = codec;
    // Checks or creates the data file already at construction, so a directory or an unreadable
    // path fails here rather than on first use.
    dataFile();
  }

  public static <T> FileBackedStore<T> create(File dataPath, long timestamp,
                                              FormatCodec<T> codec) {
    return new FileBackedStore<>(dataPath, timestamp, codec);
  }

  /** {@inheritDoc} */
  @Override
  public synchronized void save(T data) {
    // The codec gets the store's creation timestamp, not the current time.
    String content = codec.serialize(data, timestamp);
    writeContent(content);
  }

  /** {@inheritDoc} */
  @Override
  public synchronized T reload() {
    File f = dataFile();
    try {
      // Reads the whole file into memory and decodes it as UTF-8 before the codec sees it.
      String content = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
      return codec.deserialize(content);
    } catch (IOException e) {
      throw new LicenseLoadException(e);
    }
  }

  /** {@inheritDoc} */
  @Override
  public synchronized long loadVersion() {
    File f = dataFile();
    try {
      String content = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
      // Only exactly empty content takes this branch, as after reset or right after creation; the
      // creation timestamp is returned as the version. Whitespace-only content still goes to the
      // codec.
      if ("".equals(content)) return timestamp;
      return codec.extractVersion(content);
    } catch (IOException e) {
      throw new LicenseLoadException(e);
    }
  }

  /** {@inheritDoc} */
  @Override
  public long getTimestamp() {
    return timestamp;
  }

  /** {@inheritDoc} */
  @Override
  public synchronized String createBackup() {
    File backupFile = backupFile();
    try {
      Logger.info("Creating backup from {} in {}", file.toPath().toAbsolutePath(), backupFile.getAbsolutePath());
      // REPLACE_EXISTING is required because backupFile() has already created the backup file
      // empty; without it the copy would fail on every call.
      Files.copy(file.toPath(), backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
      return backupFile.getAbsolutePath();
    } catch (IOException e) {
      throw new LicenseLoadException(e);
    }
  }

  File backupFile() {
    Path path = file.toPath();
    Path pathTo = path.getParent();
    // getParent is null for a bare relative name, e.g. "store.json" with no directory part, so no
    // backup location can be derived.
    if (pathTo == null) throw new LicenseLoadException("Can't create backup file. Directory not found");
    Path fileName = path.getFileName();
    if (fileName == null) throw new LicenseLoadException("Can't get filename off " + file);
    // The backup sits next to the data file with ".backup" appended, e.g. "data/store.json"
    // becomes "data/store.json.backup".
    File backupFile = pathTo.resolve(fileName + ".backup").toFile();
    return prepareFile(backupFile);
  }

  /** {@inheritDoc} */
  @Override
  public synchronized void reset() {
    // Truncates the file to empty content, which loadVersion then reports as the creation
    // timestamp. reload hands "" to the codec.
    writeContent("");
  }

  private void writeContent(String content) {
    File f = dataFile();
    try {
      // WRITE with TRUNCATE_EXISTING and no CREATE only works on an existing file, which dataFile
      // has just ensured. Truncation makes shorter content fully replace longer content.
      Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8), StandardOpenOption.WRITE,
              StandardOpenOption.TRUNCATE_EXISTING);
    } catch (IOException e) {
      throw new LicenseLoadException(e);
    }
  }

  private File dataFile() {
    return prepareFile(file);
  }

  private File prepareFile(File fileToCreate) {
    Logger.debug("Creating file for {}", fileToCreate);
    if (fileToCreate.exists()) {
      if (fileToCreate.isDirectory()) throw new LicenseLoadException(String.format("File %s is a directory.", fileToCreate.getAbsolutePath()));
      if (!fileToCreate.canRead()) throw new LicenseLoadException(String.format("Can't read file %s. Check access", fileToCreate.getAbsolutePath()));
      if (!fileToCreate.canWrite()) throw new LicenseLoadException(String.format("Can't write file %s. Check access", fileToCreate.getAbsolutePath()));
      // An existing path that is neither a directory nor a regular file falls through to
      // createNewFile. That call returns false for it and ends in FileCreationException.
      if (fileToCreate.isFile()) return fileToCreate;
    }
    Logger.debug("Creating file {}", fileToCreate);
    try {
      // createNewFile returns false when the path already exists, reported as
      // FileCreationException. A missing parent directory raises IOException instead, rethrown as
      // LicenseLoadException.
      if (!fileToCreate.createNewFile()) throw new FileCreationException();
    } catch (IOException e) {
      throw new LicenseLoadException(e);
    }
    return fileToCreate;
  }
}
