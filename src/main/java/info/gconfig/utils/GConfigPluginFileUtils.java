package info.gconfig.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Files Gradle Plugin Utils
 */
public class GConfigPluginFileUtils {

    /**
     * Get missing configs
     * @param configs configs
     * @return missing configs
     */
    public static List<File> getMissingConfigs(final Iterable<File> configs) {
        // Entries that do not exist are returned in iteration order. A null input gives an empty
        // list rather than an exception.
        final List<File> result = new LinkedList<>();
        if (configs != null) {
            for (final File file : configs) {
                if (!file.exists()) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    /**
     * Map config name to environment config name
     * @param configs configs
     * @param environment environment
     * @return config files mapping
     */
    public static Map<File, File> getConfigsByEnvironment(final Iterable<File> configs, final String environment) {
        if (configs == null) {
            throw new IllegalStateException("Files is null");
        }
        final Map<File, File> result = new HashMap<>();
        for (final File file : configs) {
            // Missing files are skipped here, so they never appear as keys. getMissingConfigs is
            // what reports them.
            if (!file.exists()) {
                continue;
            }
            if (!file.isFile()) {
                throw new IllegalStateException("File " + file.getPath() + " is not a file");
            }
            File pair = null;
            if (environment != null && !environment.isEmpty()) {
                // A file that already ends with the environment suffix is an override, not a base,
                // so it gets no entry of its own. With environment "dev", "app.properties.dev" is
                // skipped.
                if (file.getName().endsWith("." + environment)) {
                    continue;
                }
                final String pairName = file.getName() + "." + environment;
                // The pair must sit in the same directory. "app.properties" pairs with
                // "app.properties.dev". If the parent is null, the File resolves as a plain
                // relative name.
                final File maybePair = new File(file.getParentFile(), pairName);
                if (maybePair.exists()) {
                    pair = maybePair;
                }
            }
            // The value is null when no environment is set or no pair exists. HashMap gives no
            // ordering guarantee for the keys.
            result.put(file, pair);
        }
        return result;
    }

    /**
     * Load properties from file
     * @param propertyFile property file
     * @return properties
     * @throws IOException e
     */
    public static Properties loadPropertiesFromFile(final File propertyFile) throws IOException {
        final Properties properties = new Properties();
        if (propertyFile == null) {
            // A null, missing or non-regular file yields empty Properties instead of an error.
            return properties;
        }
        if (propertyFile.exists() && propertyFile.isFile()) {
            try (final FileInputStream inputStream = new FileInputStream(propertyFile)) {
                // Properties.load(InputStream) reads the file as ISO 8859-1.
                properties.load(inputStream);
            }
        }
        return properties;
    }

    /**
     * Compile files under directory templateDirectory into outputDirectory
     * @param templateDirectory template directory
     * @param configs configs
     * @param outputDirectory output directory
     * @throws IOException e
     */
    public static void compileConfigTemplates(final File templateDirectory, final Map<String, String> configs, final File outputDirectory) throws IOException {
        if (templateDirectory == null) {
            throw new IllegalStateException("Templates directory is null");
        }
        if (!templateDirectory.exists()) {
            throw new IllegalStateException("Directory " + templateDirectory.getPath() + " does not exist");
        }
        if (!templateDirectory.isDirectory()) {
            throw new IllegalStateException("Directory " + templateDirectory.getPath() + " is not a directory");
        }
        if (configs == null) {
            throw new IllegalStateException("Configs is null");
        }
        if (outputDirectory == null) {
            throw new IllegalStateException("Output directory is null");
        }
        if (!outputDirectory.exists()) {
            // mkdirs also creates any missing parents of the output directory.
            if (!outputDirectory.mkdirs()) {
                throw new IllegalStateException("Directory " + outputDirectory.getPath() + " does not exist and cannot be created");
            }
        }
        final File[] listFiles = templateDirectory.listFiles();
        if (listFiles == null) {
            throw new IllegalStateException("Cannot get list of files under " + templateDirectory.getPath());
        }
        for (final File next : listFiles) {
            if (next.isDirectory()) {
                // Recursion mirrors the template tree. Each nested output directory is created by
                // the mkdirs check of the recursive call.
                compileConfigTemplates(next, configs, new File(outputDirectory, next.getName()));
            } else {
                compileConfigTemplateFile(next, configs, new File(outputDirectory, next.getName()));
            }
        }
    }

    /**
     * Compile template file into output file
     * @param input input file
     * @param configs configs
     * @param output output file
     * @throws IOException e
     */
    private static void compileConfigTemplateFile(final File input, final Map<String, String> configs, final File output) throws IOException {
        if (!input.exists()) {
            throw new IllegalStateException("File " + input.getPath() + " does not exist");
        } else {
            if (!output.exists()) {
                if (!output.createNewFile()) {
                    throw new IllegalStateException("File " + output.getPath() + " does not exist and cannot be created");
                }
            }
            // FileWriter truncates the output, so an existing file is fully overwritten.
            // createNewFile above only covers the missing case.
            try (final FileReader fileReader = new FileReader(input);
                 final BufferedReader bufferedReader = new BufferedReader(fileReader);
                 final FileWriter fileWriter = new FileWriter(output);
                 final PrintWriter printWriter = new PrintWriter(fileWriter)) {
                String line = bufferedReader.readLine();
                while (line != null) {
                    // Keys are applied in map iteration order, and each replacement is rescanned by
                    // later keys. A value that contains another key's token may or may not be
                    // expanded, depending on that order. A value that contains its own token keeps
                    // it, as each key is replaced once.
                    for (final String key : configs.keySet()) {
                        final String token = getTokenByKey(key);
                        if (line.contains(token)) {
                            line = line.replace(token, configs.get(key));
                        }
                    }
                    // println appends the platform line separator. The last line always ends with one,
                    // even if the template's last line did not.
                    printWriter.println(line);
                    line = bufferedReader.readLine();
                }
            }
        }
    }

    /**
     * Get token name by key
     * @param key key
     * @return token
     */
    public static String getTokenByKey(final String key) {
        if (key == null) {
            throw new IllegalStateException("Key is null");
        } else {
            if (key.isEmpty()) {
                throw new IllegalStateException("Key is empty");
            } else {
                // For example, key "db.url" gives the token "%{db.url}".
                return "%{" + key + "}";
            }
        }
    }

    /**
     * Delete file
     * @param file file
     * @throws IllegalStateException if cannot delete
     */
    public static void deleteFile(final File file) throws IllegalStateException {
        // A null or nonexistent path is a no-op.
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                // Children are deleted first because Files.delete fails on a non-empty directory.
                final File[] children = file.listFiles();
                if (children != null) {
                    for (final File next : children) {
                        deleteFile(next);
                    }
                }
            }
            try {
                Files.delete(file.toPath());
            } catch (Exception e) {
                // Any failure, including one deep in a subtree, surfaces as IllegalStateException
                // carrying only the message. Entries already deleted stay deleted.
                throw new IllegalStateException("Cannot delete " + file.getPath() + ". Reason: " + e.getMessage());
            }
        }
    }
}
