/*
 * Creates the four main phone tab fragments once in the constructor and returns the same instances
 * by position. Titles come from string resources through the stored context. Positions 0 to 3 map
 * in order to PhoneFragmentNowPlaying, PhoneFragmentRecommended, PhoneFragmentProgramm and
 * PhoneFragmentRecorded, and getCount follows the title array's length.
 */
package com.evvotor.android.main;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evvotor.android.program.PhoneFragmentProgramm;
import com.evvotor.tv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the main tab fragments for a view pager.
 */
public class PhoneFragmentTabsAdapter extends FragmentPagerAdapter {

    /**
     * The order of these titles fixes the tab positions and must match the switch in the
     * constructor; a title with no matching case would add a null fragment.
     */
    private int[] tabTitlesIds = {
            R.string.title_tab_recomended_live,
            R.string.title_tab_recomended,
            R.string.title_tab_programm,
            R.string.title_tab_recorded
    };
    private Context context;
    private List<Fragment> fragments;

    public PhoneFragmentTabsAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        fragments = new ArrayList<>();
        // All fragments are built eagerly here, so getItem never creates new ones.
        for(int i=0;i<tabTitlesIds.length;i++){
            Fragment fragment = null;
            switch (i){
                case 0:
                    fragment = PhoneFragmentNowPlaying.newInstance();
                    break;
                case 1:
                    fragment = PhoneFragmentRecommended.newInstance();
                    break;
                case 2:
                    fragment = PhoneFragmentProgramm.newInstance();
                    break;
                case 3:
                    fragment = PhoneFragmentRecorded.newInstance();
                    break;
            }
            fragments.add(i,fragment);
        }
    }

    @Override
    public int getCount() {
        return tabTitlesIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Looks up the title resource for the position, for example position 3 gives
     * title_tab_recorded.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(tabTitlesIds[position]);
    }
}
