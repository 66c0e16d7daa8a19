/*
 * Robolectric tests of playback through the mini player bar and the expanded player: play and
 * pause, skipping, track info, volume keys, favorites, recording, the sleep timer, the equalizer
 * intent, network loss, casting and play errors. Setup clears the playback manager, makes every
 * source report a one-hour track prepared after 100 ms, and launches with the live list loaded.
 * The play helper starts row 1, waits 200 ms and expands the player.
 */
package com.zensarel.radiofmapp;

import static android.media.audiofx.AudioEffect.*;
import static android.view.KeyEvent.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.faviapps.reggaeton.R;
import com.zensarel.radiofmapp.model.RadioModel;

import org.junit.*;
import org.robolectric.shadows.*;

import java.util.*;

import unnamed.*;

public class PlayerJobsTest extends TestBase {
    /**
     * The manager is a process-wide singleton shared with the activity, which is why setUp
     * releases its data first.
     */
    private final PlaybackManager pm = PlaybackManager.getInstance();
    private MainActivity activity;
    private RecyclerView list;
    private LayoutPlayerBinding bar;

    @Before
    public void setUp() throws Exception {
        pm.releaseData();
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(3600000, 100));
        activity = launch();
        list = loadedList(tab(activity, 0));
        bar = activity.mBinding.layoutPlayer;
    }

    private void tap(View view) {
        view.performClick();
        runFor(10);
    }

    private View row(int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    private FragmentDragDropBinding play() {
        tap(row(1));
        runFor(200);
        tap(bar.layoutSmallControl);
        return FragmentDragDropBinding.bind(activity.findViewById(R.id.fragment_drag_drop));
    }

    private int icon() {
        // Tells the mini play button's state by the drawable resource it was created from.
        return shadowOf(bar.btnSmallPlay.getDrawable()).getCreatedFromResId();
    }

    private void assertToast(int res) {
        assertEquals(activity.getString(res), ShadowToast.getTextOfLatestToast());
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void waitRows(int tab, int count) throws Exception {
        RecyclerView rows = tab(activity, tab).requireView().findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == count);
    }

    @Test
    public void tapRadioPlaysInMiniBar() {
        var name = textOf(row(1).findViewById(R.id.tv_name));
        tap(row(1));
        assertEquals(name, textOf(bar.tvRadioName));
        assertEquals(pm.getPlaylist().get(0).getTags(), textOf(bar.tvRadioInfo));
        assertNotNull(bar.imgSong.getDrawable());
        // Just after the tap the loading spinner shows; 200 ms later the 100 ms preparation is
        // over and the button shows pause.
        assertEquals(VISIBLE, bar.progressLoading.getVisibility());
        runFor(200);
        assertEquals(R.drawable.ic_pause_white_36dp, icon());
        tap(bar.btnSmallPlay);
        assertEquals(R.drawable.ic_play_arrow_white_36dp, icon());
        tap(bar.btnSmallPlay);
        // Tapping the radio that is already playing leaves it playing, without a toggle or a
        // reload.
        tap(row(1));
        assertTrue(pm.isPlaying() && !pm.isLoading());
        tap(bar.btnSmallPrev);
        assertNotEquals(name, textOf(bar.tvRadioName));
        tap(bar.btnSmallNext);
        runFor(200);
        assertTrue(pm.isPlaying() && name.equals(textOf(bar.tvRadioName)));
        setOnline(false);
        // Offline, a new row is refused with a toast and nothing plays.
        tap(row(2));
        assertToast(R.string.info_connect_to_play);
        assertFalse(pm.isPlaying());
    }

    @Test
    public void expandedPlayerShowsTrack() throws Exception {
        var player = play();
        assertEquals(textOf(bar.tvRadioName), textOf(player.tvRadioName));
        // Track info arrives asynchronously, so the test waits for it before comparing title and
        // artist.
        waitFor(() -> pm.getTrackInfo() != null);
        runFor(10);
        assertTrue(textOf(bar.tvRadioInfo).contains(pm.getTrackInfo().title));
        assertEquals(pm.getTrackInfo().title, textOf(player.layoutInfo.tvTitle));
        assertEquals(pm.getTrackInfo().artist, textOf(player.layoutInfo.tvSubtitle));
        assertEquals(VISIBLE, player.layoutControl.btnFavorite.getVisibility());
        var seekBar = player.layoutVolume.seekBarVolume;
        // A volume-up key raises the seek bar one step while the expanded player is open; after it
        // closes, a second press leaves the bar unchanged.
        int volume = seekBar.getProgress() + 1;
        var up = new KeyEvent(ACTION_DOWN, KEYCODE_VOLUME_UP);
        activity.onKeyDown(KEYCODE_VOLUME_UP, up);
        assertEquals(volume, seekBar.getProgress());
        tap(player.btnMenu);
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu());
        tap(player.btnClose);
        assertEquals(VISIBLE, bar.layoutSmallControl.getVisibility());
        activity.onKeyDown(KEYCODE_VOLUME_UP, up);
        assertEquals(volume, seekBar.getProgress());
        var first = (RadioModel) pm.getCurrentModel();
        tap(bar.btnSmallNext);
        // Next and then previous return to the first radio, whose tags replace the track text in
        // the mini bar.
        tap(bar.btnSmallPrev);
        assertEquals(first.getTags(), textOf(bar.tvRadioInfo));
    }

    @Test
    public void heartUpdatesFavorites() throws Exception {
        var player = play();
        activity.mBinding.bottomNavigationView.setSelectedItemId(R.id.action_tab_favorite);
        waitRows(1, 1);
        tap(player.layoutControl.btnFavorite);
        // The player's heart also selects the list row's heart and grows the favorites tab from
        // one row to two.
        assertTrue(row(1).findViewById(R.id.btn_favorite).isSelected());
        waitRows(1, 2);
    }

    @Test
    public void recordSavesOrCancels() throws Exception {
        View record = play().layoutControl.btnRecord;
        tap(record);
        // Stopping right after starting gives the too-short toast, and the library stays at one
        // row.
        tap(record);
        assertToast(R.string.info_record_error_short);
        activity.mBinding.bottomNavigationView.setSelectedItemId(R.id.action_tab_library);
        waitRows(3, 1);
        tap(record);
        runFor(4000);
        assertTrue(textOf(activity.findViewById(R.id.tv_record_time)).endsWith("00:05"));
        activity.onBackPressed();
        // Backing out twice while recording gives the recording-file toast.
        activity.onBackPressed();
        assertToast(R.string.info_recording_file);
        tap(row(2));
        tap(bar.btnSmallNext);
        tap(bar.btnSmallPlay);
        // Passes only if playback is paused and the current radio is at playlist index 0 or not in
        // the list.
        assertFalse(pm.isPlaying() || pm.getPlaylist().indexOf(pm.getCurrentModel()) > 0);
        tap(bar.btnSmallPlay);
        tap(record);
        // Stopping with the dialog's negative button discards the file and leaves the record
        // directory empty; the positive button keeps it, giving a second library row.
        tap(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(0, RecordUtils.getRecordDir(activity).list().length);
        tap(record);
        runFor(4000);
        tap(record);
        tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitRows(3, 2);
    }

    @Test
    public void sleepTimerStopsAtZero() {
        var player = play();
        tap(player.layoutInfo.btnSleep);
        // Picks list position 1, which the timer shows as 05:00 and counts down one minute per
        // minute of run time.
        dialog().getListView().performItemClick(null, 1, 1);
        runFor(10);
        assertEquals("05:00", textOf(player.tvTimer));
        runFor(60000);
        assertEquals("04:00", textOf(player.tvTimer));
        runFor(241000);
        // The other 241 s carry the count past zero (60 + 241 = 301 s), which stops playback and
        // hides the bar.
        assertTrue(!pm.isPlaying() && bar.getRoot().getVisibility() == GONE);
    }

    @Test
    public void equalizerOpensEffectPanel() {
        tap(play().layoutInfo.btnEqualizer);
        var intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, intent.getAction());
        // The intent carries the player's audio session id, so the effect panel works on that
        // output.
        assertEquals(pm.getAudioSessionId(), intent.getIntExtra(EXTRA_AUDIO_SESSION, -1));
    }

    @Test
    public void networkLossPauses() {
        play();
        changeNetwork(false);
        runFor(10);
        // Losing the network pauses with a connection-lost message but keeps the bar; skipping
        // stays blocked until the network returns and playback resumes.
        assertEquals(activity.getString(R.string.info_connection_lost), textOf(bar.tvRadioInfo));
        assertTrue(!pm.isPlaying() && bar.getRoot().getVisibility() == VISIBLE);
        tap(bar.btnSmallNext);
        assertToast(R.string.info_connect_to_play);
        changeNetwork(true);
        runFor(10);
        runFor(200);
        assertEquals(R.drawable.ic_pause_white_36dp, icon());
    }

    @Test
    public void castTakesTheRadio() {
        play();
        // Picking the route item hands later taps to the cast controller instead of the local
        // player.
        activity.mBinding.toolbarLayout.toolbar.getMenu().performIdentifierAction(R.id.action_route_menu_item, 0);
        tap(row(2));
        assertFalse(pm.isPlaying());
        assertEquals(textOf(row(2).findViewById(R.id.tv_name)), activity.castController.getCastModel().getName());
    }

    @Test
    public void playErrorStopsWithToast() {
        // With no media info for any source, playing fails with the error toast, a stop broadcast
        // and a hidden bar.
        ShadowMediaPlayer.setMediaInfoProvider(s -> null);
        tap(row(1));
        assertToast(R.string.info_play_error);
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().toString().contains("ACTION_STOP"));
        assertEquals(GONE, bar.getRoot().getVisibility());
        row(2).performClick();
        setOnline(false);
        runFor(10);
        assertToast(R.string.info_connect_to_play);
    }

    @Test
    public void lostConnectionSparesFiles() {
        var file = new RadioModel();
        file.setMediaPath("/a.mp3");
        pm.setPlaylist(new ArrayList<>(List.of(file)));
        pm.setCurrentModel(file);
        // With a local file as the only playlist entry, a lost connection must not block the
        // action.
        activity.connectionLost = true;
        setOnline(false);
        assertFalse(activity.shouldBlockAction(true));
    }
}
