/*
 * Maps each RDF input kind to a short name for a store directory. The three file-based inputs
 * reduce to the file's base name, and a URL reduces to its host, joined with the base name of its
 * path when it has one. StoreLayout sorts these names and uses the first as its directory
 * descriptor.
 */
package de.cybenix.semspect.server.backend.rdf.store;

import de.cybenix.rdf.parsing.input.ArchiveEntryInput;
import de.cybenix.rdf.parsing.input.CompressedFileInput;
import de.cybenix.rdf.parsing.input.PlainFileInput;
import de.cybenix.rdf.parsing.input.RdfInputVisitor;
import de.cybenix.rdf.parsing.input.UrlInput;

import java.io.File;
import java.nio.file.Paths;

import org.apache.commons.io.FilenameUtils;

/**
 * Resolves the filesystem name of a given RDF data source.
 * See {@link StoreLayout} for details.
 */
class FileNameResolver implements RdfInputVisitor<String> {

        private String baseNameOf(File file) {
                // The absolute path only supplies a string to getBaseName; the base name does not
                // depend on the working directory.
                String absolutePath = file.getAbsolutePath();
                return baseNameOfPath(absolutePath);
        }

        private String baseNameOfPath(String absolutePath) {
                // getBaseName drops the directory and only the last extension, so /data/set.nt
                // gives set and set.nt.gz gives set.nt.
                return FilenameUtils.getBaseName(absolutePath);
        }

        public String datasetFileName(ArchiveEntryInput arg) {
                return baseNameOf(arg.getFile());
        }

        public String datasetPathName(PlainFileInput arg) {
                return baseNameOf(arg.getFile());
        }

        public String datasetDirName(CompressedFileInput arg) {
                return baseNameOf(arg.getFile());
        }

        public String endpointName(UrlInput arg) {
                // the URL path might be null or ""
                String path = arg.getUrl().getPath();
                String host = arg.getUrl().getHost();
                // Example: host h with path /dump/all.ttl yields h-all, while a null or empty path
                // yields just h.
                if (path== null || path.isEmpty()){
                        return host;
                }
                return host + "-" + baseNameOf(Paths.get(path).toFile());
        }

        @Override
        public String visitCompressedFile(CompressedFileInput file) {
                return datasetDirName(file);
        }

        @Override
        public String visitUrl(UrlInput url) {
                return endpointName(url);
        }

        @Override
        public String visitPlainFile(PlainFileInput file) {
                return datasetPathName(file);
        }

        @Override
        public String visitArchiveEntry(ArchiveEntryInput file) {
                return datasetFileName(file);
        }
}
