/*
 * Lists the user's own radios, loaded all at once from MyRadioDatabase. A row tap starts playback
 * of the list from that radio, and the row menu offers remove, edit and share. Removal runs
 * through a confirm dialog, a progress dialog and a delete on a background executor. Back on the
 * UI thread it shows a toast and reloads the whole list. If the deleted radio is the one
 * SettingManager stores as the last radio, that saved choice is cleared as well.
 */
package com.zensarel.radiofmapp.fragment;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.view.ContextThemeWrapper;

import com.faviapps.reggaeton.R;
import com.zensarel.radiofmapp.model.RadioModel;
import com.zensarel.radiofmapp.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.ExecutorSupplier;
import unnamed.MyRadioAdapter;
import unnamed.MyRadioDatabase;
import unnamed.SettingManager;

public class FragmentMyRadios extends XRadioListFragment<RadioModel> {

    @Override
    public BaseRecyclerAdapter<RadioModel> createAdapter(final ArrayList<RadioModel> items) {
        final MyRadioAdapter adapter = new MyRadioAdapter(mainActivity, items);
        adapter.setOnItemClickListener(item -> addToPlaylist(items, item));
        adapter.setOnItemMenuClickListener((view, item) -> showRadioMenu(view, item));
        return adapter;
    }

    @Override
    public ResultModel<RadioModel> requestPage(int offset, int count) {
        // Offset and count are not used; each call returns the whole list from the database.
        return MyRadioDatabase.getInstance(mainActivity).getMyRadios(mainActivity);
    }

    @Override
    public void initListViews() {
        setupVerticalDividers(2);
    }

    private void showRadioMenu(View view, RadioModel radioModel) {
        try {
            boolean isDark = SettingManager.isDarkMode(mainActivity);
            // The popup is built on a context wrapped in the full dark or light app theme, so the
            // menu follows the dark-mode setting.
            int stringTheme = isDark ? R.style.AppThemeDarkFull : R.style.AppThemeLightFull;
            ContextThemeWrapper wrapper = new ContextThemeWrapper(mainActivity, stringTheme);
            PopupMenu popupMenu = new PopupMenu(wrapper, view);
            popupMenu.getMenuInflater().inflate(R.menu.menu_my_radio, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> onMenuItemClicked(radioModel, item));
            popupMenu.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean onMenuItemClicked(RadioModel radioModel, MenuItem item) {
        int menuId = item.getItemId();
        if (menuId == R.id.action_remove) {
            mainActivity.showConfirmDialog(R.string.title_confirm, mainActivity.getString(R.string.info_confirm_delete_my_radio),
                    R.string.title_remove, R.string.title_cancel, () -> requestDelete(radioModel));
        } else if (menuId == R.id.action_edit) {
            mainActivity.openAddRadio(radioModel);
        } else if (menuId == R.id.action_share) {
            mainActivity.shareRadio(radioModel);
        }
        // Returns true for every item, so the click counts as handled even for an id not matched
        // above.
        return true;
    }

    private void requestDelete(RadioModel radioModel) {
        deleteRadioInBackground(radioModel);
    }

    private void deleteRadioInBackground(final RadioModel radioModel) {
        mainActivity.showProgressDialog();
        // The database delete runs off the main thread; deleteRadio posts the finish step back to
        // the UI thread.
        ExecutorSupplier.getInstance().getBackgroundExecutor().execute(() -> deleteRadio(radioModel));
    }

    private void addToPlaylist(ArrayList<RadioModel> radioModels, RadioModel radioModel) {
        mainActivity.startPlayingList(radioModel, radioModels);
    }

    private void deleteRadio(RadioModel radioModel) {
        MyRadioDatabase.getInstance(mainActivity).deleteRadio(radioModel.getId());
        // Clears the saved last radio only when one is saved and its id equals the deleted radio's
        // id, so the setting no longer refers to the removed radio.
        long selectedId = SettingManager.getLastRadioId(mainActivity);
        boolean isSelected = SettingManager.hasLastRadio(mainActivity) && radioModel.getId() == selectedId;
        if (isSelected) {
            SettingManager.setHasLastRadio(mainActivity, false);
            SettingManager.setLastRadioId(mainActivity, 0L);
        }
        // Dialogs and the list are updated only from the UI thread, so the finish step is posted
        // there.
        mainActivity.runOnUiThread(() -> onDeleteFinished());
    }

    private void onDeleteFinished() {
        mainActivity.dismissProgressDialog();
        mainActivity.showToastRes(R.string.info_update_radio_success);
        // Clears the loaded flag and then reloads the list from the database, which no longer
        // holds the removed radio.
        setDataLoaded(false);
        startLoadData();
    }
}
