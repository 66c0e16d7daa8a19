/*
 * Drives the expanded now-playing screen: it reads the current item and track info from the
 * PlaybackManager singleton and redraws the title, artwork, favorite, download, record, progress
 * and volume controls. Button taps and seek-bar releases reach the music service through the
 * activity as action strings. setUpUI must run first, because it stores the activity, tints and
 * AudioManager that the update methods use, and several of them return early while activity is
 * null. Podcasts and offline items get a seek bar with times plus replay and forward buttons,
 * while other items get a volume bar. A Handler drives a one-second recording timer that stops
 * itself once recording ends and is cleared in onDestroy.
 */
package com.zensarel.radiofmapp.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.faviapps.reggaeton.R;
import com.like.LikeButton;
import com.zensarel.radiofmapp.MainActivity;
import com.zensarel.radiofmapp.model.RadioModel;
import com.zensarel.radiofmapp.ypylibs.fragment.YPYFragment;
import com.zensarel.radiofmapp.ypylibs.imageloader.GlideImageLoader;
import com.zensarel.radiofmapp.ypylibs.music.model.YPYMusicModel;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import unnamed.AppUtils;
import unnamed.DragDropListener;
import unnamed.FragmentDragDropBinding;
import unnamed.LikeListener;
import unnamed.NetworkUtils;
import unnamed.NowPlayingInfo;
import unnamed.PlaybackManager;
import unnamed.SeekChangeListener;
import unnamed.SettingManager;
import unnamed.TimeUtils;

public class FragmentDragDrop extends YPYFragment<FragmentDragDropBinding> implements DragDropListener, View.OnClickListener {

    /**
     * Tint for the download icon once the item is already downloaded; the light and dark text
     * tints below are used for it otherwise.
     */
    private ColorStateList checkedDownloadTint;
    private ColorStateList lightTextTint;
    private ColorStateList darkTextTint;
    private RoundedCornersTransformation artTransformation;
    private MainActivity activity;
    private AudioManager audioManager;
    /**
     * Runs the recording timer ticks; its queue is cleared when a recording starts, when the timer
     * sees recording has ended, and in onDestroy.
     */
    private final Handler handler = new Handler();
    /**
     * Milliseconds shown by the record timer, raised by 1000 on each tick.
     */
    private long elapsedRecordTime;
    /**
     * Artwork placeholder, switched by applyDarkMode between the light and dark defaults.
     */
    private int placeholderRes = R.drawable.ic_light_play_default;

    @Override
    protected FragmentDragDropBinding getViewBinding(LayoutInflater inflater, ViewGroup parent) {
        return FragmentDragDropBinding.inflate(inflater, parent, false);
    }

    @Override
    public void setUpUI() {
        activity = (MainActivity) requireActivity();
        Resources resources = activity.getResources();
        int smallSize = resources.getDimensionPixelOffset(R.dimen.size_img_tiny);
        // The tiny image size is used as the corner radius for the artwork.
        artTransformation = new RoundedCornersTransformation(smallSize, 0);
        checkedDownloadTint = ContextCompat.getColorStateList(activity, R.color.checked_download);
        lightTextTint = ContextCompat.getColorStateList(activity, R.color.light_play_color_text);
        darkTextTint = ContextCompat.getColorStateList(activity, R.color.dark_play_color_text);
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        ((FragmentDragDropBinding) viewBinding).layoutProgress.seekBar.setOnSeekChangeListener(new SeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekParams) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekParams) {
                // A seek is applied only to a prepared item; the bar runs 0 to 100, so its value
                // is scaled to the item's duration.
                if (PlaybackManager.getInstance().isPrepared()) {
                    YPYMusicModel engine = (RadioModel) PlaybackManager.getInstance().getCurrentModel();
                    if (engine != null) {
                        // Example: bar at 25.0 with a duration of 200000 gives 25.0 * 200000 / 100
                        // = 50000, in the same units as getDuration.
                        int progress = (int) (((((FragmentDragDropBinding) viewBinding).layoutProgress.seekBar.getProgressFloat()) * engine.getDuration()) / 100);
                        activity.startMusicServiceWithValue(".action.UPDATE_POS", progress);
                    }
                }
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
            }
        });

        ((FragmentDragDropBinding) viewBinding).layoutVolume.seekBarVolume.setOnSeekChangeListener(new SeekChangeListener() {
            // True when the latest seek event came from the user; events with fromUser false set
            // it false, so a release writes the volume only after a user drag.
            private boolean isTracking;

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekParams) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekParams) {
                if (isTracking) {
                    isTracking = false;
                    // The bar's max is set to the stream's max index in updateVolumeBar, so its
                    // progress is used directly as the volume index.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekParams.getProgress(), 0);
                }
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                isTracking = seekParams.fromUser;
            }
        });

        updateVolumeBar();
        updateInfo();
        ((FragmentDragDropBinding) viewBinding).layoutControl.btnFavorite.setOnLikeListener(new LikeListener() {
            @Override
            public void onLiked(LikeButton likeButton) {
                RadioModel engine = (RadioModel) PlaybackManager.getInstance().getCurrentModel();
                activity.updateFavorite(engine, 0, true);
            }

            @Override
            public void onUnliked(LikeButton likeButton) {
                RadioModel engine = (RadioModel) PlaybackManager.getInstance().getCurrentModel();
                activity.updateFavorite(engine, 0, false);
            }
        });

        applyDarkMode(SettingManager.isDarkMode(activity));
        setClickListeners();
        refreshPlayState();

        if (AppUtils.isRTL()) {
            setupFlippedIcons();
        }
    }

    /**
     * Mirrors both seek bars and both volume icons horizontally with scaleX -1 and sets the
     * previous and next button images for right-to-left layouts.
     */
    private void setupFlippedIcons() {
        ((FragmentDragDropBinding) viewBinding).layoutControl.btnPrev.setImageResource(R.drawable.ic_skip_previous_white_36dp);
        ((FragmentDragDropBinding) viewBinding).layoutControl.btnNext.setImageResource(R.drawable.ic_skip_next_white_36dp);

        ((FragmentDragDropBinding) viewBinding).layoutVolume.seekBarVolume.setScaleX(-1);
        ((FragmentDragDropBinding) viewBinding).layoutProgress.seekBar.setScaleX(-1);
        ((FragmentDragDropBinding) viewBinding).layoutVolume.imgVolumeDown.setScaleX(-1);
        ((FragmentDragDropBinding) viewBinding).layoutVolume.imgVolumeUp.setScaleX(-1);
    }

    /**
     * Applies only when radioId matches the item now playing, so a favorite change for any other
     * radio leaves this screen alone. When the ids match, both the model and the heart button are
     * updated.
     */
    public void updateFavorite(long radioId, boolean favorite) {
        try {
            if (activity == null) return;
            RadioModel engine = (RadioModel) PlaybackManager.getInstance().getCurrentModel();
            if (engine == null || engine.getId() != radioId) return;
            engine.setFavorite(favorite);
            ((FragmentDragDropBinding) viewBinding).layoutControl.btnFavorite.setLiked(favorite);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setClickListeners() {
        ((FragmentDragDropBinding) viewBinding).btnClose.setOnClickListener(this);
        ((FragmentDragDropBinding) viewBinding).btnMenu.setOnClickListener(this);
        ((FragmentDragDropBinding) viewBinding).layoutControl.btnPrev.setOnClickListener(this);
        ((FragmentDragDropBinding) viewBinding).layoutControl.btnNext.setOnClickListener(this);
        ((FragmentDragDropBinding) viewBinding).layoutControl.btnRecord.setOnClickListener(this);
        ((FragmentDragDropBinding) viewBinding).layoutControl.btnForward.setOnClickListener(this);
        ((FragmentDragDropBinding) viewBinding).layoutControl.btnReplay.setOnClickListener(this);
        ((FragmentDragDropBinding) viewBinding).layoutControl.fbPlay.setOnClickListener(this);
        ((FragmentDragDropBinding) viewBinding).layoutControl.btnDownload.setOnClickListener(this);
        ((FragmentDragDropBinding) viewBinding).layoutInfo.btnEqualizer.setOnClickListener(this);
        ((FragmentDragDropBinding) viewBinding).layoutInfo.btnSleep.setOnClickListener(this);
    }

    public void showLoading(boolean isBuffering) {
        try {
            if (activity == null) return;
            RadioModel engine = (RadioModel) PlaybackManager.getInstance().getCurrentModel();
            // Podcasts and offline items reset their bar to 0 and both times to the empty text.
            // Their progress row is hidden while buffering and shown again when buffering ends.
            if (engine != null && (engine.isPodCast() || engine.isOfflineModel())) {
                ((FragmentDragDropBinding) viewBinding).layoutProgress.seekBar.setProgress(0);
                ((FragmentDragDropBinding) viewBinding).layoutProgress.tvCurrentTime.setText(activity.getString(R.string.title_empty_duration));
                ((FragmentDragDropBinding) viewBinding).layoutProgress.tvDuration.setText(activity.getString(R.string.title_empty_duration));
                ((FragmentDragDropBinding) viewBinding).layoutProgress.getRoot().setVisibility(isBuffering ? View.INVISIBLE : View.VISIBLE);
            }

            // While buffering, the play button is swapped for the loading indicator. When
            // buffering ends, the indicator is hidden only if it was showing, and updatePlayState
            // makes the play button visible again.
            if (isBuffering) {
                ((FragmentDragDropBinding) viewBinding).layoutControl.layoutPlay.setVisibility(View.INVISIBLE);
                ((FragmentDragDropBinding) viewBinding).layoutControl.loadingIndicator.setVisibility(View.VISIBLE);
                ((FragmentDragDropBinding) viewBinding).layoutControl.loadingIndicator.show();
            } else if (((FragmentDragDropBinding) viewBinding).layoutControl.loadingIndicator.getVisibility() == View.VISIBLE) {
                ((FragmentDragDropBinding) viewBinding).layoutControl.loadingIndicator.hide();
                ((FragmentDragDropBinding) viewBinding).layoutControl.loadingIndicator.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateDownloadButton() {
        try {
            RadioModel engine = (RadioModel) PlaybackManager.getInstance().getCurrentModel();
            // Returns before touching any view when the current item, the binding or the activity
            // is missing.
            if (engine == null || viewBinding == null || activity == null) return;
            ((FragmentDragDropBinding) viewBinding).layoutControl.layoutDownload.setVisibility(engine.canDownload() ? View.VISIBLE : View.GONE);
            if (!engine.canDownload()) return;
            // A downloaded item gets the checked icon and tint and a disabled block; otherwise the
            // icon takes the light or dark text tint for the current theme.
            boolean hasItem = activity.downloadHelper.isDownloaded(engine);
            int iconRes = hasItem ? R.drawable.ic_download_checked_36dp : R.drawable.ic_download_36dp;
            ((FragmentDragDropBinding) viewBinding).layoutControl.btnDownload.setImageResource(iconRes);
            ((FragmentDragDropBinding) viewBinding).layoutControl.layoutDownload.setEnabled(!hasItem);
            if (hasItem) {
                ImageViewCompat.setImageTintList(((FragmentDragDropBinding) viewBinding).layoutControl.btnDownload, checkedDownloadTint);
            } else {
                boolean isDarkTheme = SettingManager.isDarkMode(activity);
                ColorStateList textTint = isDarkTheme ? darkTextTint : lightTextTint;
                ImageViewCompat.setImageTintList(((FragmentDragDropBinding) viewBinding).layoutControl.btnDownload, textTint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shifts the music stream volume by deltaVolume and moves the volume bar to match. The new
     * level is the smaller of current plus delta and the maximum, raised to 0 if negative, and
     * maxVolume is reused to hold it. Example with max 15: current 5 and delta 2 give 7; current
     * 14 and delta 3 give 15; current 1 and delta -3 give 0.
     */
    public void changeVolume(int deltaVolume) {
        try {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentVolume += deltaVolume;
            if (currentVolume < maxVolume) {
                maxVolume = currentVolume;
            }
            if (maxVolume < 0) {
                maxVolume = 0;
            }
            ((FragmentDragDropBinding) viewBinding).layoutVolume.seekBarVolume.setProgress(maxVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateArtwork(String imgUrl) {
        // Loads through GlideImageLoader with the rounded transformation and the placeholder that
        // applyDarkMode chose for the current theme.
        GlideImageLoader.displayImage(activity, ((FragmentDragDropBinding) viewBinding).imgArtwork, imgUrl, artTransformation, placeholderRes);
    }

    public void updateInfo() {
        try {
            RadioModel engine = (RadioModel) PlaybackManager.getInstance().getCurrentModel();
            if (activity == null || engine == null) return;
            // Podcasts and offline items can seek, so they get the progress row plus the replay
            // and forward buttons, and the volume bar is hidden for them. Offline files that are
            // not podcasts hide the tools row and the favorite button, and every offline item
            // hides the record button.
            boolean hasProgress = engine.isPodCast() || engine.isOfflineModel();
            boolean isOfflineFile = engine.isOfflineFile() && !engine.isPodCast();
            boolean isOfflineModel = engine.isOfflineModel();
            int invisibleState = View.INVISIBLE;
            int actionVisibility = hasProgress ? View.VISIBLE : View.INVISIBLE;
            ((FragmentDragDropBinding) viewBinding).layoutControl.layoutRecord.setVisibility(isOfflineModel ? View.INVISIBLE : View.VISIBLE);
            ((FragmentDragDropBinding) viewBinding).layoutControl.layoutForward.setVisibility(actionVisibility);
            ((FragmentDragDropBinding) viewBinding).layoutControl.layoutReplay.setVisibility(actionVisibility);
            ((FragmentDragDropBinding) viewBinding).layoutTools.setVisibility(isOfflineFile ? View.INVISIBLE : View.VISIBLE);
            ((FragmentDragDropBinding) viewBinding).layoutProgress.getRoot().setVisibility(hasProgress ? View.VISIBLE : View.GONE);
            ((FragmentDragDropBinding) viewBinding).layoutVolume.getRoot().setVisibility(hasProgress ? View.GONE : View.VISIBLE);

            ((FragmentDragDropBinding) viewBinding).layoutProgress.tvCurrentTime.setText(R.string.title_empty_duration);
            ((FragmentDragDropBinding) viewBinding).layoutProgress.tvDuration.setText(R.string.title_empty_duration);

            // Non-empty stream metadata wins; otherwise the title falls back to the radio name and
            // the subtitle to its tags. Example: metadata with a title but an empty artist shows
            // that title above the radio's tags.
            NowPlayingInfo.TrackInfo mediaMetaData = PlaybackManager.getInstance().getTrackInfo();
            String title = null, subTile = null;
            if (mediaMetaData != null && !TextUtils.isEmpty(mediaMetaData.title)) title = mediaMetaData.title;
            if (mediaMetaData != null && !TextUtils.isEmpty(mediaMetaData.artist)) subTile = mediaMetaData.artist;
            title = title == null ? engine.getName() : title;
            subTile = subTile == null ? engine.getTags() : subTile;

            ((FragmentDragDropBinding) viewBinding).tvRadioName.setText(engine.getName());
            ((FragmentDragDropBinding) viewBinding).layoutInfo.tvTitle.setText(title);
            ((FragmentDragDropBinding) viewBinding).layoutInfo.tvTitle.setSelected(true);
            ((FragmentDragDropBinding) viewBinding).layoutInfo.tvSubtitle.setSelected(true);
            ((FragmentDragDropBinding) viewBinding).layoutInfo.tvSubtitle.setText(subTile);
            ((FragmentDragDropBinding) viewBinding).layoutControl.btnFavorite.setVisibility(isOfflineFile ? invisibleState : View.VISIBLE);
            ((FragmentDragDropBinding) viewBinding).layoutControl.btnFavorite.setLiked(engine.isFavorite());
            // Redraws the download button for the item just shown.
            updateDownloadButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when playback stops: a podcast or offline item with a known duration shows its full
     * length and a full bar. An item with a duration of 0 or less is left as it was.
     */
    private void updatePodcastDuration() {
        try {
            RadioModel engine = (RadioModel) PlaybackManager.getInstance().getCurrentModel();
            if (engine == null || engine.getDuration() <= 0) return;
            if (engine.isPodCast() || engine.isOfflineModel()) {
                ((FragmentDragDropBinding) viewBinding).layoutProgress.tvCurrentTime.setText(TimeUtils.formatDuration(engine.getDuration()));
                ((FragmentDragDropBinding) viewBinding).layoutProgress.seekBar.setProgress(100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A positive elapsedTime shows the formatted time; 0 or less hides the label and sets the
     * empty-duration text.
     */
    public void updateSleepMode(long elapsedTime) {
        ((FragmentDragDropBinding) viewBinding).tvTimer.setVisibility(elapsedTime > 0 ? View.VISIBLE : View.INVISIBLE);
        String content = elapsedTime > 0 ? TimeUtils.formatDuration(elapsedTime) : getString(R.string.empty_duration);
        ((FragmentDragDropBinding) viewBinding).tvTimer.setText(content);
    }

    @Override
    public void onDestroy() {
        // Drops any pending record-timer tick so that none runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void applyDarkMode(boolean isDark) {
        if (viewBinding == null || activity == null) return;
        // Each color comes from the dark or light resource pair chosen by isDark; the
        // ColorStateList versions are used for image and button tints.
        @ColorInt int primaryColor = ContextCompat.getColor(activity, isDark ? R.color.dark_play_color_text : R.color.light_play_color_text);
        @ColorInt int secondaryColor = ContextCompat.getColor(activity, isDark ? R.color.dark_play_color_secondary_text : R.color.light_play_color_secondary_text);
        @ColorInt int accentColor = ContextCompat.getColor(activity, isDark ? R.color.dark_play_accent_color : R.color.light_play_accent_color);
        @ColorInt int backgroundColor = ContextCompat.getColor(activity, isDark ? R.color.dark_color_background : R.color.light_color_background);
        ColorStateList primaryColorTint = ContextCompat.getColorStateList(activity, isDark ? R.color.dark_play_color_text : R.color.light_play_color_text);
        ColorStateList accentColorTint = ContextCompat.getColorStateList(activity, isDark ? R.color.dark_play_accent_color : R.color.light_play_accent_color);

        ((FragmentDragDropBinding) viewBinding).layoutBg.viewAccent.setBackgroundColor(getResources().getColor(R.color.light_color_accent));
        ((FragmentDragDropBinding) viewBinding).layoutBg.viewGradient.setBackgroundResource(isDark ? R.drawable.bg_dark_playing : R.drawable.bg_light_playing);
        ((FragmentDragDropBinding) viewBinding).layoutBg.viewBackground.setBackgroundColor(backgroundColor);
        ((FragmentDragDropBinding) viewBinding).layoutProgress.tvCurrentTime.setTextColor(secondaryColor);
        ((FragmentDragDropBinding) viewBinding).layoutProgress.tvDuration.setTextColor(secondaryColor);
        ((FragmentDragDropBinding) viewBinding).tvRecordTime.setTextColor(secondaryColor);

        ImageViewCompat.setImageTintList(((FragmentDragDropBinding) viewBinding).layoutInfo.btnEqualizer, primaryColorTint);
        ImageViewCompat.setImageTintList(((FragmentDragDropBinding) viewBinding).layoutInfo.btnSleep, primaryColorTint);
        ImageViewCompat.setImageTintList(((FragmentDragDropBinding) viewBinding).layoutControl.btnPrev, primaryColorTint);
        ImageViewCompat.setImageTintList(((FragmentDragDropBinding) viewBinding).layoutControl.btnNext, primaryColorTint);
        ImageViewCompat.setImageTintList(((FragmentDragDropBinding) viewBinding).layoutControl.btnForward, primaryColorTint);
        ImageViewCompat.setImageTintList(((FragmentDragDropBinding) viewBinding).layoutControl.btnReplay, primaryColorTint);

        ((FragmentDragDropBinding) viewBinding).layoutInfo.tvTitle.setTextColor(primaryColor);
        ((FragmentDragDropBinding) viewBinding).layoutInfo.tvSubtitle.setTextColor(secondaryColor);
        ImageViewCompat.setImageTintList(((FragmentDragDropBinding) viewBinding).layoutVolume.imgVolumeDown, primaryColorTint);
        ImageViewCompat.setImageTintList(((FragmentDragDropBinding) viewBinding).layoutVolume.imgVolumeUp, primaryColorTint);

        ((FragmentDragDropBinding) viewBinding).layoutProgress.seekBar.setThumbColor(accentColor);
        ((FragmentDragDropBinding) viewBinding).layoutProgress.seekBar.setTrackColors(secondaryColor, accentColor);
        ((FragmentDragDropBinding) viewBinding).layoutVolume.seekBarVolume.setThumbColor(accentColor);
        ((FragmentDragDropBinding) viewBinding).layoutVolume.seekBarVolume.setTrackColors(secondaryColor, accentColor);

        ((FragmentDragDropBinding) viewBinding).layoutControl.btnFavorite.setUnlikeDrawableRes(isDark ? R.drawable.ic_heart_outline_white_36dp : R.drawable.ic_heart_outline_black_36dp);
        ((FragmentDragDropBinding) viewBinding).layoutControl.btnFavorite.setLikeDrawableRes(isDark ? R.drawable.ic_heart_dark_mode_36dp : R.drawable.ic_heart_pink_36dp);
        ((FragmentDragDropBinding) viewBinding).layoutControl.fbPlay.setBackgroundTintList(accentColorTint);
        ((FragmentDragDropBinding) viewBinding).layoutControl.loadingIndicator.setIndicatorColor(accentColor);
        // Set before the artwork reload below, so that reload uses the new theme's placeholder.
        placeholderRes = isDark ? R.drawable.ic_dark_play_default : R.drawable.ic_light_play_default;

        NowPlayingInfo.TrackInfo mediaMetaData = PlaybackManager.getInstance().getTrackInfo();
        String imgUrl = mediaMetaData != null ? mediaMetaData.imageUrl : null;
        updateArtwork(imgUrl);
        // Re-tints the download icon, whose not-downloaded tint depends on the theme.
        updateDownloadButton();
    }

    public void updatePlayState(boolean isPlaying) {
        if (activity == null) return;
        ((FragmentDragDropBinding) viewBinding).layoutControl.layoutPlay.setVisibility(View.VISIBLE);
        ((FragmentDragDropBinding) viewBinding).layoutControl.fbPlay.setImageResource(isPlaying ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp);
    }

    public void updatePosition(long position) {
        try {
            RadioModel engine = (RadioModel) PlaybackManager.getInstance().getCurrentModel();
            // Skips non-positive positions and items without a positive duration, which also keeps
            // the division below away from zero.
            if (engine == null || position <= 0 || engine.getDuration() <= 0) return;
            if (engine.isPodCast() || engine.isOfflineModel()) {
                ((FragmentDragDropBinding) viewBinding).layoutProgress.tvCurrentTime.setText(TimeUtils.formatDuration(position));
                ((FragmentDragDropBinding) viewBinding).layoutProgress.tvDuration.setText(TimeUtils.formatDuration(engine.getDuration()));
                // Percent of the duration for the 0 to 100 bar. Example: position 30000 of 120000
                // gives 0.25 * 100 = 25.
                int progress = (int) ((position / (float) engine.getDuration()) * 100);
                ((FragmentDragDropBinding) viewBinding).layoutProgress.seekBar.setProgress(progress);
                ((FragmentDragDropBinding) viewBinding).layoutProgress.seekBar.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateVolumeBar() {
        try {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) return;
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            ((FragmentDragDropBinding) viewBinding).layoutVolume.seekBarVolume.setMax(maxVolume);
            ((FragmentDragDropBinding) viewBinding).layoutVolume.seekBarVolume.setProgress(currentVolume);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Volume keys reach the system while the player is collapsed, so the bar is re-read here.
     */
    public void onPlayerExpanded() {
        updateVolumeBar();
    }

    private void refreshPlayState() {
        // While the manager reports loading, only the loading indicator is shown; the play state
        // and artwork are drawn only when it is not loading.
        boolean isEngineStopped = PlaybackManager.getInstance().isLoading();
        showLoading(isEngineStopped);
        if (!isEngineStopped) {
            boolean isPlaying = PlaybackManager.getInstance().isPlaying();
            updatePlayState(isPlaying);
            NowPlayingInfo.TrackInfo mediaMetaData = PlaybackManager.getInstance().getTrackInfo();
            String imgUrl = mediaMetaData != null ? mediaMetaData.imageUrl : null;
            updateArtwork(imgUrl);
        }
    }

    /**
     * Shows or hides the record time label and switches the record icon. Starting a recording
     * resets the count and clears queued ticks before the first tick, so only one timer chain
     * runs.
     */
    public void updateRecordState(boolean isRecording) {
        try {
            ((FragmentDragDropBinding) viewBinding).tvRecordTime.setVisibility(isRecording ? View.VISIBLE : View.INVISIBLE);
            int iconRes = isRecording ? R.drawable.ic_stop_record_white_36dp : R.drawable.ic_record_white_36dp;
            ((FragmentDragDropBinding) viewBinding).layoutControl.btnRecord.setImageResource(iconRes);
            if (isRecording) {
                elapsedRecordTime = 0;
                handler.removeCallbacksAndMessages(null);
                updateRecordTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateRecordTimer() {
        try {
            // Each tick adds 1000 ms and schedules the next tick a second later. Once recording
            // has ended, the count resets and the queue is cleared, which ends the chain. The
            // first tick runs at once, so a new recording shows 1000 and reads 3000 after two more
            // ticks.
            boolean isRecording = PlaybackManager.getInstance().isRecording();
            if (isRecording) {
                elapsedRecordTime += 1000;
                String format = activity.getString(R.string.format_recording_files);
                ((FragmentDragDropBinding) viewBinding).tvRecordTime.setText(String.format(format, TimeUtils.formatDuration(elapsedRecordTime)));
                handler.postDelayed(() -> updateRecordTimer(), 1000);
            } else {
                elapsedRecordTime = 0;
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the track lines with an ended message and uses the connection-lost subtitle when
     * the device is offline. It then shows the full duration for items that can seek.
     */
    public void updateStopState() {
        try {
            if (activity == null) return;
            RadioModel engine = (RadioModel) PlaybackManager.getInstance().getCurrentModel();
            if (engine == null) return;
            ((FragmentDragDropBinding) viewBinding).layoutInfo.tvTitle.setText(R.string.info_radio_ended_title);
            int subTitle = NetworkUtils.isOnline(activity) ? R.string.info_radio_ended_sub : R.string.info_connection_lost;
            ((FragmentDragDropBinding) viewBinding).layoutInfo.tvSubtitle.setText(subTitle);
            updatePodcastDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; playback actions go to the music service as action strings
        // through the activity.
        int id = v.getId();
        if (id == R.id.btn_close) {
            activity.collapsePlayer();
        } else if (id == R.id.btn_download) {
            RadioModel engine = (RadioModel) PlaybackManager.getInstance().getCurrentModel();
            if (engine != null) {
                activity.downloadRadio(engine);
            }
        } else if (id == R.id.btnMenu) {
            RadioModel engine = (RadioModel) PlaybackManager.getInstance().getCurrentModel();
            if (engine != null) {
                activity.showPopupMenu(((FragmentDragDropBinding) viewBinding).btnMenu, engine);
            }
        } else if (id == R.id.btnEqualizer) {
            activity.openEqualizer();
        } else if (id == R.id.btnSleep) {
            activity.showSleepTimer();
        } else if (id == R.id.btn_next) {
            // shouldBlockAction can cancel next, previous, record and play; it gets true for next
            // and previous and false for record and play.
            if (activity.shouldBlockAction(true)) return;
            activity.startMusicService(".action.ACTION_NEXT");
        } else if (id == R.id.btn_prev) {
            if (activity.shouldBlockAction(true)) return;
            activity.startMusicService(".action.ACTION_PREVIOUS");
        } else if (id == R.id.btn_record) {
            if (activity.shouldBlockAction(false)) return;
            boolean isRecording = PlaybackManager.getInstance().isRecording();
            String action = isRecording ? ".action.ACTION_RECORD_STOP" : ".action.ACTION_RECORD_START";
            activity.startMusicService(action);
        } else if (id == R.id.btn_replay) {
            // Replay and forward are refused with a toast only when the activity has flagged a
            // lost connection and the device is still offline; replay sends -1 and forward sends 1
            // with the same action.
            if (activity.connectionLost && !NetworkUtils.isOnline(activity)) {
                activity.showToastRes(R.string.info_connect_to_play);
                return;
            }
            activity.startMusicServiceWithValue(".action.ACTION_UPDATE_FAST", -1);
        } else if (id == R.id.btn_forward) {
            if (activity.connectionLost && !NetworkUtils.isOnline(activity)) {
                activity.showToastRes(R.string.info_connect_to_play);
                return;
            }
            activity.startMusicServiceWithValue(".action.ACTION_UPDATE_FAST", 1);
        } else if (id == R.id.fb_play) {
            if (activity.shouldBlockAction(false)) return;
            // A prepared item is toggled between playing and paused; otherwise a play action is
            // sent.
            boolean isPlaying = PlaybackManager.getInstance().isPrepared();
            String action = isPlaying ? ".action.ACTION_TOGGLE_PLAYBACK" : ".action.ACTION_PLAY";
            activity.startMusicService(action);
        }
    }
}
