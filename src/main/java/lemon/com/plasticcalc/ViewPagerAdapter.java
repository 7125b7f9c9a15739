/*
 * Supplies a ViewPager with fragments and tab titles, which are registered in pairs through
 * addFragment. The pager asks for the count, each page and each title by position, and these come
 * from two parallel lists.
 */
package lemon.com.plasticcalc;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    final String TAG = "FragmentPagerTag";

    private List<Fragment> fragments;
    private List<String> fragmentTitles;

    /**
     * The behavior flag goes straight to FragmentPagerAdapter.
     */
    public ViewPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);

        fragments = new ArrayList<>();
        fragmentTitles = new ArrayList<>();
    }
    /**
     * Both lists grow together, so a fragment and its title share one index.
     */
    public void addFragment(Fragment fragment, String title){
        fragments.add(fragment);
        fragmentTitles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A position past the last added page throws IndexOutOfBoundsException.
        Log.d(TAG, "getPageTitle: " + fragmentTitles.get(position));
        return fragmentTitles.get(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
