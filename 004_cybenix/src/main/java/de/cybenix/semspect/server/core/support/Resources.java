/*
 * Reads files bundled on the classpath through this class's class loader: as text, as properties,
 * or copied to a file path. A missing resource raises ResourceNotFoundException when reading and
 * Error when copying.
 */
package de.cybenix.semspect.server.core.support;

import de.cybenix.semspect.server.core.error.ResourceNotFoundException;
import de.cybenix.utils.FileCheckException;
import de.cybenix.utils.FileUtils2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class Resources {


    public static String readText(String name) throws ResourceNotFoundException {
        try (InputStream inputStream = openResource(name)) {
            if (inputStream == null) {
                throw new ResourceNotFoundException(name);
            }
            try (BufferedReader b = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                // lines splits on \n, \r or \r\n and the join uses \n, so all line endings become
                // \n and a trailing line break is dropped.
                return b.lines().collect(Collectors.joining("\n"));
            }
        } catch (IOException e) {
            throw new ResourceNotFoundException(e);
        }
    }


    public static Properties loadProperties(String name) throws ResourceNotFoundException {
        final Properties properties = new Properties();
        try (InputStream inputStream = openResource(name)) {
            if (inputStream == null) {
                throw new ResourceNotFoundException(name);
            }
            // Properties.load with a byte stream decodes it as ISO-8859-1, unlike readText, which
            // decodes UTF-8.
            properties.load(inputStream);
        } catch (IOException e) {
            throw new ResourceNotFoundException(e);
        }
        return properties;
    }

    public static void copyResource(String resource, Path dst) throws FileCheckException, IOException {
        // An existing target must be a writable regular file; otherwise its parent, if there is
        // one, must be an existing writable directory so the file can be created.
        if (Files.exists(dst)) {
            FileUtils2.checkWritable(dst);
            FileUtils2.checkRegularFile(dst);
        } else {
            // Else it will be created
            Path parent = dst.getParent();
            if (parent != null) {
                FileUtils2.checkDirectory(parent);
                FileUtils2.checkExists(parent);
                FileUtils2.checkWritable(parent);
            }
        }
        try (InputStream in = Resources.openResource(resource)) {
            if (in == null) {
                throw new Error(resource + " not found");
            }
            // REPLACE_EXISTING overwrites a target that already exists.
            Files.copy(in, dst, StandardCopyOption.REPLACE_EXISTING);
        }
    }


    @Nullable
    public static InputStream openResource(String name) {
        // Returns null when the class loader finds no resource of that name.
        return Resources.class.getClassLoader().getResourceAsStream(name);
    }


}
