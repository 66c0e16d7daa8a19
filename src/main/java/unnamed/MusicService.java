/*
 * Runs one MediaPlayer for PlaybackManager's current model and keeps that shared singleton's flags
 * (loading, prepared, playing, recording, trackInfo) in step. onStartCommand strips the package
 * prefix and dispatches to handleAction. play builds a fresh player and prepares it
 * asynchronously. onPrepared then starts playback and, for streams, a NowPlayingInfo thread whose
 * titles are posted back to the main handler. play, errors, stop, destroy and finished streams all
 * tear down through releasePlayer. Position updates, the sleep countdown and the recording limit
 * all run on one main-thread handler.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.faviapps.reggaeton.R;
import com.zensarel.radiofmapp.model.RadioModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Plays the current model of PlaybackManager. Commands arrive as intent actions
 * (packageName + ".action.X", int extra "value"); every state change is broadcast back the same way
 * with a long "value".
 */
public class MusicService extends Service {
    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Milliseconds per ACTION_UPDATE_FAST step: value -1 seeks back 10 s, and value 2 seeks
     * forward 20 s.
     */
    private static final int SEEK_STEP = 10000;
    /**
     * Recordings under 3000 ms are discarded. A recording still running after 240 minutes
     * (14,400,000 ms) is ended by recordLimitTask.
     */
    private static final long MIN_RECORD_TIME = 3000;
    private static final long MAX_RECORD_TIME = 240 * 60000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlaybackManager manager = PlaybackManager.getInstance();
    /**
     * The runnables are kept as fields so removeCallbacks cancels exactly the instance that was
     * posted.
     */
    private final Runnable positionTask = this::onPositionTick;
    private final Runnable sleepTask = this::onSleepTick;
    /**
     * Ends the recording with the MAXIMUM action, so listeners can tell a length limit from a user
     * stop.
     */
    private final Runnable recordLimitTask = () -> stopRecord(".action.ACTION_RECORD_MAXIMUM");

    private MediaPlayer player;
    private NowPlayingInfo streamReader;
    private OutputStream recordOut;
    private File recordFile;
    private long recordStart;
    private long sleepEnd;
    /**
     * True until play runs and again after stop. While it is set, updateNotification posts
     * nothing, and stop broadcasts ACTION_STOP only once per session.
     */
    private boolean stopped = true;
    /**
     * Set when a stream loses its connection, so the next toggle rebuilds the player instead of
     * resuming it. releasePlayer clears it.
     */
    private boolean reconnect;

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; clients use start intents and listen for broadcasts.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            // Accepts both "<package>.action.X" and bare ".action.X" forms. A missing "value"
            // extra reads as 0.
            if (action.startsWith(getPackageName())) {
                action = action.substring(getPackageName().length());
            }
            handleAction(action, intent.getIntExtra("value", 0));
        }
        // The system does not recreate the service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        // Removes the position, sleep and record-limit runnables in one call.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void handleAction(String action, int value) {
        switch (action) {
            case ".action.ACTION_PLAY":
                play();
                break;
            case ".action.ACTION_TOGGLE_PLAYBACK":
                togglePlayback();
                break;
            case ".action.ACTION_STOP":
                stop();
                break;
            case ".action.ACTION_NEXT":
            case ".action.ACTION_PREVIOUS":
                // Moves the manager's position. A null result leaves playback untouched; otherwise
                // old track info is cleared, listeners are told to reset, and the new model plays.
                if ((action.endsWith("NEXT") ? manager.next() : manager.previous()) != null) {
                    manager.trackInfo = null;
                    broadcast(".action.ACTION_RESET_INFO", 0);
                    play();
                }
                break;
            case ".action.ACTION_CONNECTION_LOST":
                onConnectionLost();
                break;
            case ".action.ACTION_UPDATE_NOTIFICATION":
                updateNotification();
                break;
            case ".action.UPDATE_POS":
                seekTo(value);
                break;
            case ".action.ACTION_UPDATE_FAST":
                if (player != null && manager.prepared) {
                    // value counts steps. For example, at 30000 ms with value -2 the target is
                    // 10000 ms, and seekTo clamps the result.
                    seekTo(player.getCurrentPosition() + value * SEEK_STEP);
                }
                break;
            case ".action.ACTION_RECORD_START":
                startRecord();
                break;
            case ".action.ACTION_RECORD_STOP":
                stopRecord(".action.ACTION_RECORD_FINISH");
                break;
            case ".action.ACTION_SLEEP_TIMER":
                setSleepTimer(value);
                break;
            default:
                break;
        }
    }

    private RadioModel currentModel() {
        return (RadioModel) manager.getCurrentModel();
    }

    private void broadcast(String action, long value) {
        // setPackage restricts delivery to receivers in this app.
        sendBroadcast(new Intent(getPackageName() + action).putExtra("value", value).setPackage(getPackageName()));
    }

    private void play() {
        RadioModel model = currentModel();
        if (model == null) {
            return;
        }
        // The previous player, recording and title reader are torn down first, so each play starts
        // clean.
        releasePlayer();
        stopped = false;
        manager.loading = true;
        manager.trackInfo = null;
        // Clears the previous source's stream title from the model.
        model.setMetaData(null);
        broadcast(".action.ACTION_LOADING", 0);
        player = new MediaPlayer();
        manager.audioSessionId = player.getAudioSessionId();
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        // Holds a partial wake lock while playing so audio continues with the screen off; this
        // needs the WAKE_LOCK permission.
        player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnPreparedListener(this::onPrepared);
        player.setOnCompletionListener(this::onCompletion);
        // Returning true marks the error handled, so MediaPlayer does not also call the completion
        // listener.
        player.setOnErrorListener((mp, what, extra) -> {
            onError();
            return true;
        });
        try {
            String path = model.getMediaPath() != null ? model.getMediaPath() : model.getPath();
            if (path.startsWith("content://")) {
                player.setDataSource(this, Uri.parse(path));
            } else {
                player.setDataSource(path);
            }
            // Control continues in onPrepared or the error listener; a throw during setup reports
            // an error instead.
            player.prepareAsync();
        } catch (Exception e) {
            onError();
            return;
        }
        updateNotification();
    }

    private void onPrepared(MediaPlayer mp) {
        RadioModel model = currentModel();
        // Ignores a prepare callback from a player that has since been replaced.
        if (mp != player || model == null) {
            return;
        }
        manager.loading = false;
        manager.prepared = true;
        // Only non-stream models take the player's duration, and only when they have none yet.
        if (!manager.isStreamMode() && model.getDuration() <= 0) {
            model.setDuration(mp.getDuration());
        }
        broadcast(".action.ACTION_DIMINISH_LOADING", 0);
        start();
        if (manager.isStreamMode()) {
            // The reader calls back on its own thread, so each title is posted to the main handler
            // before any state is touched.
            streamReader = new NowPlayingInfo(model.getPath(), title -> handler.post(() -> onStreamTitle(title)));
            new Thread(streamReader, "stream-info").start();
        }
    }

    private void onStreamTitle(String title) {
        RadioModel model = currentModel();
        // A title that arrives after the reader was stopped is dropped.
        if (streamReader == null || model == null) {
            return;
        }
        manager.trackInfo = NowPlayingInfo.parse(title, model.getArtWork());
        model.setMetaData(title);
        broadcast(".action.ACTION_UPDATE_INFO", 0);
        updateNotification();
    }

    private void onCompletion(MediaPlayer mp) {
        pause();
        // A finished stream is released. A finished file keeps its player, so a toggle calls start
        // and plays it again.
        if (manager.isStreamMode()) {
            releasePlayer();
        }
        broadcast(".action.ACTION_COMPLETE", 0);
        updateNotification();
    }

    private void onError() {
        releasePlayer();
        broadcast(".action.ACTION_ERROR", 0);
    }

    private void start() {
        player.start();
        manager.playing = true;
        broadcast(".action.ACTION_PLAY", 0);
        if (!manager.isStreamMode()) {
            handler.removeCallbacks(positionTask);
            handler.post(positionTask);
        }
        updateNotification();
    }

    private void pause() {
        // MediaPlayer rejects pause in some states, so it is called only while playing. The flag
        // and position ticker are reset either way.
        if (player != null && manager.playing) {
            player.pause();
        }
        manager.playing = false;
        handler.removeCallbacks(positionTask);
    }

    private void togglePlayback() {
        // No player, or a stream marked lost, means a full rebuild through play. While still
        // preparing, the toggle does nothing.
        if (player == null || reconnect) {
            play();
        } else if (manager.prepared) {
            if (manager.playing) {
                pause();
                broadcast(".action.ACTION_PAUSE", 0);
                updateNotification();
            } else {
                start();
            }
        }
    }

    /** A live stream pauses and keeps its model; TOGGLE_PLAYBACK then prepares it again. */
    private void onConnectionLost() {
        RadioModel model = currentModel();
        // Offline models play local files, so a lost connection is ignored for them.
        if (player == null || model == null || model.isOfflineModel()) {
            return;
        }
        pause();
        // Streams also end their recording and title reader. Files stay paused at their position.
        if (manager.isStreamMode()) {
            stopRecord(".action.ACTION_RECORD_FINISH");
            stopStreamReader();
            reconnect = true;
        }
        broadcast(".action.ACTION_CONNECTION_LOST", 0);
        updateNotification();
    }

    private void releasePlayer() {
        // The recording is closed before the player and reader go, since its bytes come through
        // the stream reader.
        stopRecord(".action.ACTION_RECORD_FINISH");
        stopStreamReader();
        handler.removeCallbacks(positionTask);
        if (player != null) {
            player.release();
            player = null;
        }
        reconnect = false;
        manager.prepared = manager.playing = manager.loading = false;
    }

    private void stopStreamReader() {
        if (streamReader != null) {
            streamReader.stop();
            streamReader = null;
        }
    }

    private void stop() {
        releasePlayer();
        handler.removeCallbacks(sleepTask);
        // Leaves the foreground and cancels the notification before the service stops itself.
        stopForeground(true);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        if (!stopped) {
            stopped = true;
            broadcast(".action.ACTION_STOP", 0);
        }
        stopSelf();
    }

    private void seekTo(int position) {
        if (player == null || !manager.prepared || manager.isStreamMode()) {
            return;
        }
        int duration = player.getDuration();
        // Clamped to [0, duration] when the duration is known. For example, 95000 on a 90000 ms
        // file seeks to 90000; with no duration, only negatives are raised to 0.
        position = Math.max(0, duration > 0 ? Math.min(position, duration) : position);
        player.seekTo(position);
        // Echoes the final position so listeners update at once.
        broadcast(".action.UPDATE_POS", position);
    }

    private void onPositionTick() {
        if (player != null && manager.playing) {
            broadcast(".action.UPDATE_POS", player.getCurrentPosition());
            // Reschedules itself each second only while playing; pause removes it.
            handler.postDelayed(positionTask, 1000);
        }
    }

    private void setSleepTimer(int minutes) {
        handler.removeCallbacks(sleepTask);
        if (minutes > 0) {
            // Uses elapsedRealtime, so wall-clock changes do not shift it. For example, 30 minutes
            // ends 1,800,000 ms from now.
            sleepEnd = SystemClock.elapsedRealtime() + minutes * 60000L;
            onSleepTick();
        } else {
            // Zero or negative minutes cancel the timer and report 0 remaining.
            broadcast(".action.ACTION_UPDATE_SLEEP_MODE", 0);
        }
    }

    private void onSleepTick() {
        long left = sleepEnd - SystemClock.elapsedRealtime();
        if (left <= 0) {
            broadcast(".action.ACTION_UPDATE_SLEEP_MODE", 0);
            stop();
        } else {
            broadcast(".action.ACTION_UPDATE_SLEEP_MODE", left);
            // Ticks each second, or once at the exact remainder when less is left. For example,
            // 400 ms left posts a 400 ms delay, then the next tick stops.
            handler.postDelayed(sleepTask, Math.min(1000, left));
        }
    }

    private void startRecord() {
        RadioModel model = currentModel();
        // Recording needs a playing stream, since streamReader exists only after a stream is
        // prepared. A second start while recording is ignored.
        if (manager.recording || streamReader == null || !manager.playing || model == null) {
            return;
        }
        // Characters not allowed in file names become underscores; a model without a name uses
        // "record".
        String name = model.getName() != null ? model.getName().replaceAll("[\\\\/:*?\"<>|]", "_") : "record";
        File dir = RecordUtils.getRecordDir(this);
        try {
            if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
                throw new IOException("no record dir");
            }
            // Locale.US keeps the timestamp digits ASCII.
            recordFile = new File(dir, name + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp3");
            recordOut = new FileOutputStream(recordFile);
        } catch (IOException e) {
            // Failing to create the directory or open the file reports ACTION_RECORD_ERROR_SD and
            // leaves recording off.
            broadcast(".action.ACTION_RECORD_ERROR_SD", 0);
            return;
        }
        // The reader receives the output stream; stopRecord detaches it again before closing.
        streamReader.swapRecordOutput(recordOut);
        recordStart = SystemClock.elapsedRealtime();
        manager.recording = true;
        // Every stop path goes through stopRecord, which removes this limit runnable.
        handler.postDelayed(recordLimitTask, MAX_RECORD_TIME);
        broadcast(".action.ACTION_RECORD_START", 0);
    }

    /** Closes the recording; the finished file stays in the record dir and its path in PlaybackManager. */
    private void stopRecord(String finishAction) {
        if (!manager.recording) {
            return;
        }
        manager.recording = false;
        handler.removeCallbacks(recordLimitTask);
        // Read before the output is detached and closed.
        boolean failed = streamReader.hasRecordFailed();
        streamReader.swapRecordOutput(null);
        String action = finishAction;
        try {
            recordOut.close();
            if (failed) {
                throw new IOException("write failed");
            }
            // A clean recording under 3000 ms is reported as SHORT_TIME. A write or close failure
            // reports UNKNOWN instead.
            if (SystemClock.elapsedRealtime() - recordStart < MIN_RECORD_TIME) {
                action = ".action.ACTION_RECORD_ERROR_SHORT_TIME";
            }
        } catch (IOException e) {
            action = ".action.ACTION_RECORD_ERROR_UNKNOWN";
        }
        // Only the caller's action counts as success. For example, a 2 s recording gives
        // SHORT_TIME, so its file is deleted and lastRecordFile keeps its previous value.
        if (action.equals(finishAction)) {
            manager.lastRecordFile = recordFile.getAbsolutePath();
        } else {
            recordFile.delete();
        }
        recordOut = null;
        broadcast(action, 0);
    }

    private void updateNotification() {
        RadioModel model = currentModel();
        if (model == null || stopped) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O onward; creating an existing channel id again just
        // updates its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        NowPlayingInfo.TrackInfo info = manager.trackInfo;
        String text = model.getTags();
        // Parsed stream info replaces the model's tags: artist A with title T shows "A - T", and a
        // title alone shows just the title.
        if (info != null && info.title != null) {
            text = info.artist != null ? info.artist + " - " + info.title : info.title;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(manager.playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(model.getName())
                .setContentText(text)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            // Recent Android releases require PendingIntents to declare mutability.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        Notification notification = builder.build();
        try {
            // Stays in the foreground while playing or loading. Otherwise it leaves the foreground
            // but keeps the notification, which notify then posts.
            if (manager.playing || manager.loading) {
                startForeground(NOTIFICATION_ID, notification);
                return;
            }
            stopForeground(false);
        } catch (RuntimeException e) {
            // foreground not allowed now: keep a plain notification
        }
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
