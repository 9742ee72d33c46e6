/*
 * Registers each file and directory reached by a Files.walkFileTree walk for deletion when the JVM
 * exits, and lets the walk go on after every entry.
 */
package de.cybenix.semspect.server.neo4japp.server;

import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

class DeleteOnExitVisitor extends SimpleFileVisitor {

  // initiate deletion on exit
  public FileVisitResult deleteOnExitFile(Path file, BasicFileAttributes attrs) {
    file.toFile().deleteOnExit();
    return FileVisitResult.CONTINUE;
  }

  // initiate deletion on exit
  public FileVisitResult deleteOnExitDirectory(Path dir, BasicFileAttributes attrs) {
    dir.toFile().deleteOnExit();
    return FileVisitResult.CONTINUE;
  }


  @Override
  public FileVisitResult visitFile(Object file, BasicFileAttributes attrs) {
    return deleteOnExitFile((Path) file, attrs);
  }

  /**
   * Directories are registered before their contents, and the JVM deletes in reverse order of
   * registration, so a directory's contents are removed before the directory itself.
   */
  @Override
  public FileVisitResult preVisitDirectory(Object dir, BasicFileAttributes attrs) {
    return deleteOnExitDirectory((Path) dir, attrs);
  }
}
