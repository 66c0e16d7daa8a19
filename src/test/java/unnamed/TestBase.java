package unnamed;

import android.content.Context;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

// Starts the backend stand-in (stubs/backend) once per JVM unless radio.api.url is already set.
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {

    @BeforeClass
    public static void startBackend() throws Exception {
        if (System.getProperty("radio.api.url") != null) return;
        StringBuilder classPath = new StringBuilder();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.matches(".*gson[^/]*\\.jar") || entry.endsWith("classes")) classPath.append(entry).append(File.pathSeparator);
        }
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                classPath.toString(), "backend.RadioBackend", "0", "stubs/backend/radios.json")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null) throw new IllegalStateException("backend did not start");
        System.setProperty("radio.api.url", "http://127.0.0.1:" + line.substring(line.lastIndexOf(' ') + 1) + "/api/");
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the main looper until the condition holds (background work done), for up to 10 s.
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idleMainLooper();
            Thread.sleep(10);
        }
    }
}
