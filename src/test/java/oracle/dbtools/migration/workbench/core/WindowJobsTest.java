package oracle.dbtools.migration.workbench.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Runs the window's jobs (WindowJobs) where a window can open: a new JVM on a private Xvfb server
 * (Debian's xvfb), with a settings directory of its own.
 */
public class WindowJobsTest {

    @Test
    public void windowJobs() throws Exception {
        int display = 90;
        while (new File("/tmp/.X11-unix/X" + display).exists() || new File("/tmp/.X" + display + "-lock").exists())
            display++;
        Process xvfb = new ProcessBuilder("Xvfb", ":" + display, "-screen", "0", "1280x1024x24", "-nolisten", "tcp")
            .redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();
        try {
            for (int wait = 0; wait < 100 && !new File("/tmp/.X11-unix/X" + display).exists(); wait++)
                Thread.sleep(100);
            ProcessBuilder window = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=false",
                "-Dmigration.settings.dir=" + Files.createTempDirectory("window"), "-cp", System.getProperty("java.class.path"),
                "org.junit.runner.JUnitCore", WindowJobs.class.getName()).redirectErrorStream(true);
            window.environment().put("DISPLAY", ":" + display);
            Process p = window.start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            int exit = p.waitFor();
            System.out.println(out);
            assertEquals(out.substring(Math.max(0, out.lastIndexOf("\nTime: "))), 0, exit);
        } finally {
            xvfb.destroy();
        }
    }
}
