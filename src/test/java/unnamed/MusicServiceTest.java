/*
 * Drives MusicService through Robolectric by sending it action intents, then checks the shared
 * PlaybackManager singleton and the broadcasts the app sent back. Each test clears the manager and
 * creates a fresh service. It builds RadioModel items whose media URLs point at the backend in
 * radio.api.url and registers a duration for each URL, so the shadow MediaPlayer can prepare them.
 * The main looper's clock moves only when advance is called, so playback progresses only then.
 * Broadcast actions are compared by their short names, with the package prefix stripped.
 */
package unnamed;

import android.content.Intent;
import android.os.Looper;

import com.zensarel.radiofmapp.model.RadioModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MusicServiceTest extends TestBase {
    /**
     * A singleton, so its state outlives a test; setUp clears it before each new service is built.
     */
    private final PlaybackManager manager = PlaybackManager.getInstance();
    private ServiceController<MusicService> service;

    @Before
    public void setUp() {
        // Runs before the service is created, so the new service starts against the manager after
        // releaseData, not against what an earlier test left.
        manager.releaseData();
        service = Robolectric.buildService(MusicService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private static RadioModel model(long id, boolean podcast) {
        String base = System.getProperty("radio.api.url").replace("/api/", "");
        RadioModel model = new RadioModel();
        model.setId(id);
        model.setName("Radio " + id);
        model.setArtWork(base + "/art/" + id + ".png");
        model.setPodCast(podcast);
        // Podcasts point at an episode file and live radios at an endless stream; the path must be
        // set before addMediaInfo below, which keys on it.
        model.setPath(base + (podcast ? "/episodes/" + id + ".wav" : "/stream/" + id));
        // The MediaInfo gives a duration of 60 s for an episode or one hour for a stream, plus a
        // 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(model.getPath()),
                new ShadowMediaPlayer.MediaInfo(podcast ? 60000 : 3600000, 100));
        return model;
    }

    private void select(RadioModel... models) {
        manager.setPlaylist(new ArrayList<>(Arrays.asList(models)));
        assertTrue(manager.setCurrentModel(models[0]));
    }

    private void play(RadioModel... models) {
        select(models);
        send("ACTION_PLAY", 0);
        // 200 ms of looper time covers the 100 ms preparation delay registered in model, so
        // playback has started by the assertion.
        advance(200);
        assertTrue(manager.isPlaying());
    }

    private void send(String action, int value) {
        // Full action names are the package name, then ".action.", then the short name; actions()
        // strips the same prefix.
        String name = context().getPackageName() + ".action." + action;
        // startCommand takes flags 0 and start id 1 here.
        service.withIntent(new Intent(name).putExtra("value", value)).startCommand(0, 1);
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    private static List<String> actions() {
        List<String> list = new ArrayList<>();
        for (Intent intent : broadcasts()) {
            // The prefix is the package name plus ".action.", which is 8 characters, so this keeps
            // only the short name, such as ACTION_STOP.
            list.add(intent.getAction().substring(context().getPackageName().length() + 8));
        }
        return list;
    }

    private static int count(String action) {
        return (int) actions().stream().filter(action::equals).count();
    }

    private static long lastValue(String action) {
        List<String> list = actions();
        // actions() maps broadcasts() one to one, so the index of the latest matching name selects
        // that broadcast's value extra; -1 is returned when the extra is absent.
        return broadcasts().get(list.lastIndexOf(action)).getLongExtra("value", -1);
    }

    @Test
    public void nextAndPreviousWrapAround() {
        RadioModel a = model(1, false), b = model(2, false), c = model(3, false);
        play(a, b, c);
        // From a, next goes to b; the two previous steps go back to a and then wrap round to c,
        // the last in the playlist.
        send("ACTION_NEXT", 0);
        assertEquals(b, manager.getCurrentModel());
        send("ACTION_PREVIOUS", 0);
        send("ACTION_PREVIOUS", 0);
        assertEquals(c, manager.getCurrentModel());
        advance(200);
        assertTrue(manager.isPlaying());
        // Exactly three ACTION_RESET_INFO broadcasts are expected over this sequence.
        assertEquals(3, count("ACTION_RESET_INFO"));
    }

    @Test
    public void stopIsIdempotent() {
        play(model(1, false));
        send("ACTION_STOP", 0);
        // The second stop must not broadcast again: only one ACTION_STOP is expected, and the
        // service must have stopped itself.
        send("ACTION_STOP", 0);
        assertEquals(1, count("ACTION_STOP"));
        assertFalse(manager.isPrepared() || manager.isPlaying());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void recordingHoldsAudioWithoutMetadata() throws Exception {
        play(model(1, false));
        send("ACTION_RECORD_START", 0);
        File dir = RecordUtils.getRecordDir(context());
        // Recording writes in real time, so this polls the looper for up to 10 s until the first
        // file in the record directory passes 10000 bytes.
        waitFor(() -> dir.listFiles()[0].length() > 10000);
        advance(4000);
        send("ACTION_RECORD_STOP", 0);
        File file = new File(manager.getLastRecordFile());
        assertTrue(file.getName().endsWith(".mp3"));
        // With ICY metadata requested, the backend's stream carries StreamTitle blocks. ISO-8859-1
        // maps each byte to one char, so this search checks that none of that text reached the
        // saved file.
        assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("StreamTitle"));
    }

    @Test
    public void seekPodcastItem() {
        play(model(101, true));
        // Seeks to 30000 ms, and the service is expected to echo the position in an UPDATE_POS
        // broadcast.
        send("UPDATE_POS", 30000);
        assertEquals(30000, lastValue("UPDATE_POS"));
        // A value of -1 steps back: from 30000 the test expects 20000, a 10 s step.
        send("ACTION_UPDATE_FAST", -1);
        assertEquals(20000, lastValue("UPDATE_POS"));
        advance(2000);
        // After 2 s of looper time, playback should have moved at least 1 s past 20000.
        assertTrue(lastValue("UPDATE_POS") >= 21000);
    }
}
