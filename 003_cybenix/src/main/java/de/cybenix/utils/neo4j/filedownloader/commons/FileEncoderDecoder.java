/*
 * Splits a stream's bytes into Base64 text parts and joins such parts back into bytes. encode
 * reads the whole input into memory, Base64-encodes it and cuts the text into windows of
 * windowSize characters, each wrapped in a FilePartDTO. decode concatenates the part bodies in
 * stream order and decodes the result. Parts must be given back in their original order, because
 * joining them out of order yields corrupt or undecodable Base64.
 */
package de.cybenix.utils.neo4j.filedownloader.commons;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;

public class FileEncoderDecoder {

    private static final int WINDOW_SIZE = 1024;
    private final int windowSize;

    FileEncoderDecoder(int windowSize) {
        this.windowSize = windowSize;
    }

    public static FileEncoderDecoder create() {
        return new FileEncoderDecoder(WINDOW_SIZE);
    }

    public Stream<FilePartDTO> encode(InputStream inputStream) {
        try {
            byte[] content = IOUtils.toByteArray(inputStream);
            String str = Base64.getEncoder().encodeToString(content);
            return window(str).map(w -> new FilePartDTO().setBody(w));
        } catch (IOException e) {
            throw new EncodingException(e);
        }
    }

    public InputStream decode(Stream<FilePartDTO> fileParts) {
        String str = fileParts.map(FilePartDTO::getBody).collect(Collectors.joining(""));
        // The JDK decoder throws IllegalArgumentException if the joined text is not valid Base64;
        // empty input decodes to zero bytes.
        byte[] content = Base64.getDecoder().decode(str);
        return new ByteArrayInputStream(content);
    }

    Stream<String> window(String str) {
        List<String> windowed = new ArrayList<>();
        // With windowSize 1024 and 2500 characters, the windows are [0,1024), [1024,2048) and
        // [2048,2500); an empty string yields no parts.
        for (int i = 0; i < str.length(); i += windowSize) {
            int end = Math.min(str.length(), i + windowSize);
            windowed.add(str.substring(i, end));
        }
        return windowed.stream();
    }
}
