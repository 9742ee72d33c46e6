/*
 * Gives each RDF input a modification time in milliseconds: file-based inputs read their file's
 * last-modified time, and URL inputs report 0. StoreLayout sums these values into the checksum
 * part of a store directory name, so a changed file leads to a different directory.
 */
package de.cybenix.semspect.server.backend.rdf.store;

import de.cybenix.rdf.parsing.input.ArchiveEntryInput;
import de.cybenix.rdf.parsing.input.CompressedFileInput;
import de.cybenix.rdf.parsing.input.PlainFileInput;
import de.cybenix.rdf.parsing.input.RdfInputVisitor;
import de.cybenix.rdf.parsing.input.UrlInput;

import java.io.File;

class FileTimestampResolver implements RdfInputVisitor<Long> {


        private Long lastModifiedOf(File file){
                 // File.lastModified returns 0 when the file is missing or unreadable, so such a
                 // source adds nothing to the sum.
                 return file.lastModified();
        }

        public Long fileModifiedTime(ArchiveEntryInput packageFileInput) {
                return lastModifiedOf(packageFileInput.getFile());
        }

        public Long dirModifiedTime(PlainFileInput packageFileInput) {
                return lastModifiedOf(packageFileInput.getFile());

        }

        public Long pathModifiedTime(CompressedFileInput compressedFileInput) {
                return lastModifiedOf(compressedFileInput.getFile());
        }

        public Long endpointModifiedTime(UrlInput packageUrlInput) {
                // A constant 0 means URL sources never change the directory checksum.
                return 0L;
        }


        @Override
        public Long visitCompressedFile(CompressedFileInput file) {
                return pathModifiedTime(file);
        }

        @Override
        public Long visitUrl(UrlInput url) {
                return endpointModifiedTime(url);
        }

        @Override
        public Long visitPlainFile(PlainFileInput file) {
                return dirModifiedTime(file);
        }

        @Override
        public Long visitArchiveEntry(ArchiveEntryInput file) {
                return fileModifiedTime(file);
        }
}
