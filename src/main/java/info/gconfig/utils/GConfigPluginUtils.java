package info.gconfig.utils;

import java.io.File;
import java.util.Collections;

/**
 * Gradle Plugin Utils
 */
public class GConfigPluginUtils {

    /**
     * This shares the value "configs" with the input default. The output resolves under the build
     * directory and the input under the project directory, so the two paths differ.
     */
    public static final String CONFIGS_OUTPUT_DIRECTORY = "configs";
    public static final String INPUT_CONFIGS_DEFAULT_NAME = "configs";
    public static final String CONFIGS_TEMPLATES_DEFAULT_DIRECTORY = "templates";

    /**
     * Get output directory for compiled configs. Priority of output directory detection:
     * 1. gconfig.outputDir
     * 2. projectBuildDirectory/configs
     * @param extensionOutputDirectory extension gconfig.outputDir
     * @param projectBuildDirectory project build directory
     * @return output directory
     */
    public static File getOutputDirectoryByPriority(final File extensionOutputDirectory, final File projectBuildDirectory) {
        File result;
        if (extensionOutputDirectory != null) {
            result = extensionOutputDirectory;
        } else {
            // With build directory "build", the result is "build/configs".
            result = new File(projectBuildDirectory, CONFIGS_OUTPUT_DIRECTORY);
        }
        return result;
    }

    /**
     * Get environment. Priority of environment detection:
     * 1. project property "gc.env"
     * 2. gconfig.environment
     * @param propertyEnvironment project property "gc.env"
     * @param extensionEnvironment extension gconfig.environment
     * @return environment
     */
    public static String getEnvironmentByPriority(final String propertyEnvironment, final String extensionEnvironment) {
        String environment = null;
        // An empty property counts as unset, so the extension value is used. If both are null or
        // empty, the result is null, which disables environment pairing.
        if (propertyEnvironment != null && !propertyEnvironment.isEmpty()) {
            environment = propertyEnvironment;
        }
        if (environment == null && extensionEnvironment != null && !extensionEnvironment.isEmpty()) {
            environment = extensionEnvironment;
        }
        return environment;
    }

    /**
     * Get list of configs. Priority of input configs detection:
     * 1. gconfig.configs
     * 2. projectDirectory/configs
     * @param extensionConfigs extension gconfig.configs
     * @param projectDirectory project directory
     * @return list of config files
     */
    public static Iterable<File> getConfigsByPriority(final Iterable<File> extensionConfigs, final File projectDirectory) {
        Iterable<File> result;

        if (extensionConfigs != null) {
            result = extensionConfigs;
        } else {
            // The default is a single file named "configs" in the project directory. It may not
            // exist, and it is not checked here.
            result = Collections.singleton(new File(projectDirectory, INPUT_CONFIGS_DEFAULT_NAME));
        }

        return result;
    }

    /**
     * Get configs templates. Priority:
     * 1. gconfig.configTemplates
     * 2. projectDirectory/templates
     * @param extensionConfigTemplatesDirectory extension gconfig.configTemplates
     * @param projectDirectory project directory
     * @return templates directory
     */
    public static File getConfigsTemplatesByPriority(final File extensionConfigTemplatesDirectory, final File projectDirectory) {
        File result;
        if (extensionConfigTemplatesDirectory != null) {
            result = extensionConfigTemplatesDirectory;
        } else {
            // With project directory "proj", the result is "proj/templates". It is not checked for
            // existence here.
            result = new File(projectDirectory, CONFIGS_TEMPLATES_DEFAULT_DIRECTORY);
        }
        return result;
    }
}
