/*
 * Runs the app's main screen, which has three layers: five home tabs in a pager chosen from the
 * bottom navigation, detail screens pushed into a container that replaces the pager, and a
 * bottom-sheet player. The sheet has a mini bar when collapsed and a drag-drop player fragment
 * when expanded, and the two cross-fade while it is dragged. Playback commands go to the music
 * service as action strings through startMusicService. Service events come back through
 * onPlayerAction, which updates both the mini bar and the drag-drop fragment from the shared
 * PlaybackManager singleton. The sheet is built lazily on the first window focus change, so code
 * that touches bottomSheetBehavior must run after that. The connectionLost flag and the
 * optionsMenu reference link the network callbacks, the play guards and the back handling.
 */
package com.zensarel.radiofmapp;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import com.behavior.model.FixAppBarLayoutBehavior;
import com.behavior.model.YPYBottomSheetBehavior;
import com.faviapps.reggaeton.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zensarel.radiofmapp.fragment.FragmentAddRadio;
import com.zensarel.radiofmapp.fragment.FragmentCloudFavorite;
import com.zensarel.radiofmapp.fragment.FragmentDetailList;
import com.zensarel.radiofmapp.fragment.FragmentDetailPodCast;
import com.zensarel.radiofmapp.fragment.FragmentDownloads;
import com.zensarel.radiofmapp.fragment.FragmentDragDrop;
import com.zensarel.radiofmapp.fragment.FragmentMyRadios;
import com.zensarel.radiofmapp.fragment.FragmentProfile;
import com.zensarel.radiofmapp.fragment.FragmentTabFavorite;
import com.zensarel.radiofmapp.fragment.FragmentTabLibrary;
import com.zensarel.radiofmapp.fragment.FragmentTabLive;
import com.zensarel.radiofmapp.fragment.FragmentTabPodcast;
import com.zensarel.radiofmapp.fragment.FragmentTabSearch;
import com.zensarel.radiofmapp.fragment.FragmentTopRadios;
import com.zensarel.radiofmapp.model.GenreModel;
import com.zensarel.radiofmapp.model.PodCastModel;
import com.zensarel.radiofmapp.model.RadioModel;
import com.zensarel.radiofmapp.ypylibs.fragment.YPYFragment;
import com.zensarel.radiofmapp.ypylibs.imageloader.GlideImageLoader;
import com.zensarel.radiofmapp.ypylibs.music.model.YPYMusicModel;

import java.util.ArrayList;

import unnamed.ResourceReleaser;
import unnamed.PlaybackManager;
import unnamed.CastController;
import unnamed.DownloadHelper;
import unnamed.DeviceUtils;
import unnamed.NetworkUtils;
import unnamed.MainPagerAdapter;
import unnamed.ActivityMainBinding;
import unnamed.TextUtils2;
import unnamed.RecordingController;
import unnamed.NowPlayingInfo;
import unnamed.SettingManager;
import unnamed.ScreenListener;
import unnamed.AdController;

/**
 * Hosts the five home tabs in a pager, detail screens in a container above it, and a bottom-sheet
 * player that switches between the mini bar and the drag-drop player. Most player UI changes come
 * from service action strings received in onPlayerAction.
 */
public class MainActivity extends RadioFragmentActivity<ActivityMainBinding> implements View.OnClickListener,
        BottomNavigationView.OnNavigationItemSelectedListener, ScreenListener {
    /**
     * The tab fragments in pager order, as built by createTabFragments. Calls to indexOf on this
     * list turn a tab reference into its pager position. It is assigned in setupViewPager and
     * cleared and nulled in onDestroy.
     */
    private ArrayList<Fragment> pageFragments;
    /**
     * References to the individual tabs, kept so that navigation, refresh and favorite code can
     * reach a tab directly and find its position in pageFragments.
     */
    private FragmentTabLive liveTabFragment;
    private FragmentTabFavorite favoriteTabFragment;
    private FragmentTabLibrary libraryTabFragment;
    private FragmentTabSearch searchTabFragment;
    private FragmentMyRadios myRadiosTabFragment;
    private FragmentTabPodcast podcastTabFragment;
    /**
     * Created in setupBottomSheet, which only runs on the first window focus change. Until then it
     * is null. setBottomPlayerVisible, setBottomSheetDraggable and onKeyDown dereference it
     * directly, so they must not be reached earlier.
     */
    private YPYBottomSheetBehavior<RelativeLayout> bottomSheetBehavior;
    /**
     * Makes sure initPlayerState runs only once, even though the window focus changes many times.
     */
    private boolean hasInitialized;
    /**
     * Pixel size of the mini bar. It is the sheet's peek height and the bottom padding given to
     * the pager and the detail container while the player is shown, so content is not covered by
     * the bar.
     */
    private int bigImageSize;
    /**
     * Null until onCreateOptionsMenu has run, so every use checks for null first.
     */
    private Menu optionsMenu;
    /**
     * Pager position to open first. It is restored from "view_pager_index" in setUpViews and
     * defaults to 0, the live tab.
     */
    private int startPageIndex = 0;
    /**
     * Set only in onNetworkLost and only while something is playing. onNetworkRestored clears it
     * and toggles playback to resume. While it is set and the device is offline, startPlayingList
     * and shouldBlockAction refuse to play streamed content.
     */
    public boolean connectionLost;
    /**
     * Created in setUpViews after the pager exists, because it receives the library tab.
     * showSaveDialog does nothing while this is null.
     */
    public RecordingController recordingController;
    /**
     * Makes the first applyActionBarTheme call set the logo navigation icon. Later theme changes
     * leave the icon alone.
     */
    private boolean homeTitleShown;
    /**
     * The expanded player, looked up by id in setUpViews. It may be null, so each call on it is
     * guarded.
     */
    private FragmentDragDrop dragDropFragment;
    /**
     * Incremented before each play request that passes the checks in startPlayingList, and handed
     * on with that request.
     */
    private int clickCounter;
    /**
     * Placeholder drawable used when artwork loads. applyDarkMode swaps it so that later loads
     * match the theme.
     */
    private int playIconRes = R.drawable.ic_small_light_play_default;
    /**
     * Home-as-up icon used when no detail screen is open. setNavigationIcon switches to backIcon
     * in detail mode.
     */
    private Drawable logoDrawable;

    @Override
    protected void onDestroy() {
        // Releases the shared resources first. Then the adapter is detached and the tab list
        // emptied, so the pager no longer holds the tab fragments.
        ResourceReleaser.get(this).release();
        mBinding.viewPager.setAdapter(null);
        if (pageFragments != null) {
            pageFragments.clear();
            pageFragments = null;
        }
        super.onDestroy();
    }

    /**
     * Asks whether to keep a finished recording. Save goes to onRecordConfirm, which saves and
     * then reloads the library tab if it is visible. Cancel discards the recording. It is reached
     * from both the finish event and the maximum-length event.
     */
    private void showSaveDialog() {
        if (recordingController == null) {
            return;
        }
        showConfirmDialogWithCancel(R.string.title_confirm, getString(R.string.info_saved_file),
                R.string.title_save, R.string.title_cancel, MainActivity.this::onRecordConfirm, MainActivity.this::onRecordCancel);
    }

    /**
     * true means expanded: the mini bar is removed (GONE) and the drag-drop layout shown. false
     * restores the mini bar and makes the drag-drop layout INVISIBLE, which keeps its layout
     * space.
     */
    private void toggleMiniPlayerControls(boolean bVisible) {
        mBinding.layoutPlayer.layoutSmallControl.setVisibility(bVisible ? View.GONE : View.VISIBLE);
        mBinding.layoutPlayer.layoutDragDrop.setVisibility(bVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Showing pads the pager and the container by bigImageSize. Hiding removes the padding and
     * forces the sheet back to collapsed, so the next show starts at the mini bar.
     */
    private void setBottomPlayerVisible(boolean bVisible) {
        // A hide request is ignored while the full player is open. For example, on ACTION_STOP the
        // early hide is skipped, collapsePlayer then collapses the sheet, and the COLLAPSED branch
        // of the sheet callback hides it if there is no player instance and no cast connection by
        // then.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && !bVisible) {
            return;
        }
        mBinding.layoutPlayer.getRoot().setVisibility(bVisible ? View.VISIBLE : View.GONE);
        mBinding.viewPager.setPadding(0, 0, 0, bVisible ? bigImageSize : 0);
        mBinding.container.setPadding(0, 0, 0, bVisible ? bigImageSize : 0);
        if (!bVisible) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * The new value is stored before the views are re-themed, because refreshThemeViews reads it
     * back from SettingManager.
     */
    private void toggleTheme() {
        // bUseDarkMode holds the mode before the toggle, so every choice below is based on the old
        // value.
        boolean bUseDarkMode = SettingManager.isDarkMode(this);
        SettingManager.setDarkMode(this, bUseDarkMode ? 1L : -1L);
        // The views are themed with the new mode, which is the inverse of the stored old value.
        applyDarkMode(!bUseDarkMode);
        refreshThemeViews();
        // The icons and the title are picked from the old mode and show the mode the user can
        // switch to next.
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_themes)
                    .setIcon(bUseDarkMode ? R.drawable.ic_dark_mode_24dp : R.drawable.ic_day_mode_24dp);
            optionsMenu.findItem(R.id.action_themes)
                    .setTitle(bUseDarkMode ? R.string.title_dark_mode : R.string.title_light_mode);
            optionsMenu.findItem(R.id.action_add)
                    .setIcon(!bUseDarkMode ? R.drawable.ic_add_dark_24dp : R.drawable.ic_add_light_24dp);
        }
        // The toast names the new mode. For example, switching away from dark mode formats
        // title_light_mode into the success message.
        showToastText(String.format(getString(R.string.format_update_success), getString(bUseDarkMode ? R.string.title_light_mode : R.string.title_dark_mode)));
    }

    /**
     * A null model changes nothing. Otherwise it shows the sheet, fills the mini bar from the
     * model and asks the drag-drop player to refresh. Any exception is printed and swallowed, so
     * the steps already done stay in place.
     */
    private void updatePlayerInfo(RadioModel model) {
        try {
            if (model != null) {
                setBottomPlayerVisible(true);
                mBinding.layoutPlayer.tvRadioName.setText(Html.fromHtml(model.getName()));

                // Subtitle fallback order: stream metadata first, then the model's tags, then the
                // "unknown" string when both are empty.
                String subTitle = model.getMetaData();
                if (TextUtils.isEmpty(subTitle)) {
                    subTitle = model.getTags();
                    if (TextUtils.isEmpty(subTitle)) {
                        subTitle = getString(R.string.title_unknown);
                    }
                }

                mBinding.layoutPlayer.tvRadioInfo.setText(subTitle);
                mBinding.layoutPlayer.tvRadioInfo.setSelected(true);

                String artWork = model.getArtWork();

                // playIconRes serves as the placeholder, so it follows the current theme.
                GlideImageLoader.displayImage(MainActivity.this, mBinding.layoutPlayer.imgSong, artWork, playIconRes);

                if (dragDropFragment != null) {
                    dragDropFragment.updateInfo();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * true means the full player is open. The app bar is hidden and the backdrop takes the play
     * accent color. false restores the app bar and the normal background for the theme.
     */
    private void applyPlayerState(boolean bExpand) {
        boolean bDarkMode = SettingManager.isDarkMode(MainActivity.this);

        // listFragments is the detail screen stack. If it has any entry, the bottom navigation
        // stays hidden even after the player collapses.
        boolean hasDetailFragment = listFragments != null && listFragments.size() > 0;

        mBinding.bottomNavigationView.setVisibility(!hasDetailFragment && !bExpand ? View.VISIBLE : View.GONE);

        mBinding.appBar.setVisibility(bExpand ? View.GONE : View.VISIBLE);

        setAppBarExpanded(!bExpand);

        if (bExpand) {
            int color = ContextCompat.getColor(MainActivity.this,
                    bDarkMode ? R.color.dark_play_accent_color : R.color.light_play_accent_color);
            mBinding.layoutBg.setBackgroundColor(color);
        } else {
            int color = ContextCompat.getColor(MainActivity.this,
                    bDarkMode ? R.color.dark_color_background : R.color.light_color_background);
            mBinding.layoutBg.setBackgroundColor(color);
        }
    }

    /**
     * Tab order is live, favorite, search, library, podcasts. The saved "view_pager_index" is a position
     * in this order.
     */
    private ArrayList<Fragment> createTabFragments() {
        // Each tab is created through the fragment factory and gets its own argument Bundle. The
        // fragments themselves read the keys, such as "type" and the cache and refresh flags.
        final ArrayList<Fragment> fragments = new ArrayList<>();

        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        bundle.putBoolean("is_tab", true);
        bundle.putBoolean("read_cache", true);
        bundle.putBoolean("allow_more", true);
        bundle.putBoolean("cache_when_no_data", true);

        liveTabFragment = (FragmentTabLive) getSupportFragmentManager().getFragmentFactory().
                instantiate(getClassLoader(), FragmentTabLive.class.getName());
        liveTabFragment.setArguments(bundle);
        // The live tab is always marked as first. setupViewPager also marks the tab at
        // startPageIndex, so after a restore two tabs may carry the flag.
        liveTabFragment.setFirstInTab(true);
        fragments.add(liveTabFragment);

        // A new Bundle is made for each tab so that no two fragments share an arguments object.
        bundle = new Bundle();
        bundle.putInt("type", 5);
        bundle.putBoolean("is_tab", true);
        bundle.putBoolean("offline_data", true);
        bundle.putBoolean("allow_refresh", false);
        bundle.putBoolean("allow_show_no_data", true);

        favoriteTabFragment = (FragmentTabFavorite) getSupportFragmentManager().getFragmentFactory().
                instantiate(getClassLoader(), FragmentTabFavorite.class.getName());
        favoriteTabFragment.setArguments(bundle);
        fragments.add(favoriteTabFragment);

        bundle = new Bundle();
        bundle.putInt("type", 3);
        bundle.putBoolean("is_tab", true);
        bundle.putBoolean("read_cache", true);
        bundle.putBoolean("cache_when_no_data", true);

        searchTabFragment = (FragmentTabSearch) getSupportFragmentManager().getFragmentFactory().
                instantiate(getClassLoader(), FragmentTabSearch.class.getName());
        searchTabFragment.setArguments(bundle);
        fragments.add(searchTabFragment);

        bundle = new Bundle();
        bundle.putInt("type", 6);
        bundle.putBoolean("is_tab", true);
        bundle.putBoolean("allow_show_no_data", true);

        libraryTabFragment = (FragmentTabLibrary) getSupportFragmentManager().getFragmentFactory().
                instantiate(getClassLoader(), FragmentTabLibrary.class.getName());
        libraryTabFragment.setArguments(bundle);
        fragments.add(libraryTabFragment);

        bundle = new Bundle();
        bundle.putInt("type", 16);
        bundle.putBoolean("is_tab", true);
        bundle.putBoolean("read_cache", true);
        bundle.putBoolean("allow_more", true);
        bundle.putBoolean("cache_when_no_data", true);

        podcastTabFragment = (FragmentTabPodcast) getSupportFragmentManager().getFragmentFactory().
                instantiate(getClassLoader(), FragmentTabPodcast.class.getName());
        podcastTabFragment.setArguments(bundle);
        fragments.add(podcastTabFragment);

        return fragments;
    }

    /**
     * Does nothing before the sheet exists or when it is already expanded. Dragging is turned off
     * while the player is open. The COLLAPSED branch of the sheet callback turns it back on.
     */
    private void expandPlayer() {
        if (bottomSheetBehavior == null) return;

        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            if (dragDropFragment != null) {
                dragDropFragment.onPlayerExpanded();
            }
            setBottomSheetDraggable(false);
            applyPlayerState(true);
        }
    }

    /**
     * Runs on the UI thread, posted by notifyFavorite. The favorite tab reloads its list, and the
     * drag-drop player updates its favorite state for the given id.
     */
    private void onFavoriteChanged(long radioId, boolean isFavorite) {
        if (favoriteTabFragment != null) {
            favoriteTabFragment.refreshData();
        }
        if (dragDropFragment != null) {
            dragDropFragment.updateFavorite(radioId, isFavorite);
        }
    }

    // Swallows touches so they do not reach the views underneath
    private static boolean consumeTopTouch(View v, MotionEvent event) {
        return true;
    }

    // Swallows touches so they do not reach the views underneath
    private static boolean consumeFakeTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * A tap anywhere on the mini bar that is not one of its buttons opens the full player.
     */
    private void onMiniPlayerClick(View v) {
        expandPlayer();
    }

    /**
     * Reloads the library only when it is the visible page. For example, with the library at
     * position 3, saving a recording while position 0 is shown reloads nothing, and the library
     * loads when it is next selected through selectTab.
     */
    private void refreshCurrentTab() {
        if (mBinding.viewPager.getCurrentItem() ==
                pageFragments.indexOf(libraryTabFragment)) {
            libraryTabFragment.startLoadData();
        }
    }

    /**
     * Depends on recordingController being non-null, which showSaveDialog checks before it opens
     * the dialog. refreshCurrentTab is passed as the callback that runs after the save.
     */
    private void onRecordConfirm() {
        recordingController.saveRecord(MainActivity.this::refreshCurrentTab);
    }

    private void onRecordCancel() {
        recordingController.cancelRecord();
    }

    /**
     * Always returns true, so every item counts as handled. The delete and move actions look up
     * the downloads screen by tag, and it is passed on as null when that screen is not open.
     * Delete runs only after the user confirms.
     */
    private boolean onRadioMenuItemClick(RadioModel model, MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_delete) {
            FragmentDownloads fragmentDownloads = (FragmentDownloads)
                    getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DOWNLOAD");
            showConfirmDialog(R.string.title_confirm, getString(R.string.info_remove_file),
                    R.string.title_remove, R.string.title_cancel,
                    () -> deleteDownloadedRadio(model, fragmentDownloads));
        } else if (i == R.id.action_report) {
            reportRadio(model);
        } else if (i == R.id.action_share) {
            shareRadio(model);
        } else if (i == R.id.action_download) {
            downloadRadio(model);
        } else if (i == R.id.action_move_gallery) {
            FragmentDownloads fragmentDownloads = (FragmentDownloads)
                    getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DOWNLOAD");
            downloadHelper.moveToGallery(model, fragmentDownloads);
        }
        return true;
    }

    private void deleteDownloadedRadio(RadioModel model, FragmentDownloads fragment) {
        downloadHelper.deleteDownload(model, fragment);
    }

    /**
     * The untyped list is passed straight on to playRadio, which clones it before storing it.
     */
    private void playRadioFromList(RadioModel model, ArrayList modelList) {
        playRadio(model, modelList);
    }

    /**
     * With a cast session, local playback is stopped if it is prepared and the model is sent to
     * the cast device. Otherwise the mini bar and the artwork are updated right away, before
     * playback starts.
     */
    private void playRadio(RadioModel model, ArrayList<RadioModel> modelList) {
        if (castController != null && castController.isCastConnected()) {
            if (PlaybackManager.getInstance().isPrepared()) {
                startMusicService(".action.ACTION_STOP");
            }

            playWithCast(model, 1);

        } else {
            updatePlayerInfo(model);

            String cover = null;
            if (model != null) {
                cover = model.getArtWork();
            }

            if (dragDropFragment != null) {
                dragDropFragment.updateArtwork(cover);
            }

            // Playback starts only when a non-empty list is given. With a null or empty list, only
            // the displayed info changes.
            if (modelList != null && modelList.size() > 0) {

                ArrayList oldPlaylist = PlaybackManager.getInstance().getPlaylist();

                // The playlist is replaced only when it differs from the current one. The
                // replacement is a shallow copy of the caller's list, prepared by prepareRadioList
                // before it is stored, so later changes to the caller's list do not alter it.
                if (oldPlaylist == null || !ListUtils.isSameList(oldPlaylist, modelList)) {
                    ArrayList<RadioModel> list = (ArrayList<RadioModel>) modelList.clone();
                    prepareRadioList(list);
                    PlaybackManager.getInstance().setPlaylist(list);
                }

                // Sets the current model and, when PlaybackManager reports it needs preparing,
                // sends ACTION_PLAY.
                updatePlayButton(model);
            }
        }
    }

    /**
     * START marks the player as recording and returns early. Every other action, including one
     * this method does not recognise, reaches the final call that clears the recording state.
     */
    private void handleRecordAction(String action) {
        if (action.equalsIgnoreCase(".action.ACTION_RECORD_START")) {
            if (dragDropFragment != null) {
                dragDropFragment.updateRecordState(true);
            }
            return;
        }

        if (action.equalsIgnoreCase(".action.ACTION_RECORD_FINISH")) {
            showSaveDialog();

        } else if (action.equalsIgnoreCase(".action.ACTION_RECORD_ERROR_SD")) {
            showToastRes(R.string.info_record_error_sdcard);

        } else if (action.equalsIgnoreCase(".action.ACTION_RECORD_ERROR_SHORT_TIME")) {
            showToastRes(R.string.info_record_error_short);

        } else if (action.equalsIgnoreCase(".action.ACTION_RECORD_ERROR_UNKNOWN")) {
            showToastRes(R.string.info_record_error_unknown);

        } else if (action.equalsIgnoreCase(".action.ACTION_RECORD_MAXIMUM")) {
            // The literal 240 is formatted into the maximum-length message. The user is then asked
            // to save what was recorded, the same as on finish.
            showToastText(String.format(getString(R.string.format_recording_maximum), String.valueOf(240)));
            showSaveDialog();
        }

        if (dragDropFragment != null) {
            dragDropFragment.updateRecordState(false);
        }
    }

    /**
     * index comes from pageFragments.indexOf on a tab field. The keyboard is hidden and the app
     * bar expanded before switching. Then the tab is asked to load, which lets tabs marked stale
     * by resetFavoriteAndLiveTabs refresh when selected.
     */
    private void selectTab(int index) {
        hideKeyboard();

        mBinding.appBar.setExpanded(true);

        mBinding.viewPager.setCurrentItem(index);

        YPYFragment fragment = ((YPYFragment) pageFragments.get(index));

        fragment.startLoadData();
    }

    /**
     * The built-in toolbar title is turned off and the title is drawn in the custom tvTitle view,
     * tinted with the action bar text color.
     */
    private void applyActionBarTheme(boolean isDarkMode) {

        int actionBarColor = ContextCompat.getColor(MainActivity.this,
                isDarkMode ? R.color.dark_action_bar_background : R.color.light_action_bar_background);

        int color = ContextCompat.getColor(MainActivity.this,
                isDarkMode ? R.color.dark_action_bar_text_color : R.color.light_action_bar_text_color);

        setActionBarColors(actionBarColor, color, false);

        mBinding.toolbarLayout.tvTitle.setTextColor(color);

        setActionBarTitleRes(R.string.title_home_screen);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);

            // Runs only on the first call, so a later theme change does not replace a back icon
            // that detail mode has set.
            if (!homeTitleShown) {
                homeTitleShown = true;
                setNavigationIcon(false);
            }
        }
    }

    /**
     * Called once from onWindowFocusChanged. The sheet is built first. If a player instance
     * already exists, for example when returning to the app during playback, the mini bar is shown
     * and its loading state, play icon, text and artwork are synced from PlaybackManager.
     */
    private void initPlayerState() {
        setupBottomSheet();

        boolean hasInstance = hasPlayerInstance();

        setBottomPlayerVisible(hasInstance);

        if (hasInstance) {
            boolean isPlaying = PlaybackManager.getInstance().isPlaying();
            setPlayProgressVisible(PlaybackManager.getInstance().isLoading());
            updatePlayPauseIcon(isPlaying);
            updateNowPlayingInfo();
            NowPlayingInfo.TrackInfo trackInfo = PlaybackManager.getInstance().getTrackInfo();
            updateArtwork(trackInfo != null ? trackInfo.imageUrl : null);
        }
    }

    private void setupBottomSheet() {
        findViewById(R.id.img_fake_touch).setOnTouchListener(MainActivity::consumeFakeTouch);

        // The same size serves as the peek height and as the content padding, so the collapsed
        // sheet covers exactly the padded strip.
        bigImageSize = getResources().getDimensionPixelOffset(R.dimen.size_img_big);

        mBinding.layoutPlayer.layoutSmallControl.setOnClickListener(MainActivity.this::onMiniPlayerClick);

        // The cast requires the layout to attach a YPYBottomSheetBehavior to the player root. Any
        // other behavior type throws a ClassCastException here.
        bottomSheetBehavior = (YPYBottomSheetBehavior) BottomSheetBehavior.
                from(mBinding.layoutPlayer.getRoot());

        bottomSheetBehavior.setPeekHeight(bigImageSize);

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            // Makes the app bar collapse only once per upward drag. The flag is reset when the
            // sheet returns to collapsed.
            boolean offsetTriggered;

            // The previous slide offset, compared with the new one to detect upward movement.
            float lastSlideOffset;

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                try {
                    // The app bar collapses only when the offset grows from an already positive
                    // value, so the first slide event of a drag never triggers it.
                    if (lastSlideOffset > 0 && slideOffset > lastSlideOffset &&
                            !offsetTriggered) {
                        setAppBarExpanded(false);
                        offsetTriggered = true;
                    }

                    lastSlideOffset = slideOffset;

                    // Both layouts are made visible during a drag so the cross-fade can show. The
                    // settled state then hides one of them through toggleMiniPlayerControls.
                    mBinding.layoutPlayer.layoutSmallControl.setVisibility(View.VISIBLE);
                    mBinding.layoutPlayer.layoutDragDrop.setVisibility(View.VISIBLE);

                    // Cross-fade by slide offset: at 0.25 the mini bar has alpha 0.75 and the full
                    // player 0.25. At 1, fully expanded, only the player shows.
                    mBinding.layoutPlayer.layoutSmallControl.setAlpha(1 - slideOffset);
                    mBinding.layoutPlayer.layoutDragDrop.setAlpha(slideOffset);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                try {

                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {

                        toggleMiniPlayerControls(true);
                        setBottomSheetDraggable(false);
                        applyPlayerState(true);

                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        offsetTriggered = false;
                        setBottomSheetDraggable(true);
                        toggleMiniPlayerControls(false);
                        applyPlayerState(false);

                        // Once collapsed, the sheet is hidden completely only when nothing is
                        // playing locally and no cast session is active.
                        boolean isCastConnected = castController != null && castController.isCastConnected();

                        if (!hasPlayerInstance() && !isCastConnected) {
                            setBottomPlayerVisible(false);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // The sheet starts hidden. initPlayerState shows it right after this if a player instance
        // exists.
        setBottomPlayerVisible(false);
    }

    private void setupViewPager() {
        ArrayList<Fragment> fragments = createTabFragments();

        // startPageIndex comes from the pager position saved in onSaveInstanceState, so it is a
        // valid position in this list.
        YPYFragment fragment = (YPYFragment) fragments.get(startPageIndex);

        fragment.setFirstInTab(true);

        MainPagerAdapter adapter =
                new MainPagerAdapter(getSupportFragmentManager(), fragments, mBinding.viewPager);

        mBinding.viewPager.setAdapter(adapter);

        // The limit equals the tab count, so every tab stays alive when it is off screen and keeps
        // its loaded data.
        mBinding.viewPager.setOffscreenPageLimit(fragments.size());

        pageFragments = fragments;

        mBinding.viewPager.setCurrentItem(startPageIndex);
    }

    @Override
    public boolean handleTabsBack() {

        try {

            if (pageFragments != null && pageFragments.size() > 0) {
                for (Fragment element : pageFragments) {
                    if (element instanceof YPYFragment) {

                        boolean result = ((YPYFragment) element).onBackPressed();

                        if (result) {
                            return true;
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return super.handleTabsBack();
    }

    @Override
    public void applyDarkMode(boolean isDarkMode) {
        super.applyDarkMode(isDarkMode);

        int color = ContextCompat.getColor(MainActivity.this,
                isDarkMode ? R.color.dark_color_background : R.color.light_color_background);

        mBinding.layoutBg.setBackgroundColor(color);

        color = ContextCompat.getColor(MainActivity.this,
                isDarkMode ? R.color.dark_pager_color_background : R.color.light_pager_color_background);

        mBinding.viewPager.setBackgroundColor(color);

        mBinding.container.setBackgroundColor(color);

        // A ColorStateList uses the first state that matches, so checked items get the focus color
        // and all others the normal color.
        int[][] colorStates = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked}
        };

        int[] colors = new int[]{
                ContextCompat.getColor(MainActivity.this,
                        isDarkMode ? R.color.dark_bottom_nav_text_focus_color :
                                R.color.light_bottom_nav_text_focus_color),
                ContextCompat.getColor(MainActivity.this,
                        isDarkMode ? R.color.dark_bottom_nav_text_normal_color :
                                R.color.light_bottom_nav_text_normal_color)
        };

        ColorStateList colorStateList = new ColorStateList(colorStates, colors);

        mBinding.bottomNavigationView.setItemTextColor(colorStateList);

        mBinding.bottomNavigationView.setItemIconTintList(colorStateList);

        mBinding.bottomNavigationView.setItemRippleColor(ContextCompat.getColorStateList(MainActivity.this,
                isDarkMode ? R.color.dark_bottom_nav_ripple_color : R.color.light_bottom_nav_ripple_color));

        mBinding.bottomNavigationView.setBackgroundColor(ContextCompat.getColor(MainActivity.this,
                isDarkMode ? R.color.dark_bottom_nav_background_color : R.color.light_bottom_nav_background_color));

        mBinding.bottomNavigationView.setItemRippleColor(ContextCompat.getColorStateList(MainActivity.this,
                !isDarkMode ? R.color.light_bottom_nav_ripple_color : R.color.dark_bottom_nav_ripple_color));

        int bg = ContextCompat.getColor(MainActivity.this,
                isDarkMode ? R.color.dark_bottom_player_bg_color :
                        R.color.light_bottom_player_bg_color);

        mBinding.layoutPlayer.layoutSmallControl.setBackgroundColor(bg);

        ColorStateList list = ContextCompat.getColorStateList(MainActivity.this,
                isDarkMode ? R.color.dark_play_color_text :
                        R.color.light_play_color_text);

        ImageViewCompat.setImageTintList(mBinding.layoutPlayer.btnSmallPlay, list);
        ImageViewCompat.setImageTintList(mBinding.layoutPlayer.btnSmallPrev, list);
        ImageViewCompat.setImageTintList(mBinding.layoutPlayer.btnSmallNext, list);

        color = ContextCompat.getColor(MainActivity.this,
                isDarkMode ? R.color.dark_color_accent : R.color.light_color_accent);
        mBinding.layoutPlayer.progressLoading.setProgressColor(color);

        int textColor = ContextCompat.getColor(MainActivity.this,
                !isDarkMode ? R.color.light_play_color_text : R.color.dark_play_color_text);

        int subTitleColor = ContextCompat.getColor(MainActivity.this,
                isDarkMode ? R.color.dark_play_color_secondary_text :
                        R.color.light_play_color_secondary_text);

        mBinding.layoutPlayer.tvRadioName.setTextColor(textColor);
        mBinding.layoutPlayer.tvRadioInfo.setTextColor(subTitleColor);
        // Artwork loaded after this point uses the placeholder that matches the theme. Images
        // already shown keep theirs until refreshThemeViews reloads them.
        playIconRes = isDarkMode ? R.drawable.ic_small_dark_play_default
                : R.drawable.ic_small_light_play_default;

        applyActionBarTheme(isDarkMode);
    }

    @Override
    public void onScreenOn() {
    }

    /**
     * true shows the detail container and hides the pager and the bottom navigation, and the
     * navigation icon becomes the back arrow. false reverses this and puts back the home title.
     * The app bar is expanded on entry so the new screen's title is visible.
     */
    public void setDetailMode(boolean detail) {
        mBinding.container.setVisibility(detail ? View.VISIBLE : View.GONE);
        mBinding.bottomNavigationView.setVisibility(detail ? View.GONE : View.VISIBLE);
        mBinding.viewPager.setVisibility(detail ? View.GONE : View.VISIBLE);

        setNavigationIcon(detail);

        if (detail) {
            mBinding.appBar.setExpanded(true);
        } else {
            setActionBarTitleRes(R.string.title_home_screen);
        }
    }

    @Override
    public void onPlaybackOptionChanged(boolean enabled) {
        super.onPlaybackOptionChanged(enabled);
        // When the option is switched on during stream-mode playback, the service is told to stop.
        if (PlaybackManager.getInstance().isStreamMode() && enabled) {
            startMusicService(".action.ACTION_STOP");
        }
    }

    @Override
    public void prepareExit() {
        // If a player instance exists, the service is asked to stop. Otherwise the playback data
        // is released directly.
        if (hasPlayerInstance()) {
            startMusicService(".action.ACTION_STOP");
        } else {
            PlaybackManager.getInstance().releaseData();
        }
        super.prepareExit();
    }

    @Override
    public void applyRtlLayout() {
        super.applyRtlLayout();
        mBinding.layoutPlayer.tvRadioName.setGravity(Gravity.END);
        mBinding.layoutPlayer.tvRadioInfo.setGravity(Gravity.END);
        mBinding.layoutPlayer.btnSmallPrev.setImageResource(R.drawable.ic_skip_previous_white_36dp);
        mBinding.layoutPlayer.btnSmallNext.setImageResource(R.drawable.ic_skip_next_white_36dp);
    }

    /**
     * The toolbar's own title is always blanked. The text is shown in the custom tvTitle view
     * instead.
     */
    @Override
    public void setActionBarTitle(String title) {
        super.setActionBarTitle("");
        mBinding.toolbarLayout.tvTitle.setText(title);
    }

    @Override
    public void setUpViews() {

        // The start index must be read before setupViewPager uses it.
        if (savedState != null) {
            startPageIndex = savedState.getInt("view_pager_index", 0);
        }

        logoDrawable = ContextCompat.getDrawable(MainActivity.this,
                R.drawable.ic_action_bar_logo);

        mBinding.viewPager.setPagingEnabled(false);

        super.setUpViews();

        ((CoordinatorLayout.LayoutParams)
                mBinding.appBar.getLayoutParams()).setBehavior(new FixAppBarLayoutBehavior());

        setUpActionBar(true);

        // The drag-drop player must be found before DownloadHelper is created, because it is
        // passed to that constructor.
        dragDropFragment = (FragmentDragDrop) getSupportFragmentManager().findFragmentById(R.id.fragment_drag_drop);

        findViewById(R.id.img_touch).setOnTouchListener(MainActivity::consumeTopTouch);

        mBinding.layoutPlayer.btnSmallPrev.setOnClickListener(this);
        mBinding.layoutPlayer.btnSmallNext.setOnClickListener(this);
        mBinding.layoutPlayer.btnSmallPlay.setOnClickListener(this);
        mBinding.bottomNavigationView.setOnNavigationItemSelectedListener(this);

        setupViewPager();

        downloadHelper = new DownloadHelper(MainActivity.this, dragDropFragment);
        // Must follow setupViewPager, which assigns libraryTabFragment.
        recordingController = new RecordingController(MainActivity.this, libraryTabFragment);

        setUpPlayback();

        setUpConnections();

        // After a restore, the detail stack may already have entries. Detail mode is then
        // re-entered and the title taken from the top screen.
        if (listFragments != null && listFragments.size() > 0) {
            setDetailMode(true);
            YPYFragment fragment = (YPYFragment) listFragments.get(listFragments.size() - 1);

            if (!TextUtils.isEmpty(fragment.getScreenName())) {
                setActionBarTitle(fragment.getScreenName());
            }
        }
    }

    @Override
    protected ActivityMainBinding createViewBinding() {
        return ActivityMainBinding.inflate(getLayoutInflater());
    }

    @Override
    public void onNetworkRestored() {
        super.onNetworkRestored();
        // Resumes only playback that onNetworkLost interrupted. Toggling, not playing, continues
        // the prepared stream.
        if (hasPlayerInstance() && connectionLost) {
            connectionLost = false;
            startMusicService(".action.ACTION_TOGGLE_PLAYBACK");
        }
    }

    @Override
    public void onNetworkLost() {
        super.onNetworkLost();
        // Only active playback is interrupted. If the network drops while paused or idle,
        // connectionLost stays unset.
        if (hasPlayerInstance() && PlaybackManager.getInstance().isPlaying()) {
            connectionLost = true;
            startMusicService(".action.ACTION_CONNECTION_LOST");
        }
    }

    /**
     * Maps each bottom navigation item to its tab position. Returning true makes the navigation
     * view show the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int i = item.getItemId();
        if (i == R.id.action_tab_live) {
            selectTab(pageFragments.indexOf(liveTabFragment));

        } else if (i == R.id.action_tab_favorite) {
            selectTab(pageFragments.indexOf(favoriteTabFragment));

        } else if (i == R.id.action_tab_search) {
            selectTab(pageFragments.indexOf(searchTabFragment));

        } else if (i == R.id.action_tab_library) {
            selectTab(pageFragments.indexOf(libraryTabFragment));

        } else if (i == R.id.action_tab_podcast) {
            selectTab(pageFragments.indexOf(podcastTabFragment));

        }

        return true;
    }

    @Override
    public void notifyFavorite(long radioId, boolean isFavorite) {
        // The live tab is updated on the calling thread. The favorite tab and the drag-drop player
        // are updated through a post to the UI thread.
        super.notifyFavorite(radioId, isFavorite);
        if (liveTabFragment != null) {
            liveTabFragment.refreshItemById(radioId, isFavorite);
        }
        runOnUiThread(() -> onFavoriteChanged(radioId, isFavorite));
    }

    @Override
    public void onScreenOff() {
    }

    @Override
    public void setUpAds() {
        super.setUpAds();
        if (adController != null) {
            adController.attachActivity(MainActivity.this);
        }
    }

    /**
     * The first four checks are independent ifs. After them, CONNECTION_LOST and the else chain
     * exclude each other, so each action string matches at most one branch there. millis carries
     * the position for UPDATE_POS and the sleep timer value for UPDATE_SLEEP_MODE.
     */
    @Override
    public void onPlayerAction(String action, long millis) {
        // Loading shows the spinner in place of the mini bar buttons. It also fills the mini bar
        // and the full player from the model the service is now preparing.
        if (action.equalsIgnoreCase(".action.ACTION_LOADING")) {
            setPlayProgressVisible(true);
            updateNowPlayingInfo();
            if (dragDropFragment != null) {
                dragDropFragment.showLoading(true);
                dragDropFragment.updateInfo();
                RadioModel model = (RadioModel) PlaybackManager.getInstance().getCurrentModel();
                String cover = model != null ? model.getArtWork() : null;
                dragDropFragment.updateArtwork(cover);
            }
        }

        if (action.equalsIgnoreCase(".action.ACTION_DIMINISH_LOADING")) {
            setPlayProgressVisible(false);
            if (dragDropFragment != null) {
                dragDropFragment.showLoading(false);
            }
        }

        if (action.equalsIgnoreCase(".action.ACTION_RESET_INFO")) {

            if (dragDropFragment != null) {
                dragDropFragment.updateInfo();
                dragDropFragment.updateArtwork(null);
            }
        }

        // The mini bar keeps the station name, but its subtitle changes to the ended message.
        if (action.equalsIgnoreCase(".action.ACTION_COMPLETE")) {
            updatePlayPauseIcon(false);
            mBinding.layoutPlayer.tvRadioInfo.setText(R.string.info_radio_ended_title);
            if (dragDropFragment != null) {
                dragDropFragment.updateStopState();
            }
        }

        if (action.equalsIgnoreCase(".action.ACTION_CONNECTION_LOST")) {
            updatePlayPauseIcon(false);
            mBinding.layoutPlayer.tvRadioInfo.setText(R.string.info_connection_lost);
            if (dragDropFragment != null) {
                dragDropFragment.updateStopState();
            }

        } else {
            if (action.equalsIgnoreCase(".action.ACTION_PAUSE")) {
                updatePlayPauseIcon(false);

            } else if (action.equalsIgnoreCase(".action.ACTION_PLAY")) {
                updatePlayPauseIcon(true);

            } else if (action.equalsIgnoreCase(".action.ACTION_STOP") ||
                    action.equalsIgnoreCase(".action.ACTION_ERROR")) {
                // A stop or an error resets the play icon, the sleep timer and the play state,
                // then hides and collapses the sheet. See setBottomPlayerVisible for why the hide
                // can take effect only after the collapse.
                updatePlayPauseIcon(false);
                setBottomPlayerVisible(false);
                if (dragDropFragment != null) {
                    dragDropFragment.updateSleepMode(0L);
                    dragDropFragment.updatePlayState(false);
                }
                collapsePlayer();
                // For an error, the toast depends on connectivity: play error when online,
                // connect-to-play when offline. A STOP is then sent to the service to end the
                // failed session.
                if (action.equalsIgnoreCase(".action.ACTION_ERROR")) {
                    showToastRes(NetworkUtils.isOnline(this) ?
                            R.string.info_play_error : R.string.info_connect_to_play);
                    startMusicService(".action.ACTION_STOP");
                }
            } else {
                if (action.equalsIgnoreCase(".action.ACTION_UPDATE_INFO")) {
                    updateNowPlayingInfo();

                } else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_SLEEP_MODE")) {
                    if (dragDropFragment != null) {
                        dragDropFragment.updateSleepMode(millis);
                    }

                } else if (action.contains("ACTION_RECORD_")) {
                    handleRecordAction(action);

                } else if (action.equalsIgnoreCase(".action.UPDATE_POS")) {
                    if (dragDropFragment != null) {
                        dragDropFragment.updatePosition(millis);
                    }
                }
            }
        }
    }

    /**
     * The superclass handler always runs first. An expanded player takes priority: collapsePlayer
     * is evaluated first and, when it collapses the sheet, back is consumed without popping any
     * screen.
     */
    @Override
    public boolean handleBackPressed() {
        boolean result = super.handleBackPressed();
        boolean isPrefOpen = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_PROFILE") != null;
        // A detail screen is popped when the profile screen is open or when the superclass did not
        // handle back.
        if (!collapsePlayer() && (isPrefOpen || !result)) {
            // This is checked before the pop, so it tells whether the add screen was on the stack.
            // The add action is shown again only in that case while other detail screens remain.
            boolean isAddRadioOpen = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_ADD_RADIO") != null;
            result = popDetailFragment();
            if (result) {
                if (listFragments != null && listFragments.size() > 0) {
                    if (optionsMenu != null && isAddRadioOpen) {
                        optionsMenu.findItem(R.id.action_add).setVisible(true);
                    }
                    return true;
                } else {
                    if (optionsMenu != null) {
                        optionsMenu.findItem(R.id.action_add).setVisible(true);
                    }
                    setDetailMode(false);
                    return true;
                }
            }

            // When nothing was popped, leaving the app is blocked during a recording. Returning
            // false lets the caller exit.
            if (PlaybackManager.getInstance().isRecording()) {
                showToastRes(R.string.info_recording_file);
                return true;
            }

            return false;
        }

        return true;
    }

    /**
     * An empty url falls back to the current model's artwork. Any failure in that lookup or in the
     * load is printed and swallowed.
     */
    @Override
    public void updateArtwork(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                url = ((RadioModel) PlaybackManager.getInstance().getCurrentModel()).getArtWork();
            }

            GlideImageLoader.displayImage(MainActivity.this, mBinding.layoutPlayer.imgSong, url, playIconRes);

            if (dragDropFragment != null) {
                dragDropFragment.updateArtwork(url);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Next and previous are also blocked during a recording. The play button is blocked only
        // by the lost-connection rule.
        if (shouldBlockAction(v.getId() != R.id.btn_small_play)) return;

        int i = v.getId();
        if (i == R.id.btn_small_next) {
            startMusicService(".action.ACTION_NEXT");

        } else if (i == R.id.btn_small_prev) {
            startMusicService(".action.ACTION_PREVIOUS");

        } else if (i == R.id.btn_small_play) {
            // An unprepared player is started with PLAY. A prepared one is paused or resumed with
            // TOGGLE_PLAYBACK.
            if (!PlaybackManager.getInstance().isPrepared()) {
                startMusicService(".action.ACTION_PLAY");
            } else {
                startMusicService(".action.ACTION_TOGGLE_PLAYBACK");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            optionsMenu = menu;
            // The theme item shows the mode to switch to: in dark mode it shows the day icon and
            // the light mode title.
            boolean isDarkMode = SettingManager.isDarkMode(this);
            optionsMenu.findItem(R.id.action_themes)
                    .setIcon(isDarkMode ? R.drawable.ic_day_mode_24dp : R.drawable.ic_dark_mode_24dp);
            optionsMenu.findItem(R.id.action_themes)
                    .setTitle(isDarkMode ? R.string.title_light_mode : R.string.title_dark_mode);
            optionsMenu.findItem(R.id.action_add)
                    .setIcon(isDarkMode ? R.drawable.ic_add_dark_24dp : R.drawable.ic_add_light_24dp);

            if(castController != null) {
                castController.setUpRouteButton(optionsMenu, R.id.action_route_menu_item);
            }

            // Returning true makes the menu appear. If inflating or configuring it fails, false is
            // returned.
            return true;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the full player is open, the volume keys go to the drag-drop player in steps of +1
        // or -1 and are consumed even if that fragment is null. Otherwise the system handles them.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                if (dragDropFragment != null) {
                    dragDropFragment.changeVolume(1);
                }
                return true;
            }

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                if (dragDropFragment != null) {
                    dragDropFragment.changeVolume(-1);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean returnValue;
        if (item.getItemId() == android.R.id.home) {
            // Home acts as back while a detail screen is open. On the home tabs it opens the
            // profile screen.
            if (listFragments != null && listFragments.size() > 0) {
                returnValue = handleBackPressed();
            } else {
                openProfile();
                returnValue = true;
            }

        } else if (item.getItemId() == R.id.action_themes) {
            toggleTheme();
            returnValue = true;

        } else if (item.getItemId() == R.id.action_add) {
            openAddRadio(null);
            returnValue = true;

        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1002 is handled here. When granted, a pending download resumes.
        // Without one, the file picker flow runs. Both paths start the same storage task.
        if (requestCode == 1002) {
            if (NetworkUtils.isPermissionGranted(grantResults)) {
                if (pendingDownloadModel != null) {
                    downloadRadio(pendingDownloadModel);
                } else {
                    openFilePicker();
                }
            } else {
                showToastRes(R.string.info_permission_denied);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved position is read back in setUpViews as startPageIndex.
        if (mBinding.viewPager.getCurrentItem() >= 0) {
            outState.putInt("view_pager_index", mBinding.viewPager.getCurrentItem());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {

            // The setup runs on the first focus change, whether focus was gained or lost.
            if (!hasInitialized) {
                hasInitialized = true;

                initPlayerState();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * In detail mode the icon is backIcon. On the home tabs it is the logo.
     */
    public void setNavigationIcon(boolean detail) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(detail ? backIcon : logoDrawable);
        }
    }

    /**
     * Both tabs are marked stale, but only the one on screen reloads now. The other reloads when
     * it is next selected, because selectTab calls startLoadData.
     */
    public void resetFavoriteAndLiveTabs() {
        setAppBarExpanded(true);
        if (liveTabFragment != null) {

            liveTabFragment.setDataLoaded(false);

            if (pageFragments.indexOf(liveTabFragment) ==
                    mBinding.viewPager.getCurrentItem()) {
                liveTabFragment.startLoadData();
            }
        }

        if (favoriteTabFragment != null) {

            favoriteTabFragment.setDataLoaded(false);

            if (pageFragments.indexOf(favoriteTabFragment) ==
                    mBinding.viewPager.getCurrentItem()) {
                favoriteTabFragment.startLoadData();
            }
        }
    }

    /**
     * Must not run before setupBottomSheet, because the behavior is null until then.
     */
    public void setBottomSheetDraggable(boolean isDraggable) {
        bottomSheetBehavior.setDraggable(isDraggable);
    }

    /**
     * A null model opens the add form, and a model opens it for editing. The add action is hidden
     * while the form is open. handleBackPressed shows it again when the form is popped.
     */
    public void openAddRadio(RadioModel model) {

        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_add).setVisible(false);
        }

        String title = getString(model != null ?
                R.string.title_edit_radio : R.string.title_add_radio);

        setActionBarTitle(title);
        setDetailMode(true);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 21);
        bundle.putString("name_screen", title);
        bundle.putParcelable("model", model);

        goToFragment("TAG_FRAGMENT_ADD_RADIO",
                R.id.container,
                FragmentAddRadio.class.getName(),
                bundle);
    }

    public void openCloudFavorite() {
        // Without a login, the user is sent to sign in and no screen is pushed.
        if (!SettingManager.isLogin(MainActivity.this)) {
            goToLogin();
            return;
        }

        // The title is shortened through TextUtils2.truncate with a limit of 15.
        String name = TextUtils2.truncate(getString(R.string.title_cloud_favorite), 15);

        setActionBarTitle(name);
        setDetailMode(true);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 18);
        bundle.putBoolean("allow_more", true);
        bundle.putBoolean("read_cache", true);
        bundle.putBoolean("allow_refresh", true);
        bundle.putString("name_screen", name);

        goToFragment("TAG_FRAGMENT_USER_FAV",
                R.id.container,
                FragmentCloudFavorite.class.getName(),
                bundle);
    }

    /**
     * Starts the storage task without setting a pending download. onRequestPermissionsResult
     * relies on pendingDownloadModel to decide between the two flows.
     */
    public void openFilePicker() {
        SettingManager.initStorage(this);
        startStorageTask();
    }

    public void openGenreDetail(GenreModel model) {
        // A null genre is ignored. The genre id is passed as "cat_id" so the list can load that
        // category.
        if (model != null) {
            setActionBarTitle(model.getName());
            setDetailMode(true);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 7);
            bundle.putBoolean("allow_more", true);
            bundle.putBoolean("read_cache", false);
            bundle.putString("name_screen", model.getName());
            bundle.putBoolean("allow_refresh", true);
            bundle.putLong("cat_id", model.getId());

            goToFragment("TAG_FRAGMENT_DETAIL_GENRE",
                    R.id.container,
                    FragmentDetailList.class.getName(),
                    bundle);
        }
    }

    public void openMyRadios() {
        setActionBarTitleRes(R.string.title_my_radio);
        setDetailMode(true);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 22);
        bundle.putString("name_screen", getString(R.string.title_my_radio));

        goToFragment("TAG_FRAGMENT_MY_RADIO",
                R.id.container,
                FragmentMyRadios.class.getName(),
                bundle);
    }

    /**
     * The downloaded episodes, opened from the library header.
     */
    public void showRecords() {
        setActionBarTitleRes(R.string.title_downloads);
        setDetailMode(true);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 23);
        bundle.putBoolean("allow_show_no_data", true);
        bundle.putString("name_screen", getString(R.string.title_downloads));

        // Uses the same tag that onRadioMenuItemClick looks up for the delete and move-to-gallery
        // actions.
        goToFragment("TAG_FRAGMENT_DOWNLOAD",
                R.id.container,
                FragmentDownloads.class.getName(),
                bundle);
    }

    public void openPodcastDetail(PodCastModel model) {
        if (model != null) {

            // The podcast name is truncated to 15 for the title. The detail screen loads up to 200
            // items on one page, with load-more turned off.
            String title = TextUtils2.truncate(model.getName(), 15);

            setActionBarTitle(title);
            setDetailMode(true);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 17);
            bundle.putBoolean("allow_more", false);
            bundle.putInt("number_item_page", 200);
            bundle.putBoolean("read_cache", false);
            bundle.putBoolean("allow_refresh", true);
            bundle.putString("name_screen", title);
            bundle.putParcelable("model", model);

            goToFragment("TAG_FRAGMENT_DETAIL_PODCAST",
                    R.id.container,
                    FragmentDetailPodCast.class.getName(),
                    bundle);
        }
    }

    public void openProfile() {
        // If a profile screen is already on the stack, nothing is pushed, so profile screens do
        // not pile up.
        if (getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_PROFILE") != null) return;
        setActionBarTitleRes(R.string.title_tab_profile);
        setDetailMode(true);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 4);
        bundle.putString("name_screen", getString(R.string.title_tab_profile));

        goToFragment("TAG_FRAGMENT_PROFILE",
                R.id.container,
                FragmentProfile.class.getName(),
                bundle);
    }

    public void openSearch(String txt) {
        // Empty text is ignored. An open search screen is reused with the new query. Otherwise the
        // current detail screen is popped and a new search screen is added with goToFragmentAt.
        if (!TextUtils.isEmpty(txt)) {
            setAppBarExpanded(true);
            hideKeyboard();
            FragmentDetailList fragment = (FragmentDetailList) getSupportFragmentManager()
                    .findFragmentByTag("TAG_FRAGMENT_DETAIL_SEARCH");

            if (fragment != null) {
                fragment.startSearch(txt);
            } else {
                popDetailFragment();
                setActionBarTitleRes(R.string.title_search);
                setDetailMode(true);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 8);
                bundle.putBoolean("allow_more", true);
                bundle.putString("search_data", txt);
                bundle.putBoolean("read_cache", false);
                bundle.putBoolean("allow_refresh", false);
                bundle.putString("name_screen", getString(R.string.title_search));

                goToFragmentAt("TAG_FRAGMENT_DETAIL_SEARCH",
                        R.id.container,
                        FragmentDetailList.class.getName(),
                        0,
                        bundle);
            }
        }
    }

    public void openTopRadios(String title, int topType) {
        // Only negative types open a screen: -1 selects "editor", and any other negative, such as
        // -2, selects "new_release". Zero or a positive type does nothing.
        if (topType < 0) {

            setActionBarTitle(title);
            setDetailMode(true);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 15);
            bundle.putBoolean("allow_more", true);
            bundle.putBoolean("read_cache", false);
            bundle.putString("name_screen", title);
            bundle.putBoolean("cache_when_no_data", true);
            bundle.putBoolean("allow_refresh", true);
            bundle.putString("type_top", topType == -1 ?
                    "editor" : "new_release"
            );

            goToFragment("TAG_FRAGMENT_DETAIL_TOP_MODEL",
                    R.id.container,
                    FragmentTopRadios.class.getName(),
                    bundle);
        }
    }

    public void refreshThemeViews() {
        try {
            boolean isDarkMode = SettingManager.isDarkMode(this);

            // Every tab gets the new theme, but only the visible tab reloads. All detail screens
            // reload, and the title is reset from the top one.
            if (pageFragments != null && pageFragments.size() > 0) {
                for (Fragment element : pageFragments) {

                    ((YPYFragment) element).applyDarkMode(isDarkMode);

                    if (mBinding.viewPager.getCurrentItem() ==
                            pageFragments.indexOf(element)) {
                        ((YPYFragment) element).startLoadData();
                    }
                }
            }

            if (listFragments != null && listFragments.size() > 0) {
                for (Fragment fragment : listFragments) {
                    ((YPYFragment) fragment).applyDarkMode(isDarkMode);
                    ((YPYFragment) fragment).startLoadData();
                }

                Fragment fragment = getTopFragment();
                if (fragment instanceof YPYFragment) {
                    setActionBarTitle(((YPYFragment) fragment).getScreenName());
                }
            }

            if (dragDropFragment != null) {
                dragDropFragment.applyDarkMode(isDarkMode);
            }

            // With active playback, the notification is rebuilt and the artwork reloaded, so the
            // theme placeholder is updated too.
            if (hasPlayerInstance()) {
                startMusicService(".action.ACTION_UPDATE_NOTIFICATION");
                NowPlayingInfo.TrackInfo trackInfo = PlaybackManager.getInstance().getTrackInfo();
                updateArtwork(trackInfo != null ? trackInfo.imageUrl : null);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void startPlayingList(RadioModel model, ArrayList<RadioModel> modelList) {
        // Streamed content cannot start offline. If the connection was lost during playback, only
        // the toast appears. Otherwise prepared playback is stopped before the toast.
        if (!NetworkUtils.isOnline(this) && !model.isOfflineModel()) {
            if (connectionLost) {
                showToastRes(R.string.info_connect_to_play);
                return;
            }
            if (PlaybackManager.getInstance().isPrepared()) {
                startMusicService(".action.ACTION_STOP");
            }
            showToastRes(R.string.info_connect_to_play);
            return;
        }

        if (PlaybackManager.getInstance().isRecording()) {
            showToastRes(R.string.info_recording_file);
            return;
        }

        RadioModel currentModel = (RadioModel) PlaybackManager.getInstance().getCurrentModel();
        // Tapping the station that is already current never restarts it. It only starts playback
        // if the player is not prepared.
        if (currentModel != null && currentModel.equals(model)) {
            if (!PlaybackManager.getInstance().isPrepared()) {
                startMusicService(".action.ACTION_PLAY");
            }
            return;
        }

        runWithCounter(++clickCounter, 5L, () -> {
            playRadioFromList(model, modelList);
        });
    }

    public void updateNowPlayingInfo() {
        updatePlayerInfo((RadioModel) PlaybackManager.getInstance().getCurrentModel());
    }

    /**
     * An offline request shows a message and stops. Otherwise the model is remembered as pending,
     * so the permission result can resume the download, and the storage task starts.
     */
    public void downloadRadio(RadioModel model) {
        if (!NetworkUtils.isOnline(MainActivity.this)) {
            showMessageRes(R.string.info_lose_internet);
            return;
        }

        pendingDownloadModel = model;
        SettingManager.initStorage(MainActivity.this);
        startStorageTask();
    }

    public void updatePlayButton(RadioModel model) {
        try {
            mBinding.layoutPlayer.btnSmallPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
            // setCurrentModel returns true when the new model still has to be prepared, and only
            // then is PLAY sent. On any exception the play icon is reset and the service is
            // stopped.
            boolean preparing = PlaybackManager.getInstance().setCurrentModel(model);
            if (preparing) {
                startMusicService(".action.ACTION_PLAY");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mBinding.layoutPlayer.btnSmallPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
            startMusicService(".action.ACTION_STOP");
        }
    }

    public void showPopupMenu(View targetBtn, RadioModel model) {
        try {
            boolean darkMode = SettingManager.isDarkMode(this);
            int themeId = darkMode ?
                    R.style.AppThemeDarkFull : R.style.AppThemeLightFull;

            // The popup is inflated in a full theme that matches the current mode, so it follows
            // dark or light mode.
            ContextThemeWrapper wrapper = new
                    ContextThemeWrapper(this, themeId);
            PopupMenu menu = new PopupMenu(wrapper, targetBtn);
            menu.getMenuInflater().inflate(R.menu.menu_radios, menu.getMenu());
            // Report is offered only for items that cannot be downloaded. Download and delete are
            // offered only for items that can.
            boolean isOnline = model.canDownload();
            menu.getMenu().findItem(R.id.action_report).setVisible(!isOnline);

            if (isOnline) {
                boolean isDownloaded = downloadHelper.isDownloaded(model);
                menu.getMenu().findItem(R.id.action_download).setVisible(!isDownloaded);

                if (isDownloaded) {
                    boolean isContent = model.getPath() != null && model.getPath().startsWith("content://");
                    menu.getMenu().findItem(R.id.action_delete).setVisible(!isContent ||
                            !DeviceUtils.isDeleteRestricted());
                } else {
                    menu.getMenu().findItem(R.id.action_delete).setVisible(false);
                }
            } else {
                menu.getMenu().findItem(R.id.action_download).setVisible(false);
                menu.getMenu().findItem(R.id.action_delete).setVisible(false);
            }

            menu.setOnMenuItemClickListener(item -> onRadioMenuItemClick(model, item));
            menu.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the mini bar icon and the full player's play state in step. Every play or pause change
     * in this class goes through here.
     */
    public void updatePlayPauseIcon(boolean isPlaying) {
        int iconId = isPlaying ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp;
        mBinding.layoutPlayer.btnSmallPlay.setImageResource(iconId);
        if (dragDropFragment != null) {
            dragDropFragment.updatePlayState(isPlaying);
        }
    }

    /**
     * Returns true, after a toast, in two cases. The first is when the connection was lost, the
     * device is still offline and the current item is not offline content. The second, only when
     * checkRecording is set, is during a recording.
     */
    public boolean shouldBlockAction(boolean checkRecording) {
        YPYMusicModel musicModel = PlaybackManager.getInstance().getCurrentModel();
        boolean isOffline = musicModel != null && musicModel.isOfflineModel();

        if (connectionLost && !NetworkUtils.isOnline(this) && !isOffline) {
            showToastRes(R.string.info_connect_to_play);
            return true;
        }
        if (checkRecording && PlaybackManager.getInstance().isRecording()) {
            showToastRes(R.string.info_recording_file);
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the sheet was expanded and has now been collapsed. Back handling uses
     * this to consume the key.
     */
    public boolean collapsePlayer() {
        if (bottomSheetBehavior == null) return false;
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            setBottomSheetDraggable(false);
            applyPlayerState(false);
            return true;
        }
        return false;
    }

    public void setAppBarExpanded(boolean expanded) {
        mBinding.appBar.setExpanded(expanded);
    }

    /**
     * While loading, the buttons are made INVISIBLE, keeping their space, and the progress view is
     * shown. Afterwards the progress view is removed (GONE).
     */
    public void setPlayProgressVisible(boolean isLoading) {
        mBinding.layoutPlayer.layoutSmallButtons.setVisibility(!isLoading ? View.VISIBLE : View.INVISIBLE);
        mBinding.layoutPlayer.progressLoading.setVisibility(!isLoading ? View.GONE : View.VISIBLE);
    }
}
