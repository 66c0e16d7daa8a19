/*
 * Process-wide singleton that holds playback state: the playlist, the current station, status
 * flags, track info and the last recording path. Package-private fields are written from outside
 * the class, as RecordingController does with lastRecordFile, while the public getters read them.
 * The flags are volatile, so reads from other threads see the latest write. next and previous wrap
 * around the playlist, and releaseData resets everything.
 */
package unnamed;

import com.zensarel.radiofmapp.model.RadioModel;
import com.zensarel.radiofmapp.ypylibs.music.model.YPYMusicModel;

import java.util.ArrayList;

public class PlaybackManager {
    private static PlaybackManager instance;

    private ArrayList<RadioModel> playlist;
    private RadioModel currentModel;
    volatile boolean prepared, playing, loading, recording;
    int audioSessionId;
    NowPlayingInfo.TrackInfo trackInfo;
    String lastRecordFile;

    public static synchronized PlaybackManager getInstance() {
        if (instance == null) {
            instance = new PlaybackManager();
        }
        return instance;
    }

    public ArrayList<RadioModel> getPlaylist() {
        return playlist;
    }

    public void setPlaylist(ArrayList<RadioModel> list) {
        playlist = list;
    }

    public YPYMusicModel getCurrentModel() {
        return currentModel;
    }

    public boolean setCurrentModel(RadioModel model) {
        // The model is looked up with equals; a null model, a null playlist or a model that is not
        // in the list changes nothing and returns false.
        int index = playlist != null && model != null ? playlist.indexOf(model) : -1;
        if (index < 0) {
            return false;
        }
        // The playlist's own instance is stored, not the argument. The result is true when the
        // station differs or nothing is prepared, so picking the already prepared station again
        // returns false.
        boolean changed = !playlist.get(index).equals(currentModel);
        currentModel = playlist.get(index);
        return changed || !prepared;
    }

    public RadioModel next() {
        return move(1);
    }

    public RadioModel previous() {
        return move(-1);
    }

    private RadioModel move(int step) {
        if (playlist == null || playlist.isEmpty()) {
            return null;
        }
        int size = playlist.size();
        int index = playlist.indexOf(currentModel);
        // Wraps around: with size 3, next from index 2 gives (2+1+3)%3=0 and previous from 0 gives
        // (0-1+3)%3=2. A current model that is not in the list restarts at index 0 in either
        // direction.
        index = index < 0 ? 0 : (index + step + size) % size;
        currentModel = playlist.get(index);
        return currentModel;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isStreamMode() {
        // Stream mode means the current model is neither a podcast episode nor an offline file.
        return currentModel != null && !currentModel.isPodCast() && !currentModel.isOfflineModel();
    }

    public int getAudioSessionId() {
        return audioSessionId;
    }

    public NowPlayingInfo.TrackInfo getTrackInfo() {
        return trackInfo;
    }

    public String getLastRecordFile() {
        return lastRecordFile;
    }

    public void removeModelByPath(String path) {
        if (playlist != null && path != null) {
            // Removes every entry with that path, the current one included, but leaves
            // currentModel as it is.
            playlist.removeIf(model -> path.equals(model.getPath()));
        }
    }

    public void releaseData() {
        playlist = null;
        currentModel = null;
        trackInfo = null;
        lastRecordFile = null;
        prepared = playing = loading = recording = false;
    }
}
