/*
 * One static helper copies a stream into memory in 4096-byte chunks and decodes all the bytes at
 * once.
 */
package app.pokemon.core.application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class App {

    /**
     * Reads the whole stream as UTF-8 text, line endings kept, and closes it.
     */
    public static String streamToString(InputStream input) throws IOException {
        try (InputStream in = input) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding only after the loop keeps a multi-byte UTF-8 character whole when it
            // straddles two chunks.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
