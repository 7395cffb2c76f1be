/*
 * Shared base for both tasks. It reads the extension's four settings and passes them, together
 * with the project's build or project directory, to the GConfigPluginUtils priority helpers. Each
 * getter looks the extension up again on every call, so a task sees the values the build script
 * holds at that moment rather than when the task was created. The lookup works only after the
 * plugin's apply has registered the extension.
 */
package info.gconfig.tasks;

import info.gconfig.GConfigPlugin;
import info.gconfig.GConfigPluginExtension;
import info.gconfig.utils.GConfigPluginUtils;

import java.io.File;

import org.gradle.api.DefaultTask;
import org.gradle.api.plugins.ExtensionContainer;

public abstract class GConfigTaskBase extends DefaultTask {

    protected String resolveExtensionEnvironment() {
        return this.getExtension().getEnvironment();
    }

    protected Iterable<File> resolveExtensionConfigs() {
        return this.getExtension().getConfigs();
    }

    protected File resolveExtensionConfigTemplatesDirectory() {
        return this.getExtension().getConfigTemplates();
    }

    protected File resolveExtensionOutputDirectory() {
        return this.getExtension().getOutputDir();
    }

    /**
     * Combines the configured output directory, which may be null, with the project's build
     * directory.
     */
    protected File resolveOutputDir(final File extensionOutputDirectory) {
        return GConfigPluginUtils
                .getOutputDirectoryByPriority(extensionOutputDirectory, this.getProject().getBuildDir());
    }

    /**
     * Combines the gc.env property value and the extension value, either of which may be null.
     */
    protected String resolveEnvironment(final String propertyEnvironment, final String extensionEnvironment) {
        return GConfigPluginUtils.getEnvironmentByPriority(propertyEnvironment, extensionEnvironment);
    }

    /**
     * Combines the configured config files, which may be null, with the project directory.
     */
    protected Iterable<File> resolveConfigs(final Iterable<File> extensionConfigs) {
        return GConfigPluginUtils.getConfigsByPriority(extensionConfigs, this.getProject().getProjectDir());
    }

    protected File resolveConfigTemplatesDirectory(final File extensionConfigsTemplatesDirectory) {
        return GConfigPluginUtils.getConfigsTemplatesByPriority(
                extensionConfigsTemplatesDirectory,
                this.getProject().getProjectDir()
        );
    }

    /**
     * The extension is fetched by EXTENSION_NAME and cast, and Gradle's getByName throws when no
     * extension of that name is registered.
     */
    private GConfigPluginExtension getExtension() {
        final ExtensionContainer extensionContainer = this.getProject().getExtensions();
        return (GConfigPluginExtension)extensionContainer.getByName(GConfigPlugin.EXTENSION_NAME);
    }
}
