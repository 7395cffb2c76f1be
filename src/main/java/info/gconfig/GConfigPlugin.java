/*
 * Registers the plugin's configuration block and its two tasks on a project. The extension is
 * created first under EXTENSION_NAME, the name the tasks later use to look it up. Then
 * cleanConfigs and processConfigs are added, and both read the extension only when they run or
 * when Gradle queries their inputs.
 */
package info.gconfig;

import info.gconfig.tasks.GConfigCleanConfigsTask;
import info.gconfig.tasks.GConfigProcessConfigsTask;

import org.gradle.api.NonNullApi;
import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.tasks.TaskContainer;

/**
 * The main class that is used from Gradle in order to enable the plugin.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
@NonNullApi
public class GConfigPlugin implements Plugin<Project> {

    // This key is shared with GConfigTaskBase.getExtension, and changing it renames the block that
    // build scripts configure.
    public static final String EXTENSION_NAME = "gconfig";

    @Override
    public void apply(final Project project) {
        project.getExtensions().create(EXTENSION_NAME,
                GConfigPluginExtension.class
        );
        final TaskContainer taskContainer = project.getTasks();
        taskContainer.create(
                "cleanConfigs",
                GConfigCleanConfigsTask.class
        );
        taskContainer.create(
                "processConfigs",
                GConfigProcessConfigsTask.class
        );
    }
}
