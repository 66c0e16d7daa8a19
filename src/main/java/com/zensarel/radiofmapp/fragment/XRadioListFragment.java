/*
 * Base list screen that loads items on a background executor, posts the result to the UI thread
 * and shows it in a paged RecyclerView, with optional caching through mainActivity.dataManager
 * keyed by type. The first load runs startLoadData, startLoading, loadListData and then
 * handleLoadResult and showItems. Further pages come from the recycler view's load-more callback
 * through onLoadMore, loadPageInBackground and applyLoadedPage. The items list, adapter and paging
 * state on the recycler view are shared by both paths. Configuration flags are written to and read
 * back from the saved-state Bundle.
 */
package com.zensarel.radiofmapp.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.faviapps.reggaeton.R;
import com.zensarel.radiofmapp.MainActivity;
import com.zensarel.radiofmapp.ypylibs.fragment.YPYFragment;
import com.zensarel.radiofmapp.ypylibs.model.AbstractModel;
import com.zensarel.radiofmapp.ypylibs.model.ResultModel;
import com.zensarel.radiofmapp.ypylibs.view.YPYRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.AdMobAds;
import unnamed.BaseRecyclerAdapter;
import unnamed.DBLog;
import unnamed.ExecutorSupplier;
import unnamed.FragmentListBinding;
import unnamed.LoadMoreCallback;
import unnamed.NetworkUtils;
import unnamed.SettingManager;

/**
 * Subclasses supply initListViews, createAdapter and requestPage, and can override processList and
 * createAdItem to change lists or add ad rows.
 */
abstract public class XRadioListFragment<T> extends YPYFragment<FragmentListBinding> implements LoadMoreCallback, YPYRecyclerView.OnDBListViewListener {
	/**
	 * The list the adapter currently shows; after a cached load it can be the same list object
	 * that dataManager.getListData returned.
	 */
	ArrayList<T> items;
	/**
	 * Cache key for dataManager; the cache is read or written only when it is greater than 0.
	 */
	int type = -1;
	BaseRecyclerAdapter<T> adapter;
	protected MainActivity mainActivity;
	private boolean allowMore;
	private boolean readCache;
	private boolean isTab;
	private boolean allowRefresh = true;
	private boolean allowShowNoData;
	/**
	 * Page size sent to requestPage, and also the threshold for calling a page full.
	 */
	int numberItemPage = 30;
	private int maxPage = 30;
	/**
	 * Set first in onDestroy so that results posted from background work do nothing once the view
	 * is gone.
	 */
	private boolean isDestroyed;
	/**
	 * When set, no request is made and the list comes only from the cache; showItems and onDestroy
	 * then leave the old list uncleared.
	 */
	private boolean offlineData;
	private boolean cacheWhenNoData;

	/**
	 * Any exception while reading the scroll state counts as not scrolling.
	 */
	private boolean isScrolling() {
		try {
			return viewBinding.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Delegates to notifyData(position), which calls notifyItemChanged on the adapter.
	 */
	private void notifyItemAdded(int position) {
		notifyData(position);
	}

	/**
	 * Example with page size 30: 30 items give page 1, which is below 30 and not under a page, so
	 * true; 25 items give false; 900 items give page 30, which is not below maxPage, so false.
	 */
	private boolean canLoadMore(int numberItemLoaded) {
		int currentPage = (int) Math.floor((float) numberItemLoaded / numberItemPage);
		return currentPage < maxPage && numberItemLoaded >= numberItemPage;
	}

	/**
	 * Runs on the UI thread after a page load. Further paging stays on only when the page came
	 * back full and the current page is below maxPage. setStartAddingPage(false) at the end frees
	 * the recycler view to ask for the next page.
	 */
	private void applyLoadedPage(boolean isLoadOkNumberItem, int numberItemLoaded, ArrayList<T> fillItems) {
		try {
			if (isDestroyed) {
				return;
			}
			hideLoadMoreView();
			boolean isAllowLoadPage = isLoadOkNumberItem && viewBinding.recyclerView.getCurrentPage() < maxPage;
			DBLog.d("DCM", "=========>isLoadOkNumberItem=" + isLoadOkNumberItem + "==>isAllowLoadPage=" + isAllowLoadPage);
			viewBinding.recyclerView.setAllowAddPage(isAllowLoadPage);
			if (isAllowLoadPage) {
				int newPageIndex = viewBinding.recyclerView.getCurrentPage() + 1;
				viewBinding.recyclerView.setCurrentPage(newPageIndex);
			}
			if (numberItemLoaded > 0) {
				items.addAll(fillItems);
				if (adapter != null) {
					// The start is counted after addAll: 30 shown plus 31 added gives 61, so it
					// inserts from 30 for 31 rows, assuming the adapter is backed by items.
					adapter.notifyItemRangeInserted(adapter.getItemCount() - fillItems.size(), fillItems.size());
				}
				mainActivity.dataManager.saveListData(type);
			}
			viewBinding.recyclerView.setStartAddingPage(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the background executor. The offset is taken from a copy of items, with every ad row
	 * subtracted so that only real items count: 34 rows with 4 ads give offset 30.
	 */
	private void loadPageInBackground() {
		ArrayList<T> loadedItems = items != null ? new ArrayList<>(items) : null;
		int offset = loadedItems != null ? loadedItems.size() : 0;
		if (loadedItems != null) {
			for (T item : loadedItems) {
				if (item instanceof AbstractModel && ((AbstractModel) item).isShowAds()) {
					offset--;
				}
			}
		}
		ResultModel<T> resultModel = requestPage(offset, numberItemPage);
		ArrayList<T> fillItems = resultModel != null && resultModel.isResultOk() ? resultModel.getListModels() : null;
		// Counted before processList, so rows that processList adds do not affect the full-page
		// test below.
		int numberItemLoaded = fillItems != null ? fillItems.size() : 0;
		ArrayList<T> newItems = processList(fillItems, true);
		// A full page means the server may have more.
		boolean isLoadOkNumberItem = numberItemLoaded >= numberItemPage;
		mainActivity.runOnUiThread(() -> {
			applyLoadedPage(isLoadOkNumberItem, numberItemLoaded, newItems);
		});
	}

	/**
	 * Releases the ad of each AbstractModel row; other types are skipped.
	 */
	private void destroyAds() {
		if (items != null && items.size() > 0) {
			for (T i : items) {
				if (i instanceof AbstractModel) {
					((AbstractModel) i).onDestroyAds();
				}
			}
		}
	}

	/**
	 * Runs on the UI thread. isReload here means a request was made. On a failed request the
	 * cached items are shown if cacheWhenNoData is set. Otherwise the server message is shown, or
	 * if it is empty, a lost-internet or server-error text chosen by the current connectivity. A
	 * successful request, or no request at all, goes to showItems.
	 */
	private void handleLoadResult(boolean isReload, ResultModel<T> result, ArrayList<T> items) {
		try {
			if (isDestroyed) {
				return;
			}
			showLoading(false);
			viewBinding.swipeRefreshLayout.setRefreshing(false);

			if (isReload) {
				if (result == null || !result.isResultOk()) {
					if (cacheWhenNoData) {
						showItems(items);
						return;
					}
					String msg = result != null ? result.getMsg() : null;
					if (!TextUtils.isEmpty(msg)) {
						showMessage(msg);
					} else {
						showMessageRes(!NetworkUtils.isOnline(mainActivity) ? R.string.info_lose_internet : R.string.info_server_error);
					}
					return;
				}
			}
			showItems(items);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tries the in-memory list first, then reads stored data and asks again; the result can still
	 * be null.
	 */
	private ArrayList<T> getCachedList() {
		ArrayList<T> cachedItems = mainActivity.dataManager.getListData(type);
		if (cachedItems == null) {
			mainActivity.dataManager.readCachedData(type);
			cachedItems = mainActivity.dataManager.getListData(type);
		}
		return cachedItems;
	}

	/**
	 * Runs on the background executor. The cache is read up front only in offline mode, or on a
	 * first load with readCache set, type above 0 and no network. A request is made unless in
	 * offline mode, when no cached items were found or on a reload.
	 */
	private void loadListData(boolean isReload) {
		boolean isMakeRequest = false;
		ResultModel<T> result = null;
		ArrayList<T> items = offlineData || !isReload && readCache && type > 0 && !NetworkUtils.isOnline(mainActivity)
				? getCachedList() : null;
		if (!offlineData && (items == null || isReload)) {
			isMakeRequest = true;
			result = requestPage(0, numberItemPage);
			if (result != null && result.isResultOk()) {
				// The result is stored in dataManager and its list is used, so the shown list and
				// the cached one match.
				if (readCache && type > 0) {
					mainActivity.dataManager.setListData(type, result.getListModels());
					items = mainActivity.dataManager.getListData(type);
				}
				// Falls back to the raw result when the cache gave nothing, for example when
				// caching is off.
				if (items == null || items.size() == 0) {
					items = result.getListModels();
				}
			} else if (cacheWhenNoData) {
				items = getCachedList();
			}
		}
		items = processList(items, false);
		// Lambdas need effectively final copies of these locals.
		boolean finalIsMakeRequest = isMakeRequest;
		ResultModel<T> finalResult = result;
		ArrayList<T> finalItems = items;
		mainActivity.runOnUiThread(() -> {
			handleLoadResult(finalIsMakeRequest, finalResult, finalItems);
		});
	}

	/**
	 * A reload resets paging so page numbers start again. With showProgress the list is hidden and
	 * the spinner shown before the background load.
	 */
	private void startLoading(boolean isReload, boolean showProgress) {
		if (isReload) {
			viewBinding.recyclerView.resetPaging(false);
		}
		if (showProgress) {
			viewBinding.recyclerView.setVisibility(View.GONE);
			showLoading(true);
		}
		final boolean finalIsReload = isReload;
		ExecutorSupplier.getInstance().getBackgroundExecutor().execute(() -> loadListData(finalIsReload));
	}

	/**
	 * Detaches the adapter before swapping lists. Unless in offline mode, it releases ads and
	 * clears the old list first.
	 */
	private void showItems(ArrayList<T> items) {
		if (isDestroyed) {
			return;
		}
		viewBinding.recyclerView.setAdapter(null);
		if (!offlineData) {
			destroyAds();
			if (this.items != null) {
				this.items.clear();
				this.items = null;
			}
		}
		this.items = items;
		int count = items != null ? items.size() : 0;
		// Shows the list when it has rows, or when allowShowNoData is set and the list is not
		// null, letting an empty list still get an adapter.
		if (count > 0 || (allowShowNoData && this.items != null)) {
			viewBinding.recyclerView.setVisibility(View.VISIBLE);
			adapter = createAdapter(items);
			if (adapter != null) {
				viewBinding.recyclerView.setAdapter(adapter);
			}
			if (allowMore) {
				boolean allowAddData = canLoadMore(count);
				viewBinding.recyclerView.setAllowAddPage(allowAddData);
				if (allowAddData) {
					int newPageIndex = viewBinding.recyclerView.getCurrentPage() + 1;
					viewBinding.recyclerView.setCurrentPage(newPageIndex);
				}
			}
		}
		// The no-data text is managed here only when allowShowNoData is off.
		if (!allowShowNoData) {
			updateEmptyView();
		}
	}

	protected void showLoading(boolean isShow) {
		viewBinding.progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
		if (isShow) {
			viewBinding.recyclerView.setVisibility(View.GONE);
			viewBinding.extraView.setVisibility(View.GONE);
			viewBinding.textNoData.setVisibility(View.GONE);
		}
	}

	private void showMessageRes(int msgId) {
		if (mainActivity != null) {
			showMessage(mainActivity.getString(msgId));
		}
	}

	/**
	 * With no adapter the text replaces the list; with one, the list stays and the text is shown
	 * as a toast.
	 */
	private void showMessage(String s) {
		viewBinding.textNoData.setText(s);
		if (adapter == null) {
			viewBinding.textNoData.setVisibility(View.VISIBLE);
		} else {
			viewBinding.textNoData.setVisibility(View.GONE);
			mainActivity.showToastText(s);
		}
	}

	private void updateEmptyView() {
		boolean hasData = items != null && items.size() > 0;
		viewBinding.textNoData.setVisibility(hasData ? View.GONE : View.VISIBLE);
		if (!hasData) {
			viewBinding.textNoData.setText(R.string.title_no_data);
		}
	}

	/**
	 * Adds ads only when the ad controller is AdMobAds and the device is online; otherwise the
	 * input is returned as is, including when an exception occurs. An ad goes before every
	 * position divisible by 8 counted from count: with count 0 and 20 items, ads go before items 8
	 * and 16, giving 22 rows.
	 */
	ArrayList<T> insertAds(ArrayList<T> items, boolean atStart) {
		try {
			boolean acceptAdmob = mainActivity.adController instanceof AdMobAds;
			int count = atStart && this.items != null ? this.items.size() : 0;
			int size = items.size();
			if (acceptAdmob && NetworkUtils.isOnline(mainActivity)) {
				ArrayList<T> results = new ArrayList<>();
				for (int i = 0; i < size; i++) {
					int totalIndex = count + i;
					if (totalIndex > 0 && totalIndex % 8 == 0) {
						results.add(createAdItem());
					}
					results.add(items.get(i));
				}
				return results;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Returns null unless a subclass overrides it.
	 */
	T createAdItem() {
		return null;
	}

	public abstract void initListViews();

	public abstract BaseRecyclerAdapter<T> createAdapter(ArrayList<T> items);

	/**
	 * Called only from the background executor; null or a result that is not ok counts as failure.
	 */
	public abstract ResultModel<T> requestPage(int offset, int numberProductLoad);

	/**
	 * Id 0 is ignored. Only the first AbstractModel with a matching id is removed; the removal
	 * happens on the calling thread, and the refresh is posted to the UI thread.
	 */
	public void removeItemById(long id) {
		try {
			if (isDestroyed) {
				return;
			}
			if (adapter == null || items == null || items.size() <= 0 || id == 0) {
				return;
			}
			for (Iterator<T> iterator = items.iterator(); iterator.hasNext(); ) {
				T i = iterator.next();
				if (i instanceof AbstractModel && ((AbstractModel) i).getId() == id) {
					iterator.remove();
					mainActivity.runOnUiThread(this::notifyData);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * updateItemState gives the changed position, or a negative value when nothing matched, in
	 * which case nothing is redrawn.
	 */
	public void refreshItemById(long id, boolean isFavorite) {
		if (mainActivity != null && items != null && items.size() > 0) {
			int pos = mainActivity.dataManager.updateItemState(items, id, isFavorite);
			if (pos >= 0) {
				mainActivity.runOnUiThread(() -> notifyItemAdded(pos));
			}
		}
	}

	/**
	 * Drops the paging state and, unless keepItems is set, the list, so that the next
	 * startLoadData loads afresh.
	 */
	void resetList(boolean keepItems) {
		if (!keepItems) {
			viewBinding.recyclerView.setAdapter(null);
			destroyAds();
			adapter = null;
			items = null;
		}
		viewBinding.recyclerView.resetPaging(false);
		// Clearing the loaded flag lets startLoadData run a load again.
		setDataLoaded(false);
	}

	/**
	 * Hook for subclasses; load is true for extra pages and false for the first load, and it may
	 * get null.
	 */
	ArrayList<T> processList(ArrayList<T> items, boolean load) {
		return items;
	}

	@Override
	protected FragmentListBinding getViewBinding(LayoutInflater inflater, ViewGroup container) {
		return FragmentListBinding.inflate(inflater, container, false);
	}

	/**
	 * isDestroyed is set before cleanup so that callbacks already posted stop early.
	 */
	@Override
	public void onDestroy() {
		isDestroyed = true;
		try {
			if (!offlineData) {
				destroyAds();
				viewBinding.swipeRefreshLayout.setRefreshing(false);
				viewBinding.swipeRefreshLayout.setEnabled(false);
				viewBinding.recyclerView.setAdapter(null);
				if (this.items != null) {
					this.items.clear();
					this.items = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
		outState.putBoolean("allow_more", allowMore);
		outState.putBoolean("read_cache", readCache);
		outState.putBoolean("is_tab", isTab);
		outState.putBoolean("allow_refresh", allowRefresh);
		outState.putBoolean("allow_show_no_data", allowShowNoData);
		// Page size and max page are saved as 30, whatever the fields hold.
		outState.putInt("number_item_page", 30);
		outState.putInt("max_page", 30);
		outState.putBoolean("offline_data", offlineData);
		outState.putBoolean("cache_when_no_data", cacheWhenNoData);
	}

	/**
	 * Without a Bundle the fields keep their current values; the defaults match the field
	 * initializers.
	 */
	@Override
	public void onExtractData(Bundle savedInstanceState) {
		super.onExtractData(savedInstanceState);
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("type", -1);
			allowMore = savedInstanceState.getBoolean("allow_more", false);
			readCache = savedInstanceState.getBoolean("read_cache", false);
			isTab = savedInstanceState.getBoolean("is_tab", false);
			allowRefresh = savedInstanceState.getBoolean("allow_refresh", true);
			allowShowNoData = savedInstanceState.getBoolean("allow_show_no_data", false);
			numberItemPage = savedInstanceState.getInt("number_item_page", 30);
			maxPage = savedInstanceState.getInt("max_page", 30);
			offlineData = savedInstanceState.getBoolean("offline_data", false);
			cacheWhenNoData = savedInstanceState.getBoolean("cache_when_no_data", false);
		}
	}

	/**
	 * Sets a horizontal layout manager on the given view.
	 */
	protected void setupLinearLayout(RecyclerView recyclerView) {
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mainActivity);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(linearLayoutManager);
	}

	/**
	 * Uses two columns.
	 */
	void setupVerticalDividers(int dividerType) {
		setupDividers(dividerType, 2);
	}

	/**
	 * Types 2 and 4 make a list, with 4 adding a small divider. Types 1 and 3 make a grid with a
	 * large or small divider. Type 5 makes a two-column staggered grid. Other values change no
	 * layout. Every type except 2 also gets padding.
	 */
	void setupDividers(int dividerType, final int numberColumns) {
		try {
			int margin = getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
			int smallMargin = getResources().getDimensionPixelOffset(R.dimen.small_margin);
			if (dividerType == 2 || dividerType == 4) {
				mainActivity.setUpRecyclerViewAsList(viewBinding.recyclerView, dividerType == 4 ? mainActivity.getResDrawable(R.drawable.alpha_divider_small_verti) : null);
			} else if (dividerType == 3 || dividerType == 1) {
				Drawable drawableV = null;
				try {
					drawableV = dividerType == 1 ? mainActivity.getResDrawable(R.drawable.alpha_divider_large_verti)
							: mainActivity.getResDrawable(R.drawable.alpha_divider_small_verti);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mainActivity.setUpRecyclerViewAsGrid(viewBinding.recyclerView, numberColumns, drawableV, null);
				GridLayoutManager gridLayoutManager = (GridLayoutManager) viewBinding.recyclerView.getLayoutManager();
				if (gridLayoutManager != null) {
					gridLayoutManager.setSpanSizeLookup(
							new GridLayoutManager.SpanSizeLookup() {
								@Override
								public int getSpanSize(int position) {
									// The adapter is looked up at layout time, so the rule follows
									// whatever adapter showItems attached.
									RecyclerView.Adapter<?> adapter = viewBinding.recyclerView.getAdapter();
									// items of view type -1 take the whole row
									return adapter != null && adapter.getItemViewType(position) == BaseRecyclerAdapter.TYPE_HEADER ? numberColumns : 1;
								}
							}
					);
				}
			} else if (dividerType == 5) {
				mainActivity.setUpRecyclerViewAsStaggeredGrid(viewBinding.recyclerView, 2, mainActivity.getResDrawable(R.drawable.alpha_divider_small_verti), null);
			}
			if (dividerType != 2) {
				viewBinding.recyclerView.setPadding(smallMargin, margin, smallMargin, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setUpUI() {
		// Assigned first because the methods called below read mainActivity.
		mainActivity = (MainActivity) requireActivity();
		viewBinding.swipeRefreshLayout.setOnRefreshListener(this::refreshData);
		viewBinding.swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.light_color_accent));
		viewBinding.swipeRefreshLayout.setEnabled(allowRefresh);
		initListViews();
		applyDarkMode(SettingManager.isDarkMode(mainActivity));
		if (allowMore) {
			viewBinding.recyclerView.setOnDBListViewListener(this);
		}
		// A tab that is not current skips loading here; startLoadData can run it later.
		if (!isTab || isCurrentTab()) {
			startLoadData();
		}
	}

	/**
	 * Pull-to-refresh is dropped while the first load or a load-more is showing, so two loads
	 * never run on the same list.
	 */
	public void refreshData() {
		if (mainActivity != null) {
			if (viewBinding.progressBar.getVisibility() == View.VISIBLE) {
				viewBinding.swipeRefreshLayout.setRefreshing(false);
				return;
			}
			if (allowMore && viewBinding.layoutLoadMore.getRoot().getVisibility() == View.VISIBLE) {
				viewBinding.swipeRefreshLayout.setRefreshing(false);
				return;
			}
			startLoading(true, false);
		}
	}

	@Override
	public void onLoadMore() {
		// When offline, load-more state is reset so the recycler view can ask again later.
		if (!NetworkUtils.isOnline(mainActivity)) {
			hideLoadMoreView();
			viewBinding.swipeRefreshLayout.setRefreshing(false);
			mainActivity.showToastRes(R.string.info_lose_internet);
			viewBinding.recyclerView.setStartAddingPage(false);
			return;
		}
		ExecutorSupplier.getInstance().getBackgroundExecutor().execute(this::loadPageInBackground);
	}

	@Override
	public void showLoadMoreView() {
		viewBinding.layoutLoadMore.getRoot().setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLoadMoreView() {
		viewBinding.layoutLoadMore.getRoot().setVisibility(View.GONE);
	}

	/**
	 * Busy while a page or first load is showing, or while the list scrolls; the load-more check
	 * is skipped in offline mode.
	 */
	@Override
	public boolean isBusy() {
		if (!offlineData && viewBinding.layoutLoadMore.getRoot().getVisibility() == View.VISIBLE) {
			return true;
		}
		if (viewBinding.progressBar.getVisibility() == View.VISIBLE) {
			return true;
		}
		if (isScrolling()) {
			return true;
		}
		return super.isBusy();
	}

	@Override
	public void startLoadData() {
		super.startLoadData();
		// isDataLoaded ensures a single first load until resetList clears it.
		if (mainActivity != null && !isDataLoaded()) {
			setDataLoaded(true);
			startLoading(false, true);
		}
	}

	@Override
	public void applyDarkMode(boolean isDarkTheme) {
		super.applyDarkMode(isDarkTheme);
		try {
			// Skipped before setUpUI sets mainActivity.
			if (mainActivity != null) {
				int colorProgress = ContextCompat.getColor(mainActivity, isDarkTheme ? R.color.dark_progressbar_color : R.color.light_progressbar_color);
				int colorAccent = ContextCompat.getColor(mainActivity, isDarkTheme ? R.color.dark_color_accent : R.color.light_color_accent);
				int colorLoadmore = ContextCompat.getColor(mainActivity, isDarkTheme ? R.color.dark_load_more_bg_color : R.color.light_load_more_bg_color);
				int colorText = ContextCompat.getColor(mainActivity, isDarkTheme ? R.color.dark_text_main_color : R.color.light_text_main_color);
				viewBinding.swipeRefreshLayout.setColorSchemeColors(colorAccent);
				viewBinding.progressBar.setProgressColor(colorProgress);
				viewBinding.layoutLoadMore.progressBar.setProgressColor(colorProgress);
				viewBinding.layoutLoadMore.layoutBackground.setBackgroundColor(colorLoadmore);
				viewBinding.layoutLoadMore.textLoading.setTextColor(colorText);
				viewBinding.textNoData.setTextColor(colorText);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void notifyData() {
		super.notifyData();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			if (!allowShowNoData) {
				updateEmptyView();
			}
		}
	}

	@Override
	public void notifyData(int position) {
		super.notifyData(position);
		if (adapter != null) {
			adapter.notifyItemChanged(position);
		}
	}
}
