/*
 * Robolectric tests of contacting a poster from an ad, the help screens reached from the drawer,
 * and the two push services: the messaging service turning a data message into a notification and
 * NotificationActivity, and the instance service sending a refreshed token. setUp starts a local
 * ApiServer and tearDown stops it; seededAds adds two posters with one ad each and opens the ads
 * list, which rows and item then lay out and tap into an ItemActivity. Started activities are not
 * run by Robolectric, so next takes each started intent, checks its target, and the tests build
 * the activity from it.
 */
package com.fennevia.app.automarket;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fennevia.app.automarket.activities.AnnoncesActivity;
import com.fennevia.app.automarket.activities.ConditionUsageActivity;
import com.fennevia.app.automarket.activities.ItemActivity;
import com.fennevia.app.automarket.activities.MemosFirstActivity;
import com.fennevia.app.automarket.activities.NotificationActivity;
import com.fennevia.app.automarket.activities.ProposActivity;
import com.fennevia.app.automarket.interfaces.ApiInterface;
import com.fennevia.app.automarket.server.ApiServer;
import com.fennevia.app.automarket.services.MyFirebaseInstanceService;
import com.fennevia.app.automarket.services.MyFirebaseMessagingService;
import com.fennevia.app.automarket.utils.ApiClient;
import com.fennevia.app.automarket.utils.Globals;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacting a poster, the help screens, push notifications, the push token. */
@RunWith(RobolectricTestRunner.class)
public class ContactHelpPushTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Support.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Takes the intent off the queue, so a second call returns the next one started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The ads list with its rows laid out (row 0 is the newest ad). */
    private static RecyclerView rows(Activity annonces, int count) {
        // Layout runs on each wait step because rows are only laid out children once the answer
        // has arrived.
        Support.await(() -> {
            Support.layout(annonces);
            RecyclerView list = (RecyclerView) annonces.findViewById(R.id.recycler_view);
            return list != null && list.getChildCount() >= count;
        });
        return (RecyclerView) annonces.findViewById(R.id.recycler_view);
    }

    /** The ad of the row clicked, as the list opens it. */
    private static ItemActivity item(Activity annonces, RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        return Robolectric.buildActivity(ItemActivity.class, next(annonces, ItemActivity.class)).setup().get();
    }

    private AnnoncesActivity seededAds() {
        // Awa has a mail and the last flag true; Ali has a blank mail and the flag false, and the
        // hidden-buttons test shows his ad with no call or mail buttons.
        int awa = server.addUser("Ouedraogo", "Awa", "awa@example.com", "secret", "70000000", "Ouagadougou", true);
        int ali = server.addUser("Sawadogo", "Ali", "", "secret", "71111111", "Koudougou", false);
        server.addAnnonce(1, 1, "Toyota Corolla 2012", "Climatisée", "4500000", "Ouagadougou", "2026-12-10 09:00:00", awa);
        // Dated the 12th, this ad is newer and so takes row 0; Awa's Toyota is row 1.
        server.addAnnonce(1, 1, "Peugeot 406", "", "2000000", "Autre", "2026-12-12 15:30:00", ali);
        return Robolectric.buildActivity(AnnoncesActivity.class).setup().get();
    }

    @Test
    public void callSmsAndMailThePoster() {
        AnnoncesActivity annonces = seededAds();
        RecyclerView list = rows(annonces, 2);
        ItemActivity item = item(annonces, list, 1);

        // ACTION_DIAL only fills the dialer, which is why no permission request is expected at the
        // end.
        item.findViewById(R.id.call).performClick(); // the dialer asks no permission
        Intent dial = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:70000000", dial.getDataString());
        item.findViewById(R.id.call1).performClick();
        assertEquals("tel:70000000", shadowOf(item).getNextStartedActivity().getDataString());

        item.findViewById(R.id.sms).performClick();
        Intent sms = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:70000000", sms.getDataString());
        // The SMS body is the sms_text string filled with the poster name and the ad title, both
        // upper-cased.
        assertEquals(app.getString(R.string.sms_text, "OUEDRAOGO AWA", "TOYOTA COROLLA 2012"), sms.getStringExtra("sms_body"));

        item.findViewById(R.id.email).performClick();
        // Mail goes through a chooser whose EXTRA_INTENT is the ACTION_SEND with the poster's
        // address.
        Intent chooser = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"awa@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // The call button of the list row dials the same number without opening the ad.
        list.getChildAt(1).findViewById(R.id.call_button).performClick();
        dial = shadowOf(annonces).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:70000000", dial.getDataString());
        assertNull(shadowOf(item).getLastRequestedPermission());

        // Robolectric now resolves intents only against registered activities, so no app takes the
        // SMS intent and the toast must show.
        shadowOf(app).checkActivities(true); // no messaging app, as on a tablet
        item.findViewById(R.id.sms).performClick();
        assertEquals("Pas d'application de messagerie installée", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hiddenNumberAndBlankMailHideTheirButtons() {
        AnnoncesActivity annonces = seededAds();
        RecyclerView list = rows(annonces, 2);
        // Ali's row hides its call button, matching the false flag and blank mail he was added
        // with.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.call_button).getVisibility());
        ItemActivity item = item(annonces, list, 0);
        for (int id : new int[]{R.id.call, R.id.call1, R.id.sms, R.id.email}) {
            assertFalse(item.findViewById(id).isShown());
        }
    }

    @Test
    public void helpOpensAboutTermsAndMemos() {
        AnnoncesActivity annonces = Robolectric.buildActivity(AnnoncesActivity.class).setup().get();
        annonces.onNavigationItemSelected(
                ((NavigationView) annonces.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_aide));
        // Running the main looper applies the drawer selection, so the help screen's buttons exist
        // before they are clicked.
        shadowOf(Looper.getMainLooper()).idle();

        annonces.findViewById(R.id.propos).performClick();
        Activity propos = Robolectric.buildActivity(ProposActivity.class, next(annonces, ProposActivity.class)).setup().get();
        assertTrue(Support.texts(propos).contains(app.getString(R.string.propos_text)));

        annonces.findViewById(R.id.condition).performClick();
        Activity terms = Robolectric.buildActivity(ConditionUsageActivity.class, next(annonces, ConditionUsageActivity.class)).setup().get();
        assertTrue(Support.texts(terms).contains(app.getString(R.string.condition_text)));

        annonces.findViewById(R.id.memos).performClick();
        Activity memos = Robolectric.buildActivity(MemosFirstActivity.class, next(annonces, MemosFirstActivity.class)).setup().get();
        // One page per memo image plus one more.
        assertEquals(Globals.MEMOS_IMG_RES.length + 1, ((ViewPager) memos.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    private static void push(String key, String value) {
        Intent intent = new Intent().putExtra(key, value);
        // The extra stands in for the data of a received message; startCommand hands it to the
        // service as a push.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aDataMessageBecomesANotificationThatOpensItsScreen() {
        String title = "Nouvelles annonces de voitures, motos et pièces détachées";
        String message = "Plus de cent annonces ajoutées cette semaine : Toyota, Peugeot, Yamaha, location de 4x4, pièces d'origine.";
        // Title and message are longer than the notification lengths, so the test checks they are
        // cut to notif_title_length and notif_message_length characters.
        push("data", "{\"title\":\"" + title + "\",\"message\":\"" + message
                + "\",\"timestamp\":\"2026-12-10 09:00:00\",\"image\":\"aucune\"}");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(Globals.NOTIFICATION_ID);
        assertEquals(505, Globals.NOTIFICATION_ID);
        assertEquals(title.substring(0, app.getResources().getInteger(R.integer.notif_title_length)),
                shadowOf(notification).getContentTitle().toString());
        assertEquals(message.substring(0, app.getResources().getInteger(R.integer.notif_message_length)),
                shadowOf(notification).getContentText().toString());

        // The notification's tap intent is read from its PendingIntent and built as
        // NotificationActivity to check the screen it opens.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        assertTrue(Support.texts(screen).containsAll(Arrays.asList(title, message, "2026-12-10 09:00:00")));
        // The image field "aucune" leaves the image view hidden.
        assertFalse(screen.findViewById(R.id.image).isShown());
        // Back finishes the screen and starts AnnoncesActivity, checked by next.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        next(screen, AnnoncesActivity.class);
    }

    @Test
    public void noDataNoNotificationAndNoTitleNoScreen() {
        // A message without a "data" key posts no notification, and NotificationActivity opened
        // with no extras finishes at once.
        push("autre", "{\"title\":\"Bonjour\"}");
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        assertTrue(Robolectric.buildActivity(NotificationActivity.class).setup().get().isFinishing());
    }

    private static void refreshToken() {
        Robolectric.buildService(MyFirebaseInstanceService.class).create().startCommand(0, 1);
    }

    @Test
    public void aRefreshedTokenIsSentAndKeptOnceAccepted() throws Exception {
        int awa = server.addUser("Ouedraogo", "Awa", "awa@example.com", "secret", "70000000", "Ouagadougou", true);
        // The old token is registered straight through the API client, so the server holds
        // "ancien" for Awa before the refresh.
        ApiClient.createService(ApiInterface.class, app.getString(R.string.api_username), app.getString(R.string.api_password))
                .addToken(null, "ancien", awa).execute();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(Globals.REF_USER_ID, awa).putString(Globals.PREF_TOKEN, "ancien").commit();
        // The token the instance service sends is this one, read before the refresh to compare
        // against.
        String token = FirebaseInstanceId.getInstance().getToken();

        // With the server down the upload fails: the service logs "[Upload Fail]", the stored
        // token stays "ancien" and the "global" topic is still subscribed.
        server.stop();
        refreshToken();
        Support.await(() -> ShadowLog.getLogsForTag("MyFirebaseInstanceService").stream().anyMatch(l -> l.msg.contains("[Upload Fail]")));
        assertEquals("ancien", PreferenceManager.getDefaultSharedPreferences(app).getString(Globals.PREF_TOKEN, null));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("global"));

        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start());
        refreshToken();
        // Once the upload succeeds the new token is saved, and the server then maps only that
        // token to Awa.
        Support.await(() -> token.equals(PreferenceManager.getDefaultSharedPreferences(app).getString(Globals.PREF_TOKEN, null)));
        assertEquals(Collections.singletonMap(token, awa), server.tokens());
    }
}
