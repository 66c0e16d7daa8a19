/*
 * Serves a fixed list of pre-created fragments to a ViewPager. Instead of tag-based fragment
 * state, it keeps one Bundle keyed "tab" plus index. saveState stores state only for tabs that are
 * added. restoreState applies state only to tabs not yet added, because setInitialSavedState is
 * rejected once a fragment is in a manager.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Pages of the main tabs. Tab fragments restored into the pager that are not in the list are removed
 * first, so the pager shows the given instances after a recreation; the state the pager saved for
 * each tab is handed to its new instance.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> listFragments;
    private final FragmentManager fragmentManager;

    public MainPagerAdapter(FragmentManager fm, ArrayList<Fragment> listFragments, ViewPager pager) {
        // With this behavior, only the current tab reaches RESUMED and the others stay capped at
        // STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.listFragments = listFragments;
        this.fragmentManager = fm;
        FragmentTransaction transaction = null;
        for (Fragment fragment : fm.getFragments()) {
            // Matching by container id finds fragments the manager restored into this pager.
            // Without removing them, FragmentPagerAdapter would find a restored fragment by its
            // tag and reattach it instead of the list's instance.
            if (fragment.getId() == pager.getId() && !listFragments.contains(fragment)) {
                // The transaction is opened lazily and committed immediately, so the removals
                // finish before the pager looks fragments up; with nothing to remove, nothing is
                // committed.
                transaction = transaction != null ? transaction : fm.beginTransaction();
                transaction.remove(fragment);
            }
        }
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return listFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return listFragments != null ? listFragments.size() : 0;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        for (int i = 0; i < getCount(); i++) {
            // saveFragmentInstanceState requires the fragment to belong to this manager, so tabs
            // not added are skipped and get no key.
            if (listFragments.get(i).isAdded()) {
                state.putParcelable("tab" + i, fragmentManager.saveFragmentInstanceState(listFragments.get(i)));
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state instanceof Bundle) {
            ((Bundle) state).setClassLoader(loader);
            for (int i = 0; i < getCount(); i++) {
                // A missing key yields null, so that fragment starts without saved state.
                if (!listFragments.get(i).isAdded()) {
                    listFragments.get(i).setInitialSavedState(((Bundle) state).getParcelable("tab" + i));
                }
            }
        }
    }
}
