/*
 * Shows the memo images in a ViewPager with dot tabs, plus one extra last page. Reaching that
 * extra page by swiping opens AnnoncesActivity and finishes this screen. Back does the same, so
 * the memos never return to an earlier screen.
 */
package com.fennevia.app.automarket.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.fennevia.app.automarket.R;
import com.fennevia.app.automarket.adapters.MemosAdapter;
import com.fennevia.app.automarket.utils.Globals;

public class MemosFirstActivity extends AppCompatActivity{

    private MemosAdapter adapter;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memos);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);

        setSupportActionBar(toolbar);

        // The array is one slot longer than MEMOS_IMG_RES. With 3 images, pages 0 to 2 hold them
        // and page 3 holds 0, the extra page the listener treats as the exit.
        Integer[] arrayMemo = new Integer[Globals.MEMOS_IMG_RES.length + 1];

        //préparation des références des images
        for (int i = 0; i < Globals.MEMOS_IMG_RES.length; i++){
             arrayMemo[i] = Globals.MEMOS_IMG_RES[i];
        }
        arrayMemo[Globals.MEMOS_IMG_RES.length] = 0;

        //affectation de l'adapter au view pager
        adapter = new MemosAdapter(getSupportFragmentManager(), arrayMemo);
        viewPager.setAdapter(adapter);

        // The true argument makes the dots rebuild whenever the adapter's contents change.
        tabLayout.setupWithViewPager(viewPager, true);

        viewPager.addOnPageChangeListener(new PagerListener());

    }

    private class PagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            // A position equal to the image count is the extra page; with 3 images, selecting page
            // 3 leaves the memos.
            if (Globals.MEMOS_IMG_RES.length == position){
                Intent intent = new Intent(getApplicationContext(), AnnoncesActivity.class);
                startActivity(intent);
                MemosFirstActivity.this.finish();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    }

    @Override
    public void onBackPressed() {
        // Back skips whatever screen came before and goes straight to AnnoncesActivity, the same
        // exit as the last page.
        Intent intent = new Intent(this, AnnoncesActivity.class);
        startActivity(intent);
        MemosFirstActivity.this.finish();
    }
}
