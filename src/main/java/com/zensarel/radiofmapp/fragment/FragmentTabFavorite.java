/*
 * Shows the favorites tab: saved stations under a header row that opens the cloud-favorite screen.
 * requestPage returns null rather than a page, and the list is driven through the shared adapter
 * that createAdapter wires up. A tap plays the whole list from that station, and the upload button
 * sends the station to the server or opens login when signed out. Rows are reordered only by a
 * drag handle, and each move saves the list. The header sits at adapter position 0, so per-item
 * notifications shift positions by one.
 */
package com.zensarel.radiofmapp.fragment;

import android.text.Html;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.faviapps.reggaeton.R;
import com.zensarel.radiofmapp.model.RadioModel;
import com.zensarel.radiofmapp.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.ApiRequest;
import unnamed.AppUtils;
import unnamed.BaseRecyclerAdapter;
import unnamed.DragItemTouchCallback;
import unnamed.ItemHeaderCloudFavoriteBinding;
import unnamed.NetworkApi;
import unnamed.RadioAdapter;
import unnamed.RadioDataManager;
import unnamed.SettingManager;

public class FragmentTabFavorite extends XRadioListFragment<RadioModel> {
    private ItemHeaderCloudFavoriteBinding headerBinding;
    /**
     * Recreated and attached on every createAdapter. Because long-press drag is off, a drag starts
     * only through startDrag from the adapter's handle.
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * The whole list is passed so playback can move on through the other favorites after the
     * tapped one.
     */
    private void onItemClick(ArrayList resultList, RadioModel item) {
        mainActivity.startPlayingList(item, resultList);
    }

    /**
     * The moved indices are ignored. The full list of this fragment's type is saved after each
     * swap, so the stored order follows the screen.
     */
    private void onItemSwapped(int i, int i1) {
        mainActivity.dataManager.saveListData(type);
    }

    private void startDrag(RecyclerView.ViewHolder viewHolder) {
        if (itemTouchHelper != null) itemTouchHelper.startDrag(viewHolder);
    }

    private void onUploadClick(View view) {
        mainActivity.openCloudFavorite();
    }

    /**
     * On success the station is marked uploaded and the list is redrawn, then the favorites list
     * is saved so the flag persists. A null or failed result goes to showResultError.
     */
    private void onUploadResult(RadioModel item, ResultModel resultModel) {
        if (resultModel != null && resultModel.isResultOk()) {
            mainActivity.showToastRes(R.string.info_upload_fv_done);
            item.setUploaded(true);
            notifyData();
            mainActivity.dataManager.saveListData(RadioDataManager.TYPE_FAVORITE);
        } else {
            mainActivity.showResultError(resultModel);
        }
    }

    /**
     * The header is inflated unattached and handed to the adapter in createAdapter, so this must
     * run first. initListViews calls it.
     */
    private void addHeader() {
        headerBinding = ItemHeaderCloudFavoriteBinding.inflate(getLayoutInflater(), viewBinding.recyclerView, false);

        headerBinding.layoutHeader.setOnClickListener(this::onUploadClick);

        boolean isDarkMode = SettingManager.isDarkMode(mainActivity);
        applyHeaderTheme(isDarkMode);

        boolean isRTL = AppUtils.isRTL();
        if (isRTL) {
            headerBinding.tvChevron.setText(Html.fromHtml(mainActivity.getString(R.string.icon_chevron_left)));
        }
    }

    /**
     * In light mode the header background uses the list background and the card uses the light
     * card colour. In dark mode both use the dark card colour.
     */
    private void applyHeaderTheme(boolean isDarkMode) {
        final int textColorCard = ContextCompat.getColor(mainActivity, isDarkMode ? R.color.dark_card_background: R.color.light_card_background);
        final int textColorPrimary = ContextCompat.getColor(mainActivity, isDarkMode ? R.color.dark_text_main_color : R.color.light_list_color_main_text);
        final int textColorSecond = ContextCompat.getColor(mainActivity, isDarkMode ? R.color.dark_text_second_color : R.color.light_list_color_secondary_text);
        final int bgColor = ContextCompat.getColor(mainActivity, isDarkMode ? R.color.dark_card_background: R.color.light_list_bg_color);

        headerBinding.layoutHeader.setBackgroundColor(bgColor);

        headerBinding.tvTitle.setTextColor(textColorPrimary);
        headerBinding.tvInfo.setTextColor(textColorSecond);
        // A TextView marquee only runs while the view is selected.
        headerBinding.tvInfo.setSelected(true);

        headerBinding.cardView.setCardBackgroundColor(textColorCard);
        headerBinding.tvChevron.setTextColor(textColorSecond);
        headerBinding.tvIcon.setTextColor(textColorPrimary);
    }


    /**
     * Signed-out users are sent to login instead of uploading. The result callback captures the
     * station so the matching item gets marked.
     */
    private void uploadFavorite(RadioModel item) {
        if (mainActivity != null) {
            if (!SettingManager.isLogin(mainActivity)) {
                mainActivity.goToLogin();
            } else {
                ApiRequest uploadFavoriteRequest = NetworkApi.createFavoriteRequest(mainActivity, item.getId(), "fav", 1);
                mainActivity.executeRequest(uploadFavoriteRequest, resultModel -> onUploadResult(item, resultModel));
            }
        }
    }

    @Override
    public BaseRecyclerAdapter<RadioModel> createAdapter(ArrayList<RadioModel> resultList) {
        // set on every load, so the text follows sign-in and sign-out
        final boolean isLogin = SettingManager.isLogin(mainActivity);
        // The header must already be inflated, since this dereferences headerBinding.
        headerBinding.tvInfo.setText(isLogin ? R.string.info_see_favorite_cloud : R.string.info_save_favorite_cloud);
        RadioAdapter adapter = new RadioAdapter(mainActivity, resultList, headerBinding.getRoot(), true);
        adapter.setOnItemClickListener(item -> onItemClick(resultList, item));
        adapter.setOnUploadListener(this::uploadFavorite);
        adapter.setOnItemMovedListener(this::onItemSwapped);
        adapter.setOnRadioActionListener(new RadioAdapter.OnRadioActionListener() {
            @Override
            public void onMenuClick(View view, RadioModel item, boolean isFav) {
                mainActivity.showPopupMenu(view, item);
            }

            @Override
            public void onFavoriteClick(RadioModel item, boolean isFav) {
                mainActivity.updateFavorite(item, type, isFav);
            }
        });
        adapter.setOnStartDragListener(this::startDrag);

        // Disabling long-press dragging keeps long presses from starting a reorder. Only the
        // handle's startDrag moves rows.
        DragItemTouchCallback callback = new DragItemTouchCallback(adapter);
        callback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(viewBinding.recyclerView);

        return adapter;
    }

    @Override
    public ResultModel<RadioModel> requestPage(int offset, int count) {
        // Returns no page, so nothing is fetched through the paging path for this tab.
        return null;
    }

    @Override
    public void initListViews() {
        setupVerticalDividers(2);
        final int margin = getResources().getDimensionPixelOffset(R.dimen.small_margin);
        viewBinding.recyclerView.setPadding(0, margin, 0, 0);

        addHeader();
    }

    @Override
    public void notifyData() {
        super.notifyData();
        // With no adapter yet, nothing is on screen to refresh, so a load starts instead.
        if (adapter == null) {
            startLoadData();
        }
    }

    @Override
    public void notifyData(int position) {
        // Adds one for the header row: list index 3 is adapter position 4.
        super.notifyData(position + 1);
    }

    @Override
    public void applyDarkMode(boolean isDarkMode) {
        super.applyDarkMode(isDarkMode);
        // The null check covers dark-mode changes that arrive before initListViews has inflated
        // the header.
        if (headerBinding != null) {
            applyHeaderTheme(isDarkMode);
        }
    }
}
