/*
 * Shared Robolectric base for the app's tests, which publishes the server URL in the radio.api.url
 * system property that the tests read. Helpers launch MainActivity and route services the app
 * starts through one MusicService controller. Others move the main looper clock, fake the network
 * state, and poll the looper until background results appear. The qualifier sets a tall, narrow
 * screen for every subclass.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.faviapps.reggaeton.R;
import com.zensarel.radiofmapp.MainActivity;
import com.zensarel.radiofmapp.fragment.XRadioListFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

// Starts the backend stand-in (stubs/backend) once per JVM unless radio.api.url is already set.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public abstract class TestBase {

    /**
     * Runs before each test class, but the property check means only the first class in a JVM
     * starts a server.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        if (System.getProperty("radio.api.url") != null) return;
        StringBuilder classPath = new StringBuilder();
        // Keeps only jars named gson and folders ending in classes, such as a file named
        // gson-<version>.jar, so the child JVM gets Gson and the compiled backend.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.matches(".*gson[^/]*\\.jar") || entry.endsWith("classes")) classPath.append(entry).append(File.pathSeparator);
        }
        // Port 0 lets the OS pick a free port, and stderr is inherited, so server errors show in
        // the test output.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                classPath.toString(), "backend.RadioBackend", "0", "stubs/backend/radios.json")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Stops the server when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Blocks until the server prints "RadioBackend listening on <port>"; the text after the
        // last space is the port.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        // A null line means the process ended without printing anything.
        if (line == null) throw new IllegalStateException("backend did not start");
        System.setProperty("radio.api.url", "http://127.0.0.1:" + line.substring(line.lastIndexOf(' ') + 1) + "/api/");
    }

    protected ActivityController<MainActivity> controller;

    // Starts the app as the launcher does.
    protected MainActivity launch() {
        // setup takes the activity from create through to visible, and focus is then given as on a
        // real screen.
        controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        return controller.get();
    }

    /**
     * Built from the first started intent and reused, so every start reaches the same service
     * instance.
     */
    private ServiceController<MusicService> service;

    // Robolectric creates no service for startService: runs each started intent through one MusicService.
    protected void runServices() {
        Intent intent;
        // Drains the app's queue of started-service intents; starts made while a command runs are
        // picked up too, because the looper is idled after each command.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(MusicService.class, intent).create();
            service.withIntent(intent).startCommand(0, 0);
            idleMainLooper();
        }
    }

    @After
    public void destroyService() {
        // Only present if runServices created a service during this test.
        if (service != null) service.destroy();
    }

    // Moves the main looper's clock on, then runs the services started meanwhile.
    protected void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        runServices();
    }

    // A network change as Android reports it to the app.
    protected static void changeNetwork(boolean online) {
        setOnline(online);
        // The shadow network state is changed first, so that receivers reading it on this
        // broadcast see the new value.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected static String textOf(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static XRadioListFragment<?> tab(MainActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The pager's adapter must be a FragmentPagerAdapter, and the item at index must be an
        // XRadioListFragment, or the casts throw.
        return (XRadioListFragment<?>) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    // The fragment's list once its first rows are shown.
    protected static RecyclerView loadedList(Fragment fragment) throws InterruptedException {
        RecyclerView list = fragment.requireView().findViewById(R.id.recycler_view);
        // A missing or empty adapter means the first rows have not arrived yet.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means a connected Wi-Fi network, while offline means no active network at all
        // (null), not a disconnected one.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the main looper until the condition holds (background work done), for up to 10 s.
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time, with a 10 ms sleep between checks, because the
        // awaited work runs on other threads and does not follow the shadow looper clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idleMainLooper();
            Thread.sleep(10);
        }
    }
}
