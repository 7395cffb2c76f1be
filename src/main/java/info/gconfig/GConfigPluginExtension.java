/*
 * Holds the four settings a build script can give the plugin: config files, environment name,
 * templates directory and output directory. Every field starts as null, meaning unset. The tasks
 * read the fields through GConfigTaskBase at the time they need them and hand them, null included,
 * to helpers that also receive a project directory.
 */
package info.gconfig;

import java.io.File;

/**
 * Configuration for plugin that can be adjusted in plugin scripts.
 */
@SuppressWarnings("unused")
public class GConfigPluginExtension {

    private Iterable<File> configs = null;
    private String environment = null;
    private File configTemplates = null;
    private File outputDir = null;

    public Iterable<File> getConfigs() {
        return configs;
    }

    public void setConfigs(final Iterable<File> configs) {
        this.configs = configs;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(final String environment) {
        this.environment = environment;
    }

    public File getConfigTemplates() {
        return configTemplates;
    }

    public void setConfigTemplates(final File configTemplates) {
        this.configTemplates = configTemplates;
    }

    public File getOutputDir() {
        return outputDir;
    }

    public void setOutputDir(final File outputDir) {
        this.outputDir = outputDir;
    }
}
