/*
 * Deletes the directory that processConfigs writes into. Both the input getter and the action
 * resolve it the same way, from the extension's outputDir through
 * GConfigTaskBase.resolveOutputDir, so the directory Gradle checks is the one that gets removed.
 */
package info.gconfig.tasks;

import static info.gconfig.utils.GConfigPluginCommonUtils.infoMessage;
import static info.gconfig.utils.GConfigPluginCommonUtils.padding;

import info.gconfig.utils.GConfigPluginFileUtils;

import java.io.File;

import org.gradle.api.tasks.InputDirectory;
import org.gradle.api.tasks.SkipWhenEmpty;
import org.gradle.api.tasks.TaskAction;

/**
 * Task that remove all artifacts that are produced by `processConfigs` task.
 */
public class GConfigCleanConfigsTask extends GConfigTaskBase {

    /**
     * Declaring the output directory as a skip-when-empty input lets Gradle skip the task when
     * that directory holds no files, so cleaning when nothing was generated does no work.
     */
    @InputDirectory
    @SkipWhenEmpty
    public File getInputDirectory() {
        final File extensionOutputDirectory = this.resolveExtensionOutputDirectory();
        return this.resolveOutputDir(extensionOutputDirectory);
    }

    @TaskAction
    public void taskAction() {
        final File extensionOutputDirectory = this.resolveExtensionOutputDirectory();
        final File resultOutputDirectory = this.resolveOutputDir(extensionOutputDirectory);
        infoMessage(
                getLogger(),
                "Output directory to be removed:\n" + padding(resultOutputDirectory.getPath())
        );
        // The existence check keeps deleteFile from being called on a path that is not there.
        if (resultOutputDirectory.exists()) {
            GConfigPluginFileUtils.deleteFile(resultOutputDirectory);
        }
    }
}
