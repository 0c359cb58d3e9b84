/*
 * Shows a three-page intro carousel and then opens MainActivity. The pager gets its pages from
 * TabsPagerAdapter, and a row of three dots marks the current page: that page's dot is drawn as
 * the red circle and the other two as silver circles. The Next button steps through the pages, and
 * from the last page it opens the main screen, which also happens when a drag starts on the last
 * page. Back goes to the home screen, removes the stored live id and title from preferences and
 * ends the process.
 */
package com.belrilix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.belrilix.R;
import com.belrilix.adapters.TabsPagerAdapter;
import com.belrilix.others.Helper;
import com.belrilix.others.WWWApplication;

public class WelcomeActivity extends AppCompatActivity {
    private ViewPager mViewPager;
    /**
     * slide0 to slide2 are bound to the layout ids slide1 to slide3, so each field is one less
     * than its id.
     */
    LinearLayout slide0, slide1, slide2;
    /**
     * Both come from the launching intent's extras and are null when an extra is absent.
     */
    private String liveVideoId, liveVideoTitle;
    TabsPagerAdapter adapter;

    FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        Intent intent = getIntent();
        liveVideoId = intent.getStringExtra("LIVE_ID");
        liveVideoTitle = intent.getStringExtra("LIVE_TITLE");

        slide0 = findViewById(R.id.slide1);
        slide1 = findViewById(R.id.slide2);
        slide2 = findViewById(R.id.slide3);

        mFragmentManager = getSupportFragmentManager();

        mViewPager = findViewById(R.id.viewpager);
        // The adapter always reports three pages, so the page positions here are 0, 1 and 2.
        adapter = new TabsPagerAdapter(mFragmentManager);
        mViewPager.setAdapter(adapter);


        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The position here is the page at the left edge while scrolling, so a forward
                // swipe from page 0 keeps the red dot on 0 until page 1 settles, while a swipe
                // back from page 1 reports 0 as soon as it starts.
                switch (position) {
                    case 0:
                        slide0.setBackground(ContextCompat.getDrawable(WWWApplication.getAppContext(), R.drawable.red_circle));
                        slide1.setBackground(ContextCompat.getDrawable(WWWApplication.getAppContext(), R.drawable.silver_circle));
                        slide2.setBackground(ContextCompat.getDrawable(WWWApplication.getAppContext(), R.drawable.silver_circle));

                        break;
                    case 1:
                        slide1.setBackground(ContextCompat.getDrawable(WWWApplication.getAppContext(), R.drawable.red_circle));
                        slide0.setBackground(ContextCompat.getDrawable(WWWApplication.getAppContext(), R.drawable.silver_circle));
                        slide2.setBackground(ContextCompat.getDrawable(WWWApplication.getAppContext(), R.drawable.silver_circle));

                        break;
                    case 2:
                        slide2.setBackground(ContextCompat.getDrawable(WWWApplication.getAppContext(), R.drawable.red_circle));
                        slide0.setBackground(ContextCompat.getDrawable(WWWApplication.getAppContext(), R.drawable.silver_circle));
                        slide1.setBackground(ContextCompat.getDrawable(WWWApplication.getAppContext(), R.drawable.silver_circle));

                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // dragging past the last page leaves the intro
                if (mViewPager.getCurrentItem() == adapter.getCount() - 1 && state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // The check runs when a drag begins, so with a count of 3 any drag that starts
                    // on page 2 opens the main screen, including a drag back toward page 1.
                    skip();

                }
            }
        });
        mViewPager.setCurrentItem(0);

    }

    /**
     * Signature taken by layout click handlers, which pass the clicked view; it only delegates.
     */
    public void skip(View view) {
        skip();
    }

    /**
     * The title is replaced only when the id extra was an empty string, and a null id leaves it as
     * it is. Only FULL=true is put on the MainActivity intent, and this activity is not finished
     * here, so it stays below MainActivity.
     */
    public void skip() {
        if ("".equals(liveVideoId)) {
            liveVideoTitle = "Live stream offline";
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("FULL", true);
        startActivity(intent);
    }

    /**
     * Pages 0 and 1 advance by one. Page 2 opens the main screen just as skip does.
     */
    public void next(View view) {

        switch (mViewPager.getCurrentItem()) {
            case 0:
                mViewPager.setCurrentItem(1);
                break;
            case 1:
                mViewPager.setCurrentItem(2);
                break;
            case 2:
                skip(view);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Both preference keys are removed before the process exits, so the next launch starts
        // without a stored live id or title.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        Helper.deleteFromPreference(this, "LIVE_ID");
        Helper.deleteFromPreference(this, "LIVE_TITLE");
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        System.exit(0);
        super.onBackPressed();

    }

}
