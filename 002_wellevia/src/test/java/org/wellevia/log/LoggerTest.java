/*
 * Drives the static Logger and reads the files that logger.std.out and logger.err.out name to see
 * which lines reached which file. Each test tags its lines with a unique mark so earlier output in
 * the shared files cannot satisfy its checks. One test builds a separate Logger from a
 * logger.properties file with logger.level cleared. It checks the level and handlers that result
 * and restores the property afterwards. Another lowers the shared level and puts it back in a
 * finally block.
 */
package org.wellevia.log;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Handler;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;

/**
 * The build sets logger.level to TRACE and points logger.std.out and logger.err.out at files.
 */
class LoggerTest {

    /**
     * Reads the whole file whose path the named system property holds.
     */
    private static String read(String property) throws IOException {
        return Files.readString(Path.of(System.getProperty(property)));
    }

    @Test
    void writesByLevelToTheConfiguredFiles() throws IOException {
        // nanoTime makes the prefix unique, so lines left in the shared files by other tests or
        // runs don't match.
        String mark = "m" + System.nanoTime();
        Logger.println(mark + " info");
        // print also ends its line, since the trace text is found followed by a newline.
        Logger.print(mark + " trace", Logger.TRACE);
        Logger.println(mark + " debug", Logger.DEBUG);
        Logger.println(mark + " error", Logger.ERROR);
        // With a message, the exception is written after it together with a [Stack Trace] section
        // naming the exception type and its message.
        Logger.printException(mark + " failed", new IllegalStateException("boom"));

        String out = read("logger.std.out");
        String err = read("logger.err.out");
        assertTrue(out.contains(mark + " info\n"));
        assertTrue(out.contains(mark + " trace\n"));
        assertFalse(out.contains(mark + " debug"));
        assertFalse(out.contains(mark + " error"));
        // Error lines reach only the error file, prefixed with the padded level tag.
        assertTrue(err.contains("[  error  ] " + mark + " error\n"));
        assertFalse(err.contains(mark + " info"));
        // Searching from the failed line onwards keeps earlier stack traces in the file from
        // matching.
        String failed = err.substring(err.indexOf(mark + " failed"));
        assertTrue(failed.contains("[Stack Trace]"));
        assertTrue(failed.contains("java.lang.IllegalStateException: boom"));
    }

    @Test
    void theFileSetsWhatNoSystemPropertyGives() throws IOException {
        // Called while logger.level is still set; the property is cleared only for the Logger
        // built below.
        Logger.getLogger();
        Path file = Path.of("logger.properties");
        // clearProperty returns the previous value, which the finally block puts back.
        String level = System.clearProperty("logger.level");
        Files.writeString(file, "logger.level=DEBUG\n");
        try {
            Logger logger = new Logger("file", null);
            // With no system property set, the level comes from the file, and DEBUG maps to the
            // java.util.logging level FINE.
            assertEquals(Level.FINE, logger.getLevel());
            // one handler for errors and one for the rest, to the files the system properties name
            Handler[] handlers = logger.getHandlers();
            assertEquals(2, handlers.length);
            // Closing the handlers releases the files they hold open.
            for (Handler handler : handlers)
                handler.close();
        } finally {
            Files.delete(file);
            System.setProperty("logger.level", level);
        }
    }

    @Test
    void printExceptionLeavesTheTraceOutAboveTrace() throws IOException {
        String mark = "m" + System.nanoTime();
        // The level is shared by every test, so the finally block restores TRACE even when a check
        // fails.
        Logger.setLevel(Logger.INFO);
        try {
            Logger.print(mark + " trace", Logger.TRACE);
            Logger.printException(new IllegalStateException(mark + " quiet"));
        } finally {
            Logger.setLevel(Logger.TRACE);
        }
        assertFalse(read("logger.std.out").contains(mark + " trace"));
        String err = read("logger.err.out");
        assertTrue(err.contains(mark + " quiet\n"));
        // At INFO, an exception without a message is written as its message alone, with no [Stack
        // Trace] section after it.
        assertFalse(err.substring(err.indexOf(mark + " quiet")).contains("[Stack Trace]"));
    }
}
