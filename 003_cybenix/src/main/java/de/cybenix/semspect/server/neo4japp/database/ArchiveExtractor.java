/*
 * Unpacks gzip-compressed tar data from a file or a classpath resource into a target directory.
 * Both public entry points open a stream and pass it to extractTarGz. That method writes each
 * regular-file entry under the target directory and stops on any entry whose normalized path
 * leaves it. Checked exceptions leave extractTarGz unwrapped through sneakyThrow.
 */
package de.cybenix.semspect.server.neo4japp.database;

import de.cybenix.semspect.server.core.support.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.utils.IOUtils;

public class ArchiveExtractor {

    public static void extractArchive(Path archive, Path targetDir) throws IOException {
        try(var ios = Files.newInputStream(archive)){
            extractTarGz(ios, targetDir);
        }
    }

    /**
     * Fails with an IOException naming the resource when the lookup returns a null stream.
     */
    public static void extractResource(String resourceName, Path targetDir) throws IOException {
        try(var ios = Resources.openResource(resourceName)){
            if(ios == null) throw new IOException(resourceName + " not found");
            extractTarGz(ios, targetDir);
        }
    }

    static void extractTarGz(InputStream is, Path targetDir) {
        try (var gzip = new GZIPInputStream(is);
             var tarArchive  = new TarArchiveInputStream(gzip)) {
            // Made absolute and normalized so the containment check below compares paths of the
            // same form.
            var outputDir = targetDir.toAbsolutePath().normalize();
            TarArchiveEntry entry;
            while ((entry = tarArchive.getNextTarEntry()) != null) {
                // Directory entries are skipped; the directories a file needs are created from its
                // parent path instead.
                if (!entry.isDirectory()) {
                    var outputFile = outputDir.resolve(entry.getName()).normalize();
                    // An entry named ../x under /srv/out normalizes to /srv/x, which does not
                    // start with /srv/out, so extraction stops with an IOException.
                    if (!outputFile.startsWith(outputDir)) {
                        throw new IOException("Archive entry is outside of the target directory: " + entry.getName());
                    }
                    Path outputFileRoot = null;
                    // pre-create output file directories tree
                    if((outputFileRoot = outputFile.getParent()) == null) throw new Error("output file has no parent");
                    Files.createDirectories(outputFileRoot);
                    // Writing entry to file
                    try(var out = Files.newOutputStream(outputFile)){
                        // The tar stream yields only the current entry's bytes here, so exactly
                        // one file is copied.
                        IOUtils.copy(tarArchive, out);
                    }
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Rethrows the given throwable unchanged, so checked exceptions pass through a method that
     * declares none. The RuntimeException return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
