/*
 * Checks the launch screens under Robolectric without a server. afterSplash builds SplashActivity,
 * advances the main looper 5 s so its delayed start fires, checks that the splash finished, and
 * returns the intent it started. The tests cover the first-launch flag, splashes recreated or
 * destroyed before the delay, the memo splash's two buttons, and the memo pager's extra last page.
 */
package com.fennevia.app.automarket;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fennevia.app.automarket.activities.AnnoncesActivity;
import com.fennevia.app.automarket.activities.MemoSplashActivity;
import com.fennevia.app.automarket.activities.MemosFirstActivity;
import com.fennevia.app.automarket.activities.SplashActivity;
import com.fennevia.app.automarket.utils.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import android.support.v4.view.ViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen and the first-launch memos. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent afterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsTheMemosThenLaterLaunchesTheAds() {
        // The order matters: the first splash goes to the memos and stores PREF_FIRST_LAUNCH as
        // false, which the check reads with a default of true. The second splash then goes to the
        // ads.
        assertEquals(MemoSplashActivity.class.getName(), afterSplash().getComponent().getClassName());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean(Globals.PREF_FIRST_LAUNCH, true));
        assertEquals(AnnoncesActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void aSplashTurnedOrLeftOpensOneScreenOrNone() {
        // One splash is recreated and the other is destroyed before the delay ends. The
        // application-level shadow collects starts from all activities, and exactly one start
        // arrives.
        Robolectric.buildActivity(SplashActivity.class).setup().recreate();
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(MemoSplashActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // No second start follows, so neither the instance destroyed by recreate nor the destroyed
        // splash opened anything.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void memoSplashSkipsOrStartsTheMemos() {
        MemoSplashActivity memo = Robolectric.buildActivity(MemoSplashActivity.class).setup().get();
        memo.findViewById(R.id.passer).performClick();
        assertEquals(AnnoncesActivity.class.getName(), shadowOf(memo).getNextStartedActivity().getComponent().getClassName());

        memo = Robolectric.buildActivity(MemoSplashActivity.class).setup().get();
        memo.findViewById(R.id.commencer).performClick();
        assertEquals(MemosFirstActivity.class.getName(), shadowOf(memo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLastMemoPageOpensTheAds() {
        MemosFirstActivity memos = Robolectric.buildActivity(MemosFirstActivity.class).setup().get();
        ViewPager pager = (ViewPager) memos.findViewById(R.id.viewpager);
        // The pager holds one page more than there are memo images. With 3 images, pages 0 to 2
        // keep the activity open, and moving to page 3 finishes it and opens the ads.
        assertEquals(Globals.MEMOS_IMG_RES.length + 1, pager.getAdapter().getCount());
        pager.setCurrentItem(Globals.MEMOS_IMG_RES.length - 1);
        assertFalse(memos.isFinishing());
        pager.setCurrentItem(Globals.MEMOS_IMG_RES.length);
        assertTrue(memos.isFinishing());
        assertEquals(AnnoncesActivity.class.getName(), shadowOf(memos).getNextStartedActivity().getComponent().getClassName());
    }
}
