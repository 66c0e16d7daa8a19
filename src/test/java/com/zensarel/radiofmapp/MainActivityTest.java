/*
 * Robolectric tests of the main activity's navigation and persistence: the five-tab start, paging
 * and pull-to-refresh of the live list, the see-more and search routes into detail lists,
 * favorites and theme kept across launches, the profile and back handling, collapsing the player
 * sheet, state kept through recreation, and cached lists while offline. Lists are awaited through
 * the base's loaded-list helper before rows are read, and tabs are switched by bottom-navigation
 * item id.
 */
package com.zensarel.radiofmapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.faviapps.reggaeton.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zensarel.radiofmapp.fragment.FragmentDetailList;
import com.zensarel.radiofmapp.fragment.FragmentProfile;
import com.zensarel.radiofmapp.fragment.FragmentTopRadios;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.SettingManager;
import unnamed.TestBase;

public class MainActivityTest extends TestBase {

    private static void select(MainActivity activity, int itemId) {
        activity.mBinding.bottomNavigationView.setSelectedItemId(itemId);
    }

    private static List<String> rowNames(RecyclerView list) {
        // Idles the looper so rows for the latest scroll are laid out, then collects the names of
        // attached children, skipping any child without a name view.
        idleMainLooper();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) names.add(textOf(name));
        }
        return names;
    }

    @Test
    public void startsOnLiveTabWithSectionsAndFiveTabs() throws Exception {
        MainActivity activity = launch();
        assertEquals(5, activity.mBinding.bottomNavigationView.getMenu().size());
        assertEquals(0, activity.mBinding.viewPager.getCurrentItem());
        RecyclerView list = loadedList(tab(activity, 0));
        // Row 0 of the live list hosts the section strip, which must hold two sections.
        LinearLayout sections = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.sections_layout);
        assertEquals(2, sections.getChildCount());
    }

    @Test
    public void liveListPagesOnScrollAndRefreshesOnPull() throws Exception {
        MainActivity activity = launch();
        RecyclerView list = loadedList(tab(activity, 0));
        int firstPage = list.getAdapter().getItemCount();
        // A large scroll reaches the end of the first page and the next page is awaited; names
        // seen at the first page's end must not show up again after jumping to the new last row.
        list.scrollBy(0, 100000);
        List<String> firstPageEnd = rowNames(list);
        waitFor(() -> list.getAdapter().getItemCount() > firstPage);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(Collections.disjoint(firstPageEnd, rowNames(list)));
        // Refreshing drops the extra page, so the count returns to the first page's size.
        tab(activity, 0).refreshData();
        waitFor(() -> list.getAdapter().getItemCount() == firstPage);
    }

    @Test
    public void seeMoreOpensTopRadios() throws Exception {
        MainActivity activity = launch();
        RecyclerView list = loadedList(tab(activity, 0));
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.see_more_view).performClick();
        Fragment top = activity.getTopFragment();
        assertTrue(top instanceof FragmentTopRadios);
        loadedList(top);
    }

    @Test
    public void searchTabShowsCountriesGenresAndOpensResults() throws Exception {
        MainActivity activity = launch();
        select(activity, R.id.action_tab_search);
        RecyclerView genres = loadedList(tab(activity, 2));
        RecyclerView countries = genres.getLayoutManager().findViewByPosition(0).findViewById(R.id.recycler_view);
        // Row 0 of the genre list nests the country list with 5 entries, and the outer list has 7
        // items.
        assertEquals(5, countries.getAdapter().getItemCount());
        assertEquals(7, genres.getAdapter().getItemCount());
        genres.getLayoutManager().findViewByPosition(1).performClick();
        // A genre row opens a detail list with type argument 7, and a text search opens one with
        // type 8.
        assertEquals(7, ((FragmentDetailList) activity.getTopFragment()).getArguments().getInt("type"));
        activity.onBackPressed();
        EditText search = tab(activity, 2).requireView().findViewById(R.id.search_edit);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching with empty text opens nothing.
        assertNull(activity.getTopFragment());
        search.setText("wave");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(8, activity.getTopFragment().getArguments().getInt("type"));
        loadedList(activity.getTopFragment());
    }

    @Test
    public void favoriteShowsInFavoriteTabAndSurvivesRestart() throws Exception {
        MainActivity activity = launch();
        RecyclerView list = loadedList(tab(activity, 0));
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.btn_favorite).performClick();
        select(activity, R.id.action_tab_favorite);
        // A second launch must show the same count, so the favorite is persisted rather than held
        // in memory.
        assertEquals(2, loadedList(tab(activity, 1)).getAdapter().getItemCount());
        MainActivity restarted = launch();
        select(restarted, R.id.action_tab_favorite);
        assertEquals(2, loadedList(tab(restarted, 1)).getAdapter().getItemCount());
    }

    @Test
    public void themeMenuSwitchesAndIsKept() throws Exception {
        MainActivity activity = launch();
        // Light is the default; one tap on the theme item stores dark, and a new launch still
        // reads it.
        assertFalse(SettingManager.isDarkMode(activity));
        shadowOf(activity).clickMenuItem(R.id.action_themes);
        assertTrue(SettingManager.isDarkMode(activity));
        assertTrue(SettingManager.isDarkMode(launch()));
    }

    @Test
    public void homeOpensProfileAndBackPopsIt() throws Exception {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.getTopFragment() instanceof FragmentProfile);
        // The profile hides the pager, and back brings it back.
        assertEquals(View.GONE, activity.mBinding.viewPager.getVisibility());
        activity.onBackPressed();
        assertNull(activity.getTopFragment());
        assertEquals(View.VISIBLE, activity.mBinding.viewPager.getVisibility());
    }

    @Test
    public void backCollapsesExpandedPlayer() throws Exception {
        MainActivity activity = launch();
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.mBinding.layoutPlayer.getRoot());
        sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        activity.onBackPressed();
        // Back on an expanded sheet only collapses it and does not finish the activity.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pagerPositionAndPodcastSearchSurviveRecreation() throws Exception {
        MainActivity activity = launch();
        select(activity, R.id.action_tab_podcast);
        EditText search = tab(activity, 4).requireView().findViewById(R.id.search_edit);
        search.setText("ledger");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Recreation must keep the podcast tab selected and the search's single result.
        MainActivity recreated = controller.recreate().get();
        assertEquals(4, recreated.mBinding.viewPager.getCurrentItem());
        assertEquals(1, loadedList(tab(recreated, 4)).getAdapter().getItemCount());
    }

    @Test
    public void offlineListsComeFromTheCache() throws Exception {
        // An online launch fills the cache first; the offline launch then lists cached rows, and
        // scrolling for more gives the lost-internet toast.
        loadedList(tab(launch(), 0));
        setOnline(false);
        MainActivity activity = launch();
        RecyclerView list = loadedList(tab(activity, 0));
        list.scrollBy(0, 100000);
        assertEquals(activity.getString(R.string.info_lose_internet), ShadowToast.getTextOfLatestToast());
    }
}
