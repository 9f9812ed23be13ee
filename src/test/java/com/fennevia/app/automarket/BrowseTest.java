/*
 * Robolectric tests of the ads browsing screens against a local ApiServer that setUp starts and
 * seeds with one poster, tearDown stopping it. The ad helper adds ads, start opens
 * AnnoncesActivity and waits for both tabs to finish loading, and the page, list and rows helpers
 * read a tab's state and the ad titles laid out from the views. The tests cover the category tabs
 * and drawer, errors and retry taps, paging on scroll, refresh from swipe or menu, the detail
 * screen reached by a row tap, and the toolbar search dialog with the SearchActivity it starts.
 */
package com.fennevia.app.automarket;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennevia.app.automarket.activities.AnnoncesActivity;
import com.fennevia.app.automarket.activities.ItemActivity;
import com.fennevia.app.automarket.activities.SearchActivity;
import com.fennevia.app.automarket.server.ApiServer;
import com.fennevia.app.automarket.utils.ApiClient;
import com.fennevia.app.automarket.utils.Globals;
import com.fennevia.app.automarket.utils.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ads of a category, more pages, refresh, an ad's details, search. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private ApiServer server;
    /**
     * Id returned by addUser; every ad the tests add is posted under it.
     */
    private int user;
    private ActivityController<AnnoncesActivity> controller;
    private AnnoncesActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Support.startServer();
        user = server.addUser("Ouedraogo", "Awa", "awa@example.com", "secret", "70000000", "Ouagadougou", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Adds an ad with an empty description and price in Ouagadougou; in the tests categorie 1
     * lists under the default drawer entry and 2 under nav_moto, type 1 in the Offres tab and 2 in
     * Demandes.
     */
    private void ad(int categorie, int type, String nom, String date) {
        server.addAnnonce(categorie, type, nom, "", "", "Ouagadougou", date, user);
    }

    /** The ads screen as the app opens it (nav_voiture), once both tabs have their answer. */
    private void start() {
        controller = Robolectric.buildActivity(AnnoncesActivity.class).setup();
        activity = controller.get();
        // Both tabs load on their own, so the tests wait until neither progress bar shows before
        // reading a tab.
        Support.await(() -> !loading(page(true)) && !loading(page(false)));
    }

    private static View page(boolean offres) {
        // The tab fragments are reached through MyApplication's getters, not through the activity.
        return (offres ? MyApplication.getOffreFragment() : MyApplication.getDemandeFragment()).getView();
    }

    private static boolean loading(View page) {
        return page.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE;
    }

    /** The text of the empty or error layout, null when the list shows. */
    private static String empty(View page) {
        return page.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE
                ? ((TextView) page.findViewById(R.id.empty_view)).getText().toString() : null;
    }

    private static RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(R.id.recycler_view);
    }

    private static RecyclerView list(Activity activity) {
        return list(activity.getWindow().getDecorView());
    }

    /** The titles of the ad rows laid out (a loading row has none). */
    private static List<String> rows(Activity activity, RecyclerView list) {
        // Only laid-out children are read, so a layout pass runs first; rows scrolled off screen
        // are not counted.
        Support.layout(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nom = (TextView) list.getChildAt(i).findViewById(R.id.nom);
            if (nom != null) {
                titles.add(nom.getText().toString());
            }
        }
        return titles;
    }

    private List<String> offres() {
        return rows(activity, list(page(true)));
    }

    /** A tap on a row: the intent it started builds ItemActivity. */
    private static ItemActivity open(Activity activity, int row) {
        Support.layout(activity);
        // Row is a child index among the rows laid out, so 0 is the top row on screen.
        list(activity).getChildAt(row).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ItemActivity.class, intent).setup().get();
    }

    private void menu(int id) {
        MenuItem item = activity.getMenu().findItem(id);
        // Failing here means the toolbar hides the item, which a direct onOptionsItemSelected call
        // would otherwise hide from the test.
        assertTrue(item.isVisible());
        activity.onOptionsItemSelected(item);
    }

    @Test
    public void aCategoryShowsItsOffersAndRequestsInTheirTabs() {
        ad(1, 1, "Toyota Corolla", "2026-12-10 09:00:00");
        ad(1, 1, "Peugeot 406", "2026-12-12 15:30:00");
        ad(2, 2, "Cherche moto", "2026-12-12 15:30:00");
        start();
        assertTrue(Support.texts(activity).containsAll(Arrays.asList("Offres", "Demandes")));
        // Titles show upper-cased and newest first: the Peugeot posted on the 12th comes before
        // the Toyota of the 10th.
        assertEquals(Arrays.asList("PEUGEOT 406", "TOYOTA COROLLA"), offres());
        assertEquals("Annonces Vide", empty(page(false)));

        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_moto));
        // After the switch to nav_moto the offers tab is empty and the requests tab holds the one
        // category-2 type-2 ad.
        Support.await(() -> "Annonces Vide".equals(empty(page(true))) && !loading(page(false)));
        assertEquals(Arrays.asList("CHERCHE MOTO"), rows(activity, list(page(false))));
    }

    @Test
    public void aServerThatDoesNotAnswerShowsAProblemAndATapRetries() throws Exception {
        ad(1, 1, "Toyota Corolla", "2026-12-10 09:00:00");
        // Stopping the server before start makes the first load of both tabs fail.
        server.stop();
        start();
        assertEquals("Problème de connexion. Veuillez réessayer", empty(page(true)));
        // The floating button is hidden while a tab shows the error and is shown again once the
        // retry loads rows.
        assertTrue(activity.getFloatingButton().isOrWillBeHidden());
        // The address the restarted server returns is put under ApiClient.BASE_URL_PROPERTY before
        // the tap that retries.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start());
        page(true).findViewById(R.id.empty_layout).performClick();
        Support.await(() -> empty(page(true)) == null);
        assertEquals(Arrays.asList("TOYOTA COROLLA"), offres());
        assertTrue(activity.getFloatingButton().isOrWillBeShown());
    }

    @Test
    public void aTapOnAnEmptyListAsksTheFirstPageAgain() {
        start();
        assertEquals("Annonces Vide", empty(page(true)));
        // The ad is added after the first, empty answer, so it only shows if the tap asks the
        // server again.
        ad(1, 1, "Toyota Corolla", "2026-12-10 09:00:00");
        page(true).findViewById(R.id.empty_layout).performClick();
        Support.await(() -> empty(page(true)) == null);
        assertEquals(Arrays.asList("TOYOTA COROLLA"), offres());
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() {
        int limit = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.limit);
        // limit plus two ads: the first page holds limit rows and the second the two oldest,
        // Annonce 101 and 100.
        for (int i = 100; i < 102 + limit; i++) {
            ad(1, 1, "Annonce " + i, "2026-12-10 09:00:" + i);
        }
        start();
        RecyclerView list = list(page(true));
        assertEquals(limit, list.getAdapter().getItemCount());
        // Scrolling to the last row of the first page asks for the next page; the await needs the
        // adapter to grow by the two ads.
        list.scrollToPosition(limit - 1);
        Support.layout(activity);
        Support.await(() -> list.getAdapter().getItemCount() >= limit + 2);
        list.scrollToPosition(limit + 1);
        List<String> rows = offres();
        assertEquals(Arrays.asList("ANNONCE 101", "ANNONCE 100"), rows.subList(rows.size() - 2, rows.size()));

        // The empty page after the last one ends the list: nothing more is asked, even of a server gone.
        int[] frames = {0};
        // Thirty layout passes give the list time to ask for a third page while the server is up;
        // after the stop, thirty more would show a failure toast if anything were asked.
        Support.await(() -> {
            Support.layout(activity);
            return ++frames[0] > 30;
        });
        server.stop();
        Support.await(() -> {
            Support.layout(activity);
            return ++frames[0] > 60;
        });
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aFailedPageIsAskedAgainOnTheNextScrollAndNotShownOnALeftScreen() {
        int limit = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.limit);
        for (int i = 100; i < 102 + limit; i++) {
            ad(1, 1, "Annonce " + i, "2026-12-10 09:00:" + i);
        }
        start();
        RecyclerView list = list(page(true));
        // With the server stopped every request for page two fails.
        server.stop();
        // Each pass drags the list, goes back to the top, then scrolls to the last row, which asks
        // page two again after the failure of the previous pass.
        for (int page = 1; page <= 3; page++) { // a drag, then a scroll to the end, asks the page again
            long t = SystemClock.uptimeMillis();
            for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, touch[0], 100, touch[1], 0));
            }
            list.scrollToPosition(0);
            Support.layout(activity);
            list.scrollToPosition(limit - 1);
            Support.layout(activity);
            if (page == 3) {
                // On the third pass the activity is destroyed before the answer, so that failure
                // must not show a toast: two toasts in all and the adapter still at limit rows.
                controller.pause().stop().destroy();
            }
            int[] frames = {0};
            Support.await(() -> {
                Support.layout(activity);
                return ++frames[0] > 30;
            });
        }
        assertEquals(2, ShadowToast.shownToastCount()); // none for the page that failed after leaving
        assertEquals(limit, list.getAdapter().getItemCount());
    }

    @Test
    public void swipeAndRefreshItemPutNewAdsOnTop() {
        start();
        assertEquals("Annonces Vide", empty(page(true)));
        // The ad appears only after a refresh, since the tab already answered empty.
        ad(1, 1, "Toyota Corolla", "2026-12-10 09:00:00");
        menu(R.id.menu_refresh);
        Support.await(() -> offres().size() == 1);

        // A swipe refresh, done by calling the fragment's listener, must bring the newer ad above
        // the one already shown.
        ad(1, 1, "Peugeot 406", "2026-12-12 15:30:00");
        ((SwipeRefreshLayout.OnRefreshListener) MyApplication.getOffreFragment().refreshListener).onRefresh();
        Support.await(() -> offres().size() == 2);
        ad(1, 1, "Renault Clio", "2026-12-13 15:30:00");
        menu(R.id.menu_refresh);
        Support.await(() -> offres().size() == 3);
        // The menu refresh puts the ad of the 13th above the two older ones.
        assertEquals(Arrays.asList("RENAULT CLIO", "PEUGEOT 406", "TOYOTA COROLLA"), offres());
    }

    @Test
    public void aTapOnARowShowsTheAd() {
        server.addAnnonce(1, 1, "Toyota Corolla", "Climatisée", "4500000", "Bobo-Dioulasso",
                "2026-12-10 09:00:00", user, "a.jpg", "b.jpg");
        // A blank description shows "Pas de commentaire", an empty price drops the price line and
        // the city "Autre" is not shown; the "2" and "0" in the detail texts follow the two images
        // given to the Toyota and none here.
        server.addAnnonce(1, 1, "Peugeot 406", " ", "", "Autre", "2026-12-09 09:00:00", user);
        start();
        assertEquals(Arrays.asList("TOYOTA COROLLA", "Voiture/Offre", "TOYOTA COROLLA", "Voiture", "2",
                "Bobo-Dioulasso", "2026-12-10 09:00:00", "4500000 Fcfa", "Climatisée", "Ouedraogo Awa",
                "Voiture", "Bobo-Dioulasso", "SMS"), Support.texts(open(activity, 0)));
        assertEquals(Arrays.asList("PEUGEOT 406", "Voiture/Offre", "PEUGEOT 406", "Voiture", "0",
                "2026-12-09 09:00:00", "Pas de commentaire", "Ouedraogo Awa", "Voiture", "SMS"),
                Support.texts(open(activity, 1)));
    }

    /** Fills the search form of the toolbar and builds the SearchActivity it starts. */
    private SearchActivity search(String text, int categorie) {
        // The search dialog opens from the toolbar item, which must be visible.
        menu(R.id.action_search);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.search_text)).setText(text);
        ((Spinner) dialog.findViewById(R.id.categorie_spiner)).setSelection(categorie);
        // The offer button picks the offers type; category 1 comes from the spinner position set
        // above.
        dialog.findViewById(R.id.offre_button).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The search is started only after the positive button's handling, so the test waits for a
        // started intent before taking it.
        Support.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    @Test
    public void theSearchFormListsTheResults() {
        ad(1, 1, "Toyota Corolla", "2026-12-10 09:00:00");
        ad(1, 1, "Peugeot 406", "2026-12-12 15:30:00");
        ad(2, 1, "Toyota moto", "2026-12-12 15:30:00");
        ad(1, 2, "Cherche Toyota", "2026-12-12 15:30:00");
        start();
        // Only the Toyota of category 1 and type offer matches: the moto is category 2 and
        // "Cherche Toyota" is a request.
        SearchActivity search = search("toyota", 1);
        // The search list has no adapter until the results arrive.
        Support.await(() -> list(search).getAdapter() != null);
        assertEquals(Arrays.asList("TOYOTA COROLLA"), rows(search, list(search)));
        assertEquals("TOYOTA COROLLA", open(search, 0).getTitle().toString());
    }

    @Test
    public void aSearchWithoutResultOrWithAnUnfilledFormSaysSo() {
        ad(1, 1, "Toyota Corolla", "2026-12-10 09:00:00");
        start();
        SearchActivity none = search("yaris", 1);
        Support.await(() -> none.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals("Il n'y a pas de resultat pour votre recherche",
                ((TextView) none.findViewById(R.id.empty_view)).getText().toString());
        // Built by hand because the dialog always sends a text; this intent has category and type
        // but no text extra.
        Intent noText = new Intent(activity, SearchActivity.class).putExtra(Globals.SEARCH_CATEGORIE, 1).putExtra(Globals.SEARCH_TYPE, 1);
        // A blank text, category position 0 and a missing text are each refused: the activity
        // finishes and shows the form toast.
        for (SearchActivity refused : new SearchActivity[]{search(" ", 1), search("toyota", 0),
                Robolectric.buildActivity(SearchActivity.class, noText).setup().get()}) {
            assertTrue(refused.isFinishing());
            assertEquals("Veuillez bien remplir le formulaire de recherche", ShadowToast.getTextOfLatestToast());
        }
        // The "yaris" search shows its message in the empty view, not as a toast, so only the
        // three refusals count.
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
