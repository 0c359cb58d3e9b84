/*
 * Supplies the three intro pages. Each page is a new WelcomeFragment whose "STAGE" argument equals
 * its position, 0 to 2, so the fragment can choose its own content.
 */
package com.belrilix.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.belrilix.fragments.WelcomeFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fm;

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:

                WelcomeFragment fragment0 = new WelcomeFragment();
                Bundle b0 = new Bundle();
                b0.putInt("STAGE", 0);
                fragment0.setArguments(b0);
                return fragment0;

            case 1:
                WelcomeFragment fragment1 = new WelcomeFragment();
                Bundle b1 = new Bundle();
                b1.putInt("STAGE", 1);
                fragment1.setArguments(b1);

                return fragment1;

            case 2:
                WelcomeFragment fragment2 = new WelcomeFragment();
                Bundle b2 = new Bundle();
                b2.putInt("STAGE", 2);
                fragment2.setArguments(b2);
                return fragment2;

        }
        // Only positions outside 0 to 2 reach this line, and getCount of 3 keeps the pager from
        // asking for them.
        return new Fragment();
    }

    @Override
    public int getCount() {
        return 3;
    }


}
