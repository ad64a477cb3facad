package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileUtils {
    private FileUtils() {
    }

    /** Appends the text as UTF-8, creating the file when it is missing. */
    public static void appendText(File file, String text) throws IOException {
        // true opens the file in append mode. try-with-resources closes the stream even when write
        // fails.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Copies from over to, replacing what to held. */
    public static void copy(File from, File to) {
        try {
            // A missing source throws NoSuchFileException. An existing target is overwritten
            // instead of failing.
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            // Wrapped so callers need not declare IOException.
            throw new UncheckedIOException(exception);
        }
    }
}
