/*
 * Calls the static helpers of the plugin's utility classes directly, without a Gradle project, on
 * files in a temporary folder. It checks the result or exception each helper is expected to give
 * for edge inputs such as a paired environment file, a directory, an empty environment or an empty
 * key.
 */
package info.gconfig;

import static org.junit.Assert.assertEquals;

import info.gconfig.utils.GConfigPluginFileUtils;
import info.gconfig.utils.GConfigPluginUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules that the jobs rest on.
 */
public class GConfigPluginRulesTest {

    @Rule
    public final TemporaryFolder temporaryFolder = new TemporaryFolder();

    @Test
    public void environmentFileIsNotBaseOfItsOwn() throws IOException {
        final File base = this.temporaryFolder.newFile("configs");
        final File pair = this.temporaryFolder.newFile("configs.dev");
        // Both files are candidates under environment dev, yet the expected map has only base as a
        // key, mapped to configs.dev.
        final Map<File, File> configs = GConfigPluginFileUtils.getConfigsByEnvironment(Arrays.asList(base, pair), "dev");
        assertEquals(Collections.singletonMap(base, pair), configs);
    }

    @Test(expected = IllegalStateException.class)
    public void configDirectoryIsRefused() throws IOException {
        final File directory = this.temporaryFolder.newFolder("configs");
        // A null environment is passed, so the refusal is expected from the directory alone.
        GConfigPluginFileUtils.getConfigsByEnvironment(Collections.singleton(directory), null);
    }

    @Test
    public void emptyEnvironmentPropertyCountsAsUnset() {
        // The empty first argument is expected to be skipped, leaving qa.
        assertEquals("qa", GConfigPluginUtils.getEnvironmentByPriority("", "qa"));
    }

    @Test(expected = IllegalStateException.class)
    public void emptyKeyHasNoToken() {
        GConfigPluginFileUtils.getTokenByKey("");
    }
}
