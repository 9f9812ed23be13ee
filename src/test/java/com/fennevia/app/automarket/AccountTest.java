package com.fennevia.app.automarket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennevia.app.automarket.activities.AnnoncesActivity;
import com.fennevia.app.automarket.activities.InscrireActivity;
import com.fennevia.app.automarket.fragments.BasePagerFragment;
import com.fennevia.app.automarket.fragments.ProfilFragment;
import com.fennevia.app.automarket.server.ApiServer;
import com.fennevia.app.automarket.utils.Globals;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, forgotten password, register, profile and sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String EMAIL = "awa@example.com";
    private ApiServer server;
    private AnnoncesActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = Support.startServer();
        server.addUser("Ouedraogo", "Awa", EMAIL, "secret", "70000000", "Bobo-Dioulasso", true);
        activity = Robolectric.buildActivity(AnnoncesActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open(int navId) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(navId));
        Support.await(() -> true);
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static boolean shows(View root, String text) {
        return Support.texts(root).contains(text);
    }

    private static void awaitToast(String text) {
        Support.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void signIn(String password) {
        open(R.id.nav_connexion);
        type(root(activity), R.id.email_edit, EMAIL);
        type(root(activity), R.id.pass_edit, password);
        click(root(activity), R.id.valider);
    }

    /** The drawer and toolbar as the code shows them: signed in or not. */
    private void assertSignedIn(boolean in) {
        Menu nav = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(in, nav.findItem(R.id.nav_profil).isVisible());
        assertEquals(!in, nav.findItem(R.id.nav_connexion).isVisible());
        assertEquals(in, activity.getMenu().findItem(R.id.action_deconnecte).isVisible());
    }

    private void assertErrorDialog(String message) {
        Support.await(() -> dialog().isShowing() && shows(dialog().getWindow().getDecorView(), "Erreur"));
        assertTrue(shows(dialog().getWindow().getDecorView(), message));
    }

    @Test
    public void signInStoresTheUserAndSwitchesTheDrawer() {
        signIn("mauvais");
        assertErrorDialog("Email ou mot de passe incorrect");
        assertEquals(0, prefs.getInt(Globals.REF_USER_ID, 0));
        assertSignedIn(false);

        dialog().dismiss();
        type(root(activity), R.id.pass_edit, "secret");
        click(root(activity), R.id.valider);
        Support.await(() -> prefs.getInt(Globals.REF_USER_ID, 0) > 0);
        JsonObject user = server.user(EMAIL);
        assertEquals(user.get("id").getAsInt(), prefs.getInt(Globals.REF_USER_ID, 0));
        assertEquals("Ouedraogo", prefs.getString(Globals.REF_USER_NOM, null));
        assertEquals("Awa", prefs.getString(Globals.REF_USER_PRENOM, null));
        assertEquals(EMAIL, prefs.getString(Globals.REF_USER_EMAIL, null));
        assertEquals("70000000", prefs.getString(Globals.REF_USER_TELEPHONE, null));
        assertEquals("Bobo-Dioulasso", prefs.getString(Globals.REF_USER_VILLE, null));
        assertTrue(prefs.getBoolean(Globals.REF_USER_SHOW_NUMBER, false));
        assertTrue(prefs.getBoolean(Globals.REF_USER_COMPTE_TYPE, false));
        assertEquals(user.get("dateCreation").getAsString(), prefs.getString(Globals.REF_USER_DATE_CREATION, null));
        assertTrue(activity.getCurrentFragment() instanceof BasePagerFragment);
        assertEquals("Voitures", activity.getTitle().toString());
        assertSignedIn(true);
    }

    @Test
    public void forgottenPasswordPostsTheEmail() {
        open(R.id.nav_connexion);
        click(root(activity), R.id.pass_forget);
        View form = dialog().getWindow().getDecorView();
        type(form, R.id.email_edit, "inconnu@example.com");
        click(form, R.id.envoye);
        Support.await(() -> shows(form, "Erreur: Aucun compte avec cet email"));

        type(form, R.id.email_edit, EMAIL);
        click(form, R.id.envoye);
        awaitToast("Un mail vous sera envoyé avec un nouveau mot de passe");
        assertFalse(dialog().isShowing());

        click(root(activity), R.id.pass_forget); // a reply that comes once the screen is left
        View again = dialog().getWindow().getDecorView();
        type(again, R.id.email_edit, EMAIL);
        synchronized (server) {
            click(again, R.id.envoye);
            open(R.id.nav_voiture);
        }
        int[] frames = {0};
        Support.await(() -> ++frames[0] > 30);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private static void fill(View form, String nom, String email) {
        type(form, R.id.nom, nom);
        type(form, R.id.prenom, "Issa");
        type(form, R.id.telephone, "76000000");
        type(form, R.id.email, email);
        type(form, R.id.pass, "motdepasse");
    }

    @Test
    public void registerStoresTheUserAndSignsIn() {
        open(R.id.nav_connexion);
        click(root(activity), R.id.inscrire);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Globals.CONNEXION_REQUEST_CODE, started.requestCode);
        assertEquals(InscrireActivity.class.getName(), started.intent.getComponent().getClassName());
        InscrireActivity inscrire = Robolectric.buildActivity(InscrireActivity.class, started.intent).setup().get();
        View form = root(inscrire);

        fill(form, "", "issa@example.com");
        click(form, R.id.valider);
        assertEquals("champ \"Nom\" non spécifié", ShadowToast.getTextOfLatestToast());
        fill(form, "Sawadogo", "issa@example");
        click(form, R.id.valider);
        assertEquals("Votre email n'est pas valide", ShadowToast.getTextOfLatestToast());
        assertNull(dialog()); // no request: its loading dialog never showed

        click(form, R.id.particulier);
        fill(form, "Sawadogo", EMAIL);
        click(form, R.id.valider);
        Support.await(() -> shows(form, "Cet email est déjà utilisé"));
        assertFalse(inscrire.isFinishing());

        ((Spinner) form.findViewById(R.id.ville_spinner)).setSelection(2);
        fill(form, "Sawadogo", "issa@example.com");
        click(form, R.id.valider);
        Support.await(inscrire::isFinishing);
        assertEquals(Globals.CONNEXION_RESULT_CODE, shadowOf(inscrire).getResultCode());
        JsonObject user = server.user("issa@example.com");
        assertEquals("Sawadogo", user.get("nom").getAsString());
        assertEquals("motdepasse", user.get("password").getAsString());
        assertEquals("Koudougou", user.get("ville").getAsString());
        assertEquals(user.get("id").getAsInt(), prefs.getInt(Globals.REF_USER_ID, 0));
        assertEquals("Sawadogo", prefs.getString(Globals.REF_USER_NOM, null));
        assertFalse(prefs.contains(Globals.REF_USER_PASSWORD));

        shadowOf(activity).receiveResult(started.intent, shadowOf(inscrire).getResultCode(), shadowOf(inscrire).getResultIntent());
        Support.await(() -> true);
        assertTrue(activity.getCurrentFragment() instanceof BasePagerFragment);
        assertSignedIn(true);
    }

    @Test
    public void profileShowsAndUpdatesTheUser() {
        signIn("secret");
        Support.await(() -> prefs.getInt(Globals.REF_USER_ID, 0) > 0);
        open(R.id.nav_profil);
        assertTrue(activity.getCurrentFragment() instanceof ProfilFragment);
        View form = activity.getCurrentFragment().getView();
        assertEquals("Ouedraogo", ((TextView) form.findViewById(R.id.nom)).getText().toString());
        assertEquals("Awa", ((TextView) form.findViewById(R.id.prenom)).getText().toString());
        assertEquals(EMAIL, ((TextView) form.findViewById(R.id.email)).getText().toString());
        assertEquals("70000000", ((TextView) form.findViewById(R.id.telephone)).getText().toString());
        assertEquals("Bobo-Dioulasso", ((Spinner) form.findViewById(R.id.ville_spinner)).getSelectedItem());
        assertTrue(((CompoundButton) form.findViewById(R.id.masquer_tel)).isChecked());
        assertTrue(((CompoundButton) form.findViewById(R.id.particulier)).isChecked());

        type(form, R.id.nom, "Ouédraogo");
        type(form, R.id.telephone, "71000000");
        ((Spinner) form.findViewById(R.id.ville_spinner)).setSelection(0);
        click(form, R.id.professionel);
        click(form, R.id.valider);
        awaitToast("Vos informations ont bien été mise à jour");
        JsonObject user = server.user(EMAIL);
        assertEquals("Ouédraogo", user.get("nom").getAsString());
        assertEquals("71000000", user.get("telephone").getAsString());
        assertEquals("Ouagadougou", user.get("ville").getAsString());
        assertFalse(user.get("particular").getAsBoolean());
        assertEquals("secret", user.get("password").getAsString());
        assertEquals("Ouédraogo", prefs.getString(Globals.REF_USER_NOM, null));
        assertEquals("Ouagadougou", prefs.getString(Globals.REF_USER_VILLE, null));
        assertFalse(prefs.getBoolean(Globals.REF_USER_COMPTE_TYPE, true));

        type(form, R.id.pass, "court");
        type(form, R.id.pass1, "secret");
        click(form, R.id.valider_pass);
        assertEquals("Le nouveau mot de passe doit être superieur ou égale 6 caracteres", ShadowToast.getTextOfLatestToast());
        type(form, R.id.pass, "nouveau1");
        type(form, R.id.pass1, "mauvais");
        click(form, R.id.valider_pass);
        assertErrorDialog("L'ancien mot de passe est incorrect");
        assertEquals("secret", server.user(EMAIL).get("password").getAsString());

        type(form, R.id.pass1, "secret");
        click(form, R.id.valider_pass);
        awaitToast("Le mot de passe a bien été mis à jour");
        assertEquals("nouveau1", server.user(EMAIL).get("password").getAsString());
        assertFalse(prefs.contains(Globals.REF_USER_PASSWORD));
    }

    @Test
    public void signOutForgetsTheUser() {
        signIn("secret");
        Support.await(() -> prefs.getInt(Globals.REF_USER_ID, 0) > 0);
        open(R.id.nav_profil);
        activity.onOptionsItemSelected(activity.getMenu().findItem(R.id.action_deconnecte));
        Support.await(() -> true);
        assertFalse(prefs.contains(Globals.REF_USER_ID));
        assertFalse(prefs.contains(Globals.REF_USER_EMAIL));
        assertTrue(activity.getCurrentFragment() instanceof BasePagerFragment);
        assertSignedIn(false);
    }
}
