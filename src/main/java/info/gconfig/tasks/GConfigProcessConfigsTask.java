/*
 * Turns properties files plus command-line overrides into one key/value map and renders template
 * files with it into an output directory. taskAction resolves, in order, the environment, the
 * pairs of base and environment-specific config files, the gc.prop.* project properties, the
 * merged values, the templates directory and the output directory. It stops with a warning when
 * the file pairs or merged values are empty or the templates directory is missing; missing config
 * files only produce a warning. The Gradle input getters repeat the same resolution without
 * logging, so a changed value or template marks the task out of date.
 */
package info.gconfig.tasks;

import static info.gconfig.utils.GConfigPluginCommonUtils.describeFilesMap;
import static info.gconfig.utils.GConfigPluginCommonUtils.describeIterableFiles;
import static info.gconfig.utils.GConfigPluginCommonUtils.errorMessage;
import static info.gconfig.utils.GConfigPluginCommonUtils.getPropertyByName;
import static info.gconfig.utils.GConfigPluginCommonUtils.infoMessage;
import static info.gconfig.utils.GConfigPluginCommonUtils.padding;
import static info.gconfig.utils.GConfigPluginCommonUtils.warningMessage;

import info.gconfig.GConfigPluginProperties;
import info.gconfig.utils.GConfigPluginFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.InputDirectory;
import org.gradle.api.tasks.OutputDirectory;
import org.gradle.api.tasks.SkipWhenEmpty;
import org.gradle.api.tasks.TaskAction;

@SuppressWarnings({"unused", "WeakerAccess", "NullableProblems"})
public class GConfigProcessConfigsTask extends GConfigTaskBase {

    // The templates directory is tracked as an input and resolved with verbose off so that
    // Gradle's input checks log nothing; with @SkipWhenEmpty, Gradle skips the task when it holds
    // no files.
    @InputDirectory
    @SkipWhenEmpty
    public File getTemplatesDirectory() {
        return this.resolveConfigTemplatesDirectory(false);
    }

    // Fingerprints the merged configuration as one string, so that a changed value, environment or
    // gc.prop override reruns the task. Entries are joined as key:value with ';' in HashMap
    // iteration order; for example {a=9, b=3} gives "a:9;b:3". Every config file is read here, so
    // an unreadable file already fails with IllegalStateException while Gradle evaluates inputs.
    @Input
    @SkipWhenEmpty
    public String getConfigs() {
        final String environment = this.resolveEnvironment(false);
        final Map<File, File> configFiles = this.resolveConfigFiles(environment, false);
        final Map<String, String> projectConfigs = this.resolveProjectConfigs(this.getProject().getProperties());
        final Map<String, String> configs = this.resolveConfigs(configFiles, projectConfigs, false);
        return configs
                .entrySet()
                .stream()
                .map(entry -> entry.getKey() + ":" + entry.getValue())
                .collect(
                        Collectors.joining(";")
                );
    }

    // Registers the resolved output directory as the task's output so Gradle tracks the generated
    // files there.
    @OutputDirectory
    public File getOutputDirectory() {
        return this.resolveOutputDirectory(false);
    }

    @TaskAction
    public void taskAction() {
        // Config files that were asked for but not found are only reported; processing continues
        // with the files that exist.
        final List<File> missingConfigs = this.resolveMissingConfigs();
        if (!missingConfigs.isEmpty()) {
            // 1. Process missing configs
            warningMessage(
                    getLogger(),
                    "Following configs were requested but was not found:\n" +
                            describeIterableFiles(missingConfigs)
            );
        }
        // 1. Env config files
        final Map<File, File> originToOverriddenConfig = this.resolveConfigFiles(this.resolveEnvironment(true), true);
        // Each key of this map is a base config file, and its value is the environment file read
        // over it. An empty map leaves nothing to merge, so the task ends without output. The
        // verbose lookups above log their sources at info level, which is the lookup flow the
        // warning refers to.
        if (originToOverriddenConfig.isEmpty()) {
            warningMessage(
                    getLogger(),
                    "No configs files found. Please run with info log level to see lookup flow"
            );
            return;
        }
        // 2. Project configs
        final Map<String, String> projectConfigs = this.resolveProjectConfigs(this.getProject().getProperties());
        // 3. Find configs
        final Map<String, String> configs = this.resolveConfigs(originToOverriddenConfig, projectConfigs, true);
        // The merged map is empty only when the files hold no keys and no gc.prop properties are
        // set; no templates are rendered then.
        if (configs.isEmpty()) {
            warningMessage(
                    getLogger(),
                    "No configs found. Please run with info log level to see lookup flow"
            );
            return;
        }
        // 4. Templates
        final File configTemplatesDirectory = this.resolveConfigTemplatesDirectory(true);
        // A null or absent templates directory is reported as a warning instead of failing the
        // build.
        if (configTemplatesDirectory != null && configTemplatesDirectory.exists()) {
            // 5. Output dirs
            final File outputDirectory = this.resolveOutputDirectory(true);
            // 6. Generate files
            try {
                // A failed generation is logged as an error and rethrown, so the build fails.
                GConfigPluginFileUtils.compileConfigTemplates(configTemplatesDirectory, configs, outputDirectory);
            } catch (final IOException exception) {
                errorMessage(getLogger(), exception.getMessage());
                throw new IllegalStateException(exception.getMessage(), exception);
            }
        } else {
            warningMessage(
                    getLogger(),
                    "No config templates found. Please run with info log level to see lookup flow"
            );
        }
    }

    // Reads the gc.env project property and the extension's environment, and leaves the choice
    // between them to GConfigTaskBase.resolveEnvironment; there is no default here, so the result
    // may be null. With verbose set, it logs which source supplied the result. When both sources
    // hold the same value, the property branch is tested first, so the log credits the property.
    private String resolveEnvironment(final boolean verbose) {
        // 1. Properties
        final String propertyEnvironment = getPropertyByName(
                this.getProject().getProperties(),
                GConfigPluginProperties.ENVIRONMENT.getPropertyName()
        );
        // 2. Extension
        final String extensionEnvironment = this.resolveExtensionEnvironment();
        // END. No default value
        final String resultEnvironment = this.resolveEnvironment(propertyEnvironment, extensionEnvironment);
        if (verbose) {
            if (propertyEnvironment == null && extensionEnvironment == null) {
                infoMessage(
                        getLogger(),
                        "Environment is not set via properties or configuration"
                );
            } else if (propertyEnvironment != null && propertyEnvironment.equals(resultEnvironment)) {
                infoMessage(
                        getLogger(),
                        "Environment \"" + propertyEnvironment + "\" is set via properties"
                );
            } else if (extensionEnvironment != null && extensionEnvironment.equals(resultEnvironment)) {
                infoMessage(
                        getLogger(),
                        "Environment \"" + extensionEnvironment + "\" is set via configuration"
                );
            }
        }
        return resultEnvironment;
    }

    // Uses the same config list as resolveConfigFiles, so the missing files reported are the ones
    // that would otherwise have been processed.
    private List<File> resolveMissingConfigs() {
        final Iterable<File> extensionConfigs = this.resolveExtensionConfigs();
        final Iterable<File> configsToUse = this.resolveConfigs(extensionConfigs);
        return GConfigPluginFileUtils.getMissingConfigs(configsToUse);
    }

    // Pairs each config file with its environment-specific counterpart through
    // getConfigsByEnvironment. The "set via configuration" log appears only when the extension
    // names files explicitly; otherwise the list comes from resolveConfigs using the project
    // directory.
    private Map<File, File> resolveConfigFiles(final String environment, final boolean verbose) {
        // 1. Extension configs
        final Iterable<File> extensionConfigs = this.resolveExtensionConfigs();
        final Iterable<File> configsToUse = this.resolveConfigs(extensionConfigs);
        if (verbose && extensionConfigs != null) {
            infoMessage(
                    getLogger(),
                    "Configs are set via configuration:\n" +
                            describeIterableFiles(extensionConfigs)
            );
        }
        final Map<File, File> configs = GConfigPluginFileUtils.getConfigsByEnvironment(configsToUse, environment);
        if (verbose && !configs.isEmpty()) {
            infoMessage(
                    getLogger(),
                    "Following configs will be used:\n" +
                            describeFilesMap(configs)
            );
        }
        return configs;
    }

    // Collects overrides given as project properties that start with the gc.prop. prefix, and
    // strips the prefix, so -Pgc.prop.db.url=x becomes db.url mapped to x. Other properties are
    // ignored, a null map yields an empty result, and values become strings through toString.
    private Map<String, String> resolveProjectConfigs(final Map<String, ?> projectProperties) {
        final Map<String, String> result = new HashMap<>();
        if (projectProperties != null) {
            // 1. Iterate over project properties
            final String prefix = GConfigPluginProperties.PROPERTY.getPropertyName();
            for (final Map.Entry<String, ?> entry : projectProperties.entrySet()) {
                // 2. Find only gc.prop. and take them
                if (entry.getKey().startsWith(prefix)) {
                    final String propertyName = entry.getKey().substring(prefix.length());
                    final String propertyValue = entry.getValue().toString();
                    result.put(propertyName, propertyValue);
                }
            }
        }
        return result;
    }

    // Merges values in three layers, lowest first: base file, environment file, project property.
    // Only keys present in a base file are taken, so a key found only in an environment file is
    // dropped. Example: base a=1, b=2; environment b=3, c=4; gc.prop.a=9 gives a=9, b=3, and c is
    // absent. When several file pairs share a key, the pair iterated last wins.
    private Map<String, String> resolveConfigs(
            final Map<File, File> configFiles,
            final Map<String, String> projectConfigs,
            final boolean verbose
    ) {

        // 1. Read configs from files
        final Map<String, String> originToEnvConfigs = new HashMap<>();
        for (final Map.Entry<File, File> entry : configFiles.entrySet()) {
            try {
                // 1.1 Read default properties
                final Properties originConfigs = GConfigPluginFileUtils.loadPropertiesFromFile(entry.getKey());
                // 1.2 Read overridden properties
                final Properties overriddenConfigs = GConfigPluginFileUtils.loadPropertiesFromFile(entry.getValue());
                // Keys that also come from a project property are skipped here because step 2
                // writes those values anyway.
                for (final String key : originConfigs.stringPropertyNames()) {
                    // 1.3 Check the project configs
                    if (projectConfigs.containsKey(key)) {
                        continue;
                    }
                    // 1.4 Extract origin value
                    final String originValue = originConfigs.getProperty(key);
                    // 1.5 With null value
                    String overriddenValue = null;
                    // 1.6 Try to find in overridden configs
                    for (final String overriddenKey : overriddenConfigs.stringPropertyNames()) {
                        // At most one key matches, since Properties keys are unique. A match
                        // replaces the base value even when the environment file's value is an
                        // empty string, because only null falls back.
                        if (overriddenKey.equals(key)) {
                            overriddenValue = overriddenConfigs.getProperty(overriddenKey);
                        }
                    }
                    // 1.7 Use origin value, if was not found in overridden configs
                    originToEnvConfigs.put(key, overriddenValue != null ? overriddenValue : originValue);
                }
            } catch (final IOException exception) {
                // A read failure in one file is logged and rethrown, so no file is generated
                // with its values missing.
                errorMessage(getLogger(), exception.getMessage());
                throw new IllegalStateException(exception.getMessage(), exception);
            }
        }

        // 1.8 Map with result configs
        final Map<String, String> resultConfigs = new HashMap<>();

        // 2. Set project configs to result
        for (final Map.Entry<String, String> projectConfig : projectConfigs.entrySet()) {
            // Project configs are written first so that the containsKey check in step 3 never lets
            // a file value replace them.
            resultConfigs.put(projectConfig.getKey(), projectConfig.getValue());
        }

        // 3. Set configs from files
        for (final Map.Entry<String, String> originToEnvConfig : originToEnvConfigs.entrySet()) {
            // 3.1 Add to result, if project config was not added to configs from configuration files
            if (!resultConfigs.containsKey(originToEnvConfig.getKey())) {
                resultConfigs.put(originToEnvConfig.getKey(), originToEnvConfig.getValue());
            }
        }

        // 4. Info message
        if (verbose && !resultConfigs.isEmpty()) {
            // Each entry is padded onto its own line for the info log only; the returned map is
            // unchanged.
            final String configsDescription = resultConfigs.entrySet().stream()
                    .map(e -> padding(e.getKey() + " = " + e.getValue()))
                    .collect(
                            Collectors.joining("\n")
                    );
            infoMessage(getLogger(), "The following configs were found and will be applied:\n" + configsDescription);
        }

        return resultConfigs;
    }

    // Passes the extension value and the project directory to
    // GConfigTaskBase.resolveConfigTemplatesDirectory. With verbose set, the log compares the
    // result with the extension value: equal means the configured directory was kept, and
    // otherwise the path actually used is printed.
    private File resolveConfigTemplatesDirectory(final boolean verbose) {
        // 1. Config templates in extension
        final File extensionConfigTemplatesDirectory = this.resolveExtensionConfigTemplatesDirectory();
        // 2. Default value
        final File resultConfigTemplatesDirectory = this.resolveConfigTemplatesDirectory(extensionConfigTemplatesDirectory);
        if (verbose) {
            if (resultConfigTemplatesDirectory.equals(extensionConfigTemplatesDirectory)) {
                infoMessage(
                        getLogger(),
                        "Config templates were set via configuration"
                );
            } else {
                infoMessage(
                        getLogger(),
                        "Config templates were not set via configuration and default will be used:\n" +
                                padding(resultConfigTemplatesDirectory.getPath())
                );
            }
        }
        return resultConfigTemplatesDirectory;
    }

    // Follows the same pattern for the output directory, except that the log decides by whether
    // the extension value is null rather than by comparing it with the result.
    private File resolveOutputDirectory(final boolean verbose) {
        // 1. Output directory from extension
        final File extensionOutputDirectory = this.resolveExtensionOutputDirectory();
        // 2. Default value
        final File resultOutputDirectory = this.resolveOutputDir(extensionOutputDirectory);
        if (verbose) {
            if (extensionOutputDirectory != null) {
                infoMessage(
                        getLogger(),
                        "Output directory was set via configuration:\n" +
                                padding(extensionOutputDirectory.getPath())
                );
            } else {
                infoMessage(
                        getLogger(),
                        "Output directory was not set and default will be used:\n" +
                                padding(resultOutputDirectory.getPath())
                );
            }
        }
        return resultOutputDirectory;
    }
}
