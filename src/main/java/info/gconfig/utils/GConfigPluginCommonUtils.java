package info.gconfig.utils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import org.gradle.api.logging.LogLevel;
import org.gradle.api.logging.Logger;

/**
 * Common Gradle Plugin Utils
 */
public class GConfigPluginCommonUtils {

    /**
     * Get property by name
     * @param properties property list
     * @param propertyName property name
     * @return property value
     */
    public static String getPropertyByName(final Map<String, ?> properties, final String propertyName) {
        String result = null;
        if (properties != null) {
            if (propertyName != null && properties.containsKey(propertyName)) {
                // Only the values are cast to String, so a non-String value under the name throws
                // ClassCastException. A null map, a null name or an absent key all return null.
                result = (String) properties.get(propertyName);
            }
        }
        return result;
    }

    /**
     * Get string description for list of config names
     * @param configs list of config names
     * @return string description for list of config names
     */
    public static String describeIterableFiles(final Iterable<File> configs) {
        if (configs == null) {
            throw new IllegalStateException("Files are null");
        }
        // Each path goes on its own padded line, so the result ends with a line separator. An
        // empty iterable gives "", while a null iterable throws.
        final StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);
        for (final File nextFile : configs) {
            printWriter.println(padding(nextFile.getPath()));
        }
        // Closing flushes the PrintWriter. A StringWriter stays readable after close, so toString
        // still returns the full text.
        printWriter.close();
        return stringWriter.toString();
    }

    /**
     * Get string description for map of configs
     * @param configs map of configs
     * @return string description
     */
    public static String describeFilesMap(final Map<File, File> configs) {
        // Both a null map and an empty map return null, never "". Callers must check for null
        // before using the text.
        if (configs == null) {
            return null;
        }
        if (configs.isEmpty()) {
            return null;
        }
        final StringWriter writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        for (final Map.Entry<File, File> entry : configs.entrySet()) {
            String messagePart = entry.getKey().getPath();
            // A null value means no environment pair was found, so only the source path is
            // printed. A paired entry reads, for example, "  app.properties ->
            // app.properties.dev".
            if (entry.getValue() != null) {
                messagePart += " -> " + entry.getValue().getPath();
            }
            printWriter.println(padding(messagePart));
        }
        printWriter.close();
        return writer.toString();
    }

    /**
     * Prepend padding
     * @param message message
     * @return padding + message
     */
    public static String padding(final String message) {
        if (message == null) {
            throw new IllegalStateException("Message is null");
        }
        // This adds a fixed two-space indent. "a.txt" becomes "  a.txt".
        return "  " + message;
    }

    /**
     * Print info message
     * @param logger logger
     * @param message message
     */
    public static void infoMessage(final Logger logger, final String message) {
        log(logger, LogLevel.INFO, message);
    }

    /**
     * Print warning message
     * @param logger logger
     * @param message message
     */
    public static void warningMessage(final Logger logger, final String message) {
        log(logger, LogLevel.WARN, message);
    }

    /**
     * Print error message
     * @param logger logger
     * @param message message
     */
    public static void errorMessage(final Logger logger, final String message) {
        log(logger, LogLevel.ERROR, message);
    }

    /**
     * Log message
     * @param logger logger
     * @param logLevel log level
     * @param message message
     */
    private static void log(final Logger logger, final LogLevel logLevel, final String message) {
        // A null logger, a disabled level, or a null or empty message is dropped without error.
        if (logger != null && logger.isEnabled(logLevel)) {
            if (message != null && !message.isEmpty()) {
                logger.log(logLevel, message);
            }
        }
    }
}
