/*
 * Builds a Gradle project in a temporary folder with ProjectBuilder, applies the plugin by its id,
 * and runs the processConfigs and cleanConfigs tasks by executing their actions. Each test first
 * calls createProject, which writes a base configs file and two templates. It then may add
 * environment files, extension values or extra properties, and finally reads the generated files
 * back. Files are written and read as ISO-8859-1, and platform line separators are turned into \n,
 * so the assertions compare plain text.
 */
package info.gconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.testfixtures.ProjectBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test a job: a project with the plugin applied by its id, its tasks run as Gradle runs them.
 */
public class GConfigPluginTest {

    @Rule
    public final TemporaryFolder temporaryFolder = new TemporaryFolder();

    /**
     * Set by createProject to the temporary folder root. The file, write and read helpers resolve
     * paths against it, so createProject must run first.
     */
    private File projectDir;

    private Project project;

    @Test(timeout = 60000)
    public void processConfigsWritesTemplateTreeWithDefaults() throws IOException {
        this.createProject();
        // The value of self itself contains %{self}; the expected output a%{self} means it is
        // inserted once and not expanded again.
        this.write("configs", "name=app\nport=80\nself=a%{self}\n");
        this.write("templates/self.conf", "%{self}\n");
        this.runTask("processConfigs");
        assertEquals("name=app\n", this.read("build/configs/app.conf"));
        assertEquals("port=80\n", this.read("build/configs/sub/port.conf"));
        assertEquals("a%{self}\n", this.read("build/configs/self.conf"));
    }

    @Test(expected = IllegalStateException.class)
    public void processConfigsFailsWhenFileCannotBeWritten() throws IOException {
        this.createProject();
        // A directory standing where the output file belongs makes the write fail, which is
        // expected to surface as IllegalStateException.
        this.file("build/configs/app.conf").mkdirs();
        this.runTask("processConfigs");
    }

    @Test
    public void environmentOverrideFileIsUsed() throws IOException {
        this.createProject();
        this.write("configs.dev", "port=81\n");
        this.write("configs.qa", "port=82\n");
        // With only the extension set to qa, configs.qa supplies port 82; the gc.env extra
        // property set next is expected to win and pick configs.dev.
        this.getExtension().setEnvironment("qa");
        this.runTask("processConfigs");
        assertEquals("port=82\n", this.read("build/configs/sub/port.conf"));

        this.project.getExtensions().getExtraProperties().set("gc.env", "dev");
        this.runTask("processConfigs");
        assertEquals("port=81\n", this.read("build/configs/sub/port.conf"));
        // name=app still comes from the base configs file, so environment files only override the
        // keys they define.
        assertEquals("name=app\n", this.read("build/configs/app.conf"));
    }

    @Test
    public void commandLinePropertyWinsOverConfigFiles() throws IOException {
        this.createProject();
        this.write("configs.dev", "port=81\n");
        this.project.getExtensions().getExtraProperties().set("gc.env", "dev");
        // The gc.prop.port property is expected to beat both port=81 from configs.dev and port=80
        // from the base configs.
        this.project.getExtensions().getExtraProperties().set("gc.prop.port", "90");
        this.runTask("processConfigs");
        assertEquals("port=90\n", this.read("build/configs/sub/port.conf"));
    }

    @Test
    public void extensionPathsReplaceDefaults() throws IOException {
        this.createProject();
        this.write("other/values", "name=other\nport=70\n");
        this.write("other/templates/name.conf", "%{name}:%{port}\n");
        final GConfigPluginExtension extension = this.getExtension();
        // The first entry does not exist; the test expects it to be passed over and values to be
        // taken from other/values.
        extension.setConfigs(Arrays.asList(this.file("missing"), this.file("other/values")));
        extension.setConfigTemplates(this.file("other/templates"));
        extension.setOutputDir(this.file("out"));
        this.runTask("processConfigs");
        assertEquals("other:70\n", this.read("out/name.conf"));
        // Once outputDir is set, nothing may be written to the default build/configs directory.
        assertFalse(this.file("build/configs").exists());
    }

    @Test
    public void cleanConfigsRemovesOutputDirectory() throws IOException {
        this.createProject();
        this.runTask("processConfigs");
        assertTrue(this.file("build/configs/sub/port.conf").exists());
        this.runTask("cleanConfigs");
        assertFalse(this.file("build/configs").exists());
    }

    private void createProject() throws IOException {
        this.projectDir = this.temporaryFolder.getRoot();
        this.write("configs", "name=app\nport=80\n");
        this.write("templates/app.conf", "name=%{name}\n");
        this.write("templates/sub/port.conf", "port=%{port}\n");
        this.project = ProjectBuilder.builder().withProjectDir(this.projectDir).build();
        this.project.getPluginManager().apply("info.gconfig");
    }

    private GConfigPluginExtension getExtension() {
        return this.project.getExtensions().getByType(GConfigPluginExtension.class);
    }

    /**
     * Executes the task's actions in their list order on the task itself; tasks it depends on are
     * not run by this loop.
     */
    private void runTask(final String name) {
        final Task task = this.project.getTasks().getByName(name);
        for (final Action<? super Task> action : task.getActions()) {
            action.execute(task);
        }
    }

    private File file(final String path) {
        return new File(this.projectDir, path);
    }

    private void write(final String path, final String text) throws IOException {
        final File file = this.file(path);
        // Parent directories are created first so nested paths such as templates/sub/port.conf can
        // be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    }

    private String read(final String path) throws IOException {
        // Output written with the platform line separator is normalised to \n so the expected
        // strings hold on any operating system.
        return new String(Files.readAllBytes(this.file(path).toPath()), StandardCharsets.ISO_8859_1)
                .replace(System.lineSeparator(), "\n");
    }
}
