/*
 * Runs a JUnit class in a child JVM with AWT headless turned off, so its dialogs can open. The
 * child uses $DISPLAY when it is set. Otherwise Xvfb starts on the first display number from 99
 * that has no lock file, and the code waits up to ten seconds for its socket. The child's combined
 * output is the failure message when its exit code isn't 0. The Xvfb started here is destroyed
 * whether the run passed or not.
 */
package oracle.dbtools.migration.workbench.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Runs a JUnit class whose jobs show dialogs in a new JVM with a display (the tests' own JVM is headless): $DISPLAY,
 * else an Xvfb of its own (Debian package xvfb).
 */
final class OnDisplay {
    private OnDisplay() {
    }

    static void run(Class<?> tests) throws Exception {
        String display = System.getenv("DISPLAY");
        Process xvfb = null;
        if (display == null || display.isEmpty()) {
            int n = 99;
            while (new File("/tmp/.X" + n + "-lock").exists())
                n++;
            display = ":" + n;
            xvfb = new ProcessBuilder("Xvfb", display, "-screen", "0", "1280x1024x24", "-nolisten", "tcp")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            for (int wait = 0; wait < 100 && !new File("/tmp/.X11-unix/X" + n).exists(); wait++)
                Thread.sleep(100);
        }
        try {
            ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=false",
                "-Dmigration.settings.dir=" + Files.createTempDirectory("ondisplay"), "-cp",
                System.getProperty("java.class.path"), "org.junit.runner.JUnitCore", tests.getName());
            pb.environment().put("DISPLAY", display);
            Process p = pb.redirectErrorStream(true).start();
            // All output is read before waitFor, so the child never stalls on a full output pipe.
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(out, 0, p.waitFor());
        } finally {
            if (xvfb != null)
                xvfb.destroy();
        }
    }
}
