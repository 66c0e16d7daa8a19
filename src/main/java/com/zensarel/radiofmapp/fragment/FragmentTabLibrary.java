/*
 * Shows the library tab: recorded files loaded by RecordUtils.getRecordFiles, under a header with
 * entries for recordings and for the user's own radios. A row's menu offers share and delete, and
 * delete is hidden when the device restricts deletion. Delete is confirmed, then deleteRecord
 * shows a progress dialog and captures the playing path on the UI thread. removeRecord then
 * removes the content entry and file on a background executor and drops the item from the list.
 * onFileDeleted finishes back on the UI thread, removing the path from playback, refreshing, and
 * skipping ahead if the deleted file was playing.
 */
package com.zensarel.radiofmapp.fragment;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import com.faviapps.reggaeton.R;
import com.zensarel.radiofmapp.model.RadioModel;
import com.zensarel.radiofmapp.ypylibs.model.ResultModel;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.BaseRecyclerAdapter;
import unnamed.DeviceUtils;
import unnamed.ExecutorSupplier;
import unnamed.ItemHeaderLibraryBinding;
import unnamed.DBLog;
import unnamed.PlaybackManager;
import unnamed.RadioAdapter;
import unnamed.RecordUtils;
import unnamed.SettingManager;

public class FragmentTabLibrary extends XRadioListFragment<RadioModel> {
    private ItemHeaderLibraryBinding headerBinding;
    ResultModel<RadioModel> fileList = new ResultModel<>(200);

    private void onItemClick(ArrayList resultList, RadioModel item) {
        mainActivity.startPlayingList(item, resultList);
    }

    /**
     * The progress dialog closes first, then the path leaves the playback queue before the list
     * redraws. If the deleted file was the one playing, the service is told to move to the next
     * item.
     */
    private void onFileDeleted(String filePath, boolean isPlaying) {
        mainActivity.dismissProgressDialog();

        PlaybackManager.getInstance().removeModelByPath(filePath);

        notifyData();

        if(isPlaying) mainActivity.startMusicService(".action.ACTION_NEXT");
    }

    // Runs on a background thread, then reports back on the UI thread
    private void removeRecord(RadioModel fileEntry, String devicePath) {
        String path = fileEntry.getPath();
        // A null devicePath means nothing was playing, so isPlaying is false. Paths are compared
        // ignoring case.
        boolean isPlaying = devicePath != null && devicePath.equalsIgnoreCase(path);

        try {
            // Only content URIs are deleted through RecordUtils. Plain paths skip this step.
            if (!TextUtils.isEmpty(path) && path.startsWith("content://")) RecordUtils.deleteContentUri(mainActivity, Uri.parse(path));

            String filePath = fileEntry.getMediaPath();
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                // Deletes only an existing regular file, so a missing path or a directory is left
                // alone.
                if (file.exists() && file.isFile()) {
                    DBLog.d("DCM", "=====>delete file=" + filePath);
                    file.delete();
                }
            }

            // The entry leaves the list only if both deletion steps finished without throwing.
            items.remove(fileEntry);
        } catch (Exception ex) {
            ex.printStackTrace();
            // On failure only the dialog is closed. The list and playback stay unchanged, and the
            // return skips onFileDeleted.
            mainActivity.runOnUiThread(mainActivity::dismissProgressDialog);
            return;
        }

        mainActivity.runOnUiThread(() -> onFileDeleted(path, isPlaying));
    }

    private void onRecordClick(View view) {
        mainActivity.showRecords();
    }

    private void onHeaderAction(View view) {
        mainActivity.openMyRadios();
    }

    private void confirmDelete(RadioModel fileEntry) {
        deleteRecord(fileEntry);
    }

    /**
     * Returns true for every item, marking the click as handled even for ids it does not act on.
     */
    private boolean onMenuItemSelected(RadioModel fileEntry, MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_delete)
            mainActivity.showConfirmDialog(R.string.title_confirm, mainActivity.getString(R.string.info_delete_file), R.string.title_delete, R.string.title_cancel, () -> confirmDelete(fileEntry));
        else if (itemId == R.id.action_share)
            mainActivity.shareRadio(fileEntry);

        return true;
    }

    private void deleteRecord(RadioModel fileEntry) {
        if (mainActivity != null) {
            mainActivity.showProgressDialog();

            // Read on the UI thread before the background task starts. The cast assumes the
            // playback manager's current model is a RadioModel.
            final RadioModel currentRecord = (RadioModel) PlaybackManager.getInstance().getCurrentModel();
            final String activePath = currentRecord != null ? currentRecord.getPath() : null;

            ExecutorSupplier.getInstance().getBackgroundExecutor().execute(() -> removeRecord(fileEntry, activePath));
        }
    }

    private void addHeader() {
        headerBinding = ItemHeaderLibraryBinding.inflate(getLayoutInflater(), viewBinding.recyclerView, false);

        headerBinding.layoutRecord.setOnClickListener(this::onRecordClick);
        headerBinding.layoutHeaderAction.setOnClickListener(this::onHeaderAction);

        boolean isDarkMode = SettingManager.isDarkMode(mainActivity);
        applyHeaderTheme(isDarkMode);

        boolean isRTL = AppUtils.isRTL();
        if (isRTL) {
            headerBinding.tvChevron.setText(Html.fromHtml(mainActivity.getString(R.string.icon_chevron_left)));
        }
    }

    /**
     * The themed wrapper makes the popup follow the dark or light setting. Any exception is
     * printed and no menu is shown.
     */
    private void showPopupMenu(View view, RadioModel fileEntry) {
        try {
            if (mainActivity != null) {
                boolean isDarkMode = SettingManager.isDarkMode(mainActivity);

                ContextThemeWrapper contextWrapper = new ContextThemeWrapper(mainActivity, isDarkMode ? R.style.AppThemeDarkFull : R.style.AppThemeLightFull);

                PopupMenu pm = new PopupMenu(contextWrapper, view);

                pm.getMenuInflater().inflate(R.menu.menu_record_files, pm.getMenu());
                // Delete is offered only when DeviceUtils does not report deletion as restricted.
                pm.getMenu().findItem(R.id.action_delete).setVisible(!DeviceUtils.isDeleteRestricted());

                pm.setOnMenuItemClickListener(menuItem -> onMenuItemSelected(fileEntry, menuItem));

                pm.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void applyHeaderTheme(boolean isDarkMode) {
        // Uses the same colour choices as the favorites header: the card colour for both the cards
        // and the dark-mode background, and the list background in light mode.
        final int textColorCard = ContextCompat.getColor(mainActivity, isDarkMode ? R.color.dark_card_background: R.color.light_card_background);
        final int textColorPrimary = ContextCompat.getColor(mainActivity, isDarkMode ? R.color.dark_text_main_color : R.color.light_list_color_main_text);
        final int textColorSecond = ContextCompat.getColor(mainActivity, isDarkMode ? R.color.dark_text_second_color : R.color.light_list_color_secondary_text);
        final int bgColor = ContextCompat.getColor(mainActivity, isDarkMode ? R.color.dark_card_background: R.color.light_list_bg_color);

        headerBinding.layoutRecord.setBackgroundColor(bgColor);
        headerBinding.tvRecord.setTextColor(textColorPrimary);
        headerBinding.cardRecord.setCardBackgroundColor(textColorCard);

        headerBinding.layoutHeaderAction.setBackgroundColor(bgColor);
        headerBinding.tvHeaderAction.setTextColor(textColorPrimary);
        headerBinding.cardHeaderAction.setCardBackgroundColor(textColorCard);
        headerBinding.tvTitle.setTextColor(textColorPrimary);

        headerBinding.tvChevron.setTextColor(textColorSecond);
        headerBinding.tvInfo.setTextColor(textColorSecond);
    }

    @Override
    public BaseRecyclerAdapter<RadioModel> createAdapter(ArrayList<RadioModel> resultList) {
        RadioAdapter adapter = new RadioAdapter(mainActivity, resultList, headerBinding.getRoot());
        // Library mode is set on the adapter. The favorite callback below is empty, so favorite
        // taps on recordings do nothing.
        adapter.setLibraryMode(true);
        adapter.setOnRadioActionListener(new RadioAdapter.OnRadioActionListener() {
            @Override
            public void onMenuClick(View view, RadioModel fileEntry, boolean isFav) {
                FragmentTabLibrary.this.showPopupMenu(view, fileEntry);
            }

            @Override
            public void onFavoriteClick(RadioModel item, boolean isFav) { }
        });
        adapter.setOnItemClickListener(item -> onItemClick(resultList, item));

        return adapter;
    }

    @Override
    public ResultModel<RadioModel> requestPage(int offset, int count) {
        // Offset and count are ignored, and all record files come back as one result.
        return RecordUtils.getRecordFiles(mainActivity);
    }

    @Override
    public void initListViews() {
        setupVerticalDividers(2);
        final int margin = getResources().getDimensionPixelOffset(R.dimen.small_margin);
        viewBinding.recyclerView.setPadding(0, margin, 0, 0);

        addHeader();
    }

    @Override
    public void applyDarkMode(boolean isDarkMode) {
        super.applyDarkMode(isDarkMode);
        // The header may not be inflated yet when dark mode changes, so it is rethemed only when
        // present.
        if (headerBinding != null) {
            applyHeaderTheme(isDarkMode);
        }
    }
}
