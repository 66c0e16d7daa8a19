/*
 * Robolectric tests of the podcast and library tabs: podcast search, episode playback with skip
 * and seek, downloads behind the storage permission, the downloads screen, recorded files,
 * user-added radios, and sharing or reporting a live radio. Each test starts from released
 * playback and media that reports 19 seconds, drives rows through their popup menus and confirm
 * dialogs, and waits for toasts, list counts or files on disk.
 */
package com.zensarel.radiofmapp;

import static com.faviapps.reggaeton.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.faviapps.reggaeton.R;
import com.zensarel.radiofmapp.model.RadioModel;

import org.junit.*;
import org.robolectric.shadows.*;

import java.io.*;

import unnamed.*;

public class LibraryJobsTest extends TestBase {
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    private MainActivity activity;

    @Before
    public void setUp() {
        // Playback state lives in a process-wide singleton, so it is cleared before each launch to
        // keep tests independent.
        PlaybackManager.getInstance().releaseData();
        // Every source reports a 19,000 ms duration, which sets the times read back in podcastTab.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(19000, 0));
        activity = launch();
    }

    private View row(RecyclerView list, int position) {
        idleMainLooper();
        // Idling first lets pending layout place the row; a position that is not laid out gives
        // null.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private int count(RecyclerView list) {
        return list.getAdapter() != null ? list.getAdapter().getItemCount() : 0;
    }

    /**
     * Opens the row's overflow menu, runs the chosen item and, when confirm is set, presses the
     * positive button of the dialog that opened.
     */
    private void pick(RecyclerView list, int position, int itemId, boolean confirm) {
        row(list, position).findViewById(btn_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        if (confirm) ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    private void waitToast(int resId) throws InterruptedException {
        waitFor(() -> activity.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    private RadioModel play(View row) {
        row.performClick();
        // Time is advanced twice so the tapped item's playback can start before the current model
        // is read.
        runFor(10);
        runFor(1000);
        return (RadioModel) PlaybackManager.getInstance().getCurrentModel();
    }

    private String time(int button) {
        activity.findViewById(button).performClick();
        // Running the services lets the new position reach the current-time label.
        runServices();
        return textOf(activity.findViewById(tv_current_time));
    }

    private RecyclerView tabList(int index) throws Exception {
        var navigation = activity.mBinding.bottomNavigationView;
        navigation.setSelectedItemId(navigation.getMenu().getItem(index).getItemId());
        return loadedList(tab(activity, index));
    }

    private RecyclerView episodes() throws Exception {
        // Opens the first podcast, whose episode list becomes the top fragment.
        row(tabList(4), 0).performClick();
        return loadedList(activity.getTopFragment());
    }

    private void save(String name) {
        ((EditText) activity.findViewById(edit_name)).setText(name);
        activity.findViewById(btn_save).performClick();
    }

    @Test
    public void podcastTab() throws Exception {
        var list = tabList(4);
        var view = tab(activity, 4).requireView();
        EditText search = view.findViewById(search_edit);
        search.setText("ledger");
        // 3 is the search IME action, so this submits the query.
        search.onEditorAction(3);
        waitFor(() -> count(list) == 1);
        activity.onBackPressed();
        // Back clears the search, bringing back three rows and the list title.
        waitFor(() -> count(list) == 3 && view.findViewById(list_title_view).isShown());
        assertEquals("The Big Question", play(row(episodes(), 2)).getName());
        // Forward and replay move the shown time ten seconds each way, to 00:11 and back to 00:01;
        // seeking to progress 50 is expected to show 00:09.
        assertEquals("00:11", time(btn_forward));
        assertEquals("00:01", time(btn_replay));
        SeekBar bar = activity.findViewById(seek_bar);
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("00:09", time(seek_bar));
    }

    @Test
    public void downloadEpisode() throws Exception {
        var episodes = episodes();
        pick(episodes, 1, action_download, false);
        // The first download asks for storage with request code 1002; a result of -1 (denied)
        // gives the denied toast, and 0 (granted) later lets the player's download go through.
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1002, STORAGE, new int[]{-1});
        waitToast(R.string.info_permission_denied);
        play(row(episodes, 0));
        activity.findViewById(btn_download).performClick();
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(1002, STORAGE, new int[]{0});
        waitFor(() -> !activity.findViewById(layout_download).isEnabled());
        // Offline, a download attempt shows a dialog with the lost-internet message instead.
        setOnline(false);
        pick(episodes, 1, action_download, false);
        var message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.info_lose_internet), textOf(message));
    }

    @Test
    public void downloadsScreen() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        var episodes = episodes();
        for (int i = 0; i < 2; i++) pick(episodes, i, action_download, false);
        var dir = DownloadUtils.getDownloadDir(activity);
        // Two episode downloads are expected to leave four entries in the download directory.
        waitFor(() -> dir.list().length == 4);
        activity.onBackPressed();
        row(tabList(3), 0).findViewById(layout_record).performClick();
        var list = loadedList(activity.getTopFragment());
        pick(list, 0, action_delete, true);
        pick(list, 0, action_move_gallery, false);
        waitToast(R.string.info_move_gallery_success);
        // Deleting one download and moving the other to the gallery must empty both the list and
        // the directory.
        assertEquals(0, count(list) + dir.list().length);
    }

    @Test
    public void libraryTab() throws Exception {
        var dir = RecordUtils.getRecordDir(activity);
        dir.mkdirs();
        // Two empty files created before the tab opens show up as library rows.
        new File(dir, "a.mp3").createNewFile();
        new File(dir, "b.mp3").createNewFile();
        var list = tabList(3);
        var playing = play(row(list, 1));
        pick(list, 1, action_share, false);
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out through the app's file provider authority, and the URI must open for
        // reading.
        assertEquals(activity.getPackageName() + ".fileprovider", uri.getAuthority());
        assertNotNull(activity.getContentResolver().openInputStream(uri));
        pick(list, 1, action_delete, true);
        // Deleting the recording that is playing removes its file; after services run, the player
        // no longer points at it.
        waitFor(() -> count(list) == 2 && !new File(playing.getPath()).exists());
        runServices();
        assertNotEquals(playing, PlaybackManager.getInstance().getCurrentModel());
    }

    @Test
    public void myRadios() throws Exception {
        row(tabList(3), 0).findViewById(layout_header_action).performClick();
        RecyclerView list = activity.getTopFragment().requireView().findViewById(recycler_view);
        shadowOf(activity).clickMenuItem(action_add);
        ((EditText) activity.findViewById(edit_url)).setText("http://example.com/live");
        // An empty name is rejected with a toast, and the next save with a name adds one row.
        save("");
        waitToast(R.string.info_empty_field);
        save("Mine");
        waitFor(() -> count(list) == 1);
        pick(list, 0, action_edit, false);
        save("Renamed");
        // Edit opens the same form, so saving renames the existing row instead of adding one.
        waitFor(() -> "Renamed".equals(textOf(row(list, 0).findViewById(tv_name))));
        pick(list, 0, action_remove, true);
        waitFor(() -> count(list) == 0);
    }

    @Test
    public void radioMenu() throws Exception {
        var list = loadedList(tab(activity, 0));
        var name = textOf(row(list, 1).findViewById(tv_name));
        pick(list, 1, action_share, false);
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text starts with the radio name, a newline and its URL.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(name + "\nhttp"));
        pick(list, 1, action_report, false);
        waitToast(R.string.info_report_success);
    }
}
