package unnamed;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Pages of the main tabs. Tab fragments restored into the pager that are not in the list are removed
 * first, so the pager shows the given instances after a recreation.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> listFragments;

    public MainPagerAdapter(FragmentManager fm, ArrayList<Fragment> listFragments, ViewPager pager) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.listFragments = listFragments;
        FragmentTransaction transaction = null;
        for (Fragment fragment : fm.getFragments()) {
            if (fragment.getId() == pager.getId() && !listFragments.contains(fragment)) {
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
        return listFragments != null ? listFragments.size() : 0;
    }
}
