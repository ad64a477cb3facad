package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the daily events-YYYY-MM-DD.log files that DebugLogger.log writes, and nothing else.
 */
public final class LogFileFilter implements FileFilter {
    private static final Pattern DAILY_LOG = Pattern.compile("events-\\d{4}-\\d{2}-\\d{2}\\.log");

    @Override
    public boolean accept(File file) {
        // isFile skips directories with such names. matches() covers the whole name, so a trailing
        // suffix is rejected. The digits are not checked as a real date.
        return file.isFile() && DAILY_LOG.matcher(file.getName()).matches();
    }
}
