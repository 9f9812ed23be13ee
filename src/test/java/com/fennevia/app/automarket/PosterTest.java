/*
 * Drives the ad-posting flow end to end under Robolectric against a local ApiServer. setUp seeds
 * the server with one user and one ad, waits for the ads list to show that ad, then opens
 * PosterActivity from the list's floating button. Each test walks the steps through small helpers:
 * Etape1 takes a category, offer or request, and photos; Etape2 takes a title, text and price;
 * Etape3 takes who posts, then valider. The helpers click, type and idle the main looper, so that
 * fragment changes land before the next check. Results are read back from the server's stored ads
 * and downloaded photos, from the list and item screens, and from the step data MyApplication
 * keeps between PosterActivity instances.
 */
package com.fennevia.app.automarket;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennevia.app.automarket.activities.AnnoncesActivity;
import com.fennevia.app.automarket.activities.CustomPhotosGalleryActivity;
import com.fennevia.app.automarket.activities.ItemActivity;
import com.fennevia.app.automarket.activities.PosterActivity;
import com.fennevia.app.automarket.fragments.poster.Etape1Fragment;
import com.fennevia.app.automarket.fragments.poster.Etape2Fragment;
import com.fennevia.app.automarket.fragments.poster.Etape3Fragment;
import com.fennevia.app.automarket.server.ApiServer;
import com.fennevia.app.automarket.utils.ApiClient;
import com.fennevia.app.automarket.utils.Globals;
import com.fennevia.app.automarket.utils.MyApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.yazeed44.imagepicker.util.PickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Posting an ad in three steps, with photos from the picker or the gallery. */
@RunWith(RobolectricTestRunner.class)
public class PosterTest {

    /**
     * A fresh server is started in setUp and stopped in tearDown for every test, so users and ads
     * never carry over from one test to the next.
     */
    private ApiServer server;
    private int user;
    private AnnoncesActivity annonces;
    /**
     * Kept so that, after posting, a result can be delivered back to AnnoncesActivity with the
     * same intent.
     */
    private IntentForResult request;
    private PosterActivity poster;

    @Before
    public void setUp() throws Exception {
        server = Support.startServer();
        user = server.addUser("Ouedraogo", "Awa", "awa@example.com", "secret", "70000000", "Ouagadougou", true);
        server.addAnnonce(1, 1, "Peugeot 406", "Bon état", "2000000", "Ouagadougou", "2020-01-01 10:00:00", user);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        annonces = Robolectric.buildActivity(AnnoncesActivity.class).setup().get();
        // The list fills only after the server answers, so the first row is polled for before its
        // title is checked.
        Support.await(() -> top() != null);
        assertEquals("PEUGEOT 406", top());
        open();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The floating button starts PosterActivity for result 600; it opens on Etape1. */
    private void open() {
        annonces.getFloatingButton().performClick();
        // The intent is taken from the shadow instead of being launched, and building
        // PosterActivity from it by hand gives the test the instance itself.
        request = shadowOf(annonces).getNextStartedActivityForResult();
        assertEquals(Globals.POSTER_REQUEST_CODE, request.requestCode);
        poster = Robolectric.buildActivity(PosterActivity.class, request.intent).setup().get();
        assertTrue(step() instanceof Etape1Fragment);
    }

    /** The title of the first row of the offers list shown (upper-cased by the list), or null. */
    private String top() {
        RecyclerView list = (RecyclerView) MyApplication.getOffreFragment().getView().findViewById(R.id.recycler_view);
        // An empty list yields null, which lets await() keep polling until rows exist.
        return list.getChildCount() == 0 ? null : ((TextView) list.getChildAt(0).findViewById(R.id.nom)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment step() {
        // Fragment transactions are committed on the main looper, so idling first makes
        // R.id.container hold the step that is current now.
        idle();
        return poster.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void click(int id) {
        poster.findViewById(id).performClick();
        // Idling after the click lets the work it posted, such as a step change or a dialog, run
        // before the caller checks anything.
        idle();
    }

    private String text(int id) {
        return ((TextView) poster.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) poster.findViewById(id)).setText(text);
    }

    private boolean shows(String message) {
        // Only visible text views in the poster's own window count, so a message is found only
        // while it is on screen there.
        return Support.texts(poster).contains(message);
    }

    /** Etape1: a category position and the offre/demande button (0: none), then "suivant". */
    private void etape1(int categorie, int choice) {
        ((Spinner) poster.findViewById(R.id.categorie_spiner)).setSelection(categorie);
        // With 0, both radio buttons stay as they were, which lets a test submit with no choice
        // made.
        if (choice != 0) {
            ((RadioButton) poster.findViewById(choice)).setChecked(true);
        }
        click(R.id.suivant);
    }

    private void etape2(String titre, String comment) {
        type(R.id.titre_annonce, titre);
        type(R.id.comment_annonce, comment);
        click(R.id.suivant);
    }

    /** Small PNG files in the app's cache folder. */
    private static File[] images(int count) throws Exception {
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            files[i] = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                // Each image is (i + 1) x 2 pixels, so file 0 is 1 x 2 and file 1 is 2 x 2.
                // awaitPhoto uses these widths to tell the photos apart when they come back from
                // the server.
                Bitmap.createBitmap(i + 1, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return files;
    }

    /** "ajouterphoto" runs the Picker; the device's picker answers with these files (none: cancelled). */
    private void pick(File... files) {
        click(R.id.ajouterphoto);
        // PosterActivity starts the picker library's activity, which is built from that intent so
        // that its own request can be answered.
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class,
                shadowOf(poster).getNextStartedActivity()).setup().get();
        Intent get = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        Intent data = new Intent();
        // The first file creates the clip and the rest are added as items, so at least one file is
        // required. Several items imitate a multi-select reply.
        ClipData clip = ClipData.newRawUri(null, Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        data.setClipData(clip);
        // RESULT_OK with the clip lets the picker hand the files back to PosterActivity, and the
        // idle runs that hand-off.
        shadowOf(picker).receiveResult(get, Activity.RESULT_OK, data);
        idle();
    }

    /** "show_image" opens ImagesSelectedDialog: the number of images it shows. */
    private int shown() {
        click(R.id.show_image);
        // The dialog is registered under the tag "Etape1Fragment". Its root view is the
        // RecyclerView whose adapter count is returned.
        DialogFragment dialog = (DialogFragment) poster.getSupportFragmentManager().findFragmentByTag("Etape1Fragment");
        int count = ((RecyclerView) dialog.getView()).getAdapter().getItemCount();
        dialog.dismiss();
        idle();
        return count;
    }

    private void awaitPosted() {
        // Posting goes over the network, so the test waits for the activity to finish before it
        // reads the result code.
        Support.await(() -> poster.isFinishing());
        assertEquals(Globals.POSTER_RESULT_CODE, shadowOf(poster).getResultCode());
        // A successful post clears the step data MyApplication keeps, so the next open() starts
        // with empty forms. Leaving with back keeps that data.
        assertNull(MyApplication.getInstance().getEtape1());
        assertNull(MyApplication.getInstance().getEtape2());
    }

    private JsonObject posted() {
        // The tests expect the ad just posted to come first, ahead of the one added in setUp.
        return server.annonces().get(0);
    }

    @Test
    public void signedInUserPostsAnAdWithPhotosThatTopsItsList() throws Exception {
        // With these preferences the user counts as signed in, and the posted ad's annonceur id
        // must be this user's id.
        PreferenceManager.getDefaultSharedPreferences(poster).edit().putInt(Globals.REF_USER_ID, user)
                .putString(Globals.REF_USER_NOM, "Ouedraogo").putString(Globals.REF_USER_EMAIL, "awa@example.com").commit();
        File[] files = images(2);
        pick(files);
        etape1(1, R.id.offre_button);
        assertTrue(step() instanceof Etape2Fragment);
        // etape2 fills only the title and comment, so the price is typed here first.
        type(R.id.prix_annonce, "3500000");
        etape2("TOYOTA YARIS", "Climatisée");
        assertTrue(step() instanceof Etape3Fragment);
        click(R.id.valider);
        awaitPosted();

        JsonObject ad = posted();
        assertEquals("TOYOTA YARIS", ad.get("nom").getAsString());
        assertEquals(user, ad.getAsJsonObject("annonceur").get("id").getAsInt());
        JsonArray photos = ad.getAsJsonArray("photos");
        assertEquals(2, photos.size());
        for (int i = 0; i < 2; i++) {
            // Each photo's url field is relative. Prefixed with the base URL and "ressources/", it
            // must download the same bytes as the file sent, in the same order.
            URL url = new URL(System.getProperty(ApiClient.BASE_URL_PROPERTY) + "ressources/"
                    + photos.get(i).getAsJsonObject().get("url").getAsString());
            try (InputStream in = url.openStream()) {
                assertArrayEquals(Files.readAllBytes(files[i].toPath()), in.readAllBytes());
            }
        }

        // Returning POSTER_RESULT_CODE to AnnoncesActivity must bring the new ad to the first row
        // of the list.
        shadowOf(annonces).receiveResult(request.intent, Globals.POSTER_RESULT_CODE, null);
        Support.await(() -> "TOYOTA YARIS".equals(top()));

        // Its row and its page show the photos from the server: the first (1 x 2), then the other (2 x 2).
        View row = ((RecyclerView) MyApplication.getOffreFragment().getView().findViewById(R.id.recycler_view)).getChildAt(0);
        awaitPhoto(row, 1);
        row.performClick();
        ItemActivity item = Robolectric.buildActivity(ItemActivity.class, shadowOf(annonces).getNextStartedActivity()).setup().get();
        awaitPhoto(item.getWindow().getDecorView(), 1);
        // Without a layout pass the item's RecyclerView creates no rows, so its second photo (2 x
        // 2) would not be found.
        Support.layout(item);
        awaitPhoto(((RecyclerView) item.findViewById(R.id.recycler_view)).getChildAt(0), 2);
    }

    /** Waits for the first R.id.photo under a view to show a photo width x 2 (Picasso posts it after 200 ms). */
    private static void awaitPhoto(View view, int width) {
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        Support.await(() -> {
            // Each poll advances the main looper's clock by 200 ms, so a delayed image delivery
            // can run before the bitmap's size is compared.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
            return bitmap.getWidth() == width && bitmap.getHeight() == 2;
        });
    }

    @Test
    public void stepsRefuseIncompleteFormsAndRestoreThemOnReturn() throws Exception {
        pick(images(1));
        // Category 1 with neither button checked is refused with a message. Spinner position 0 is
        // then refused even with offre checked.
        etape1(1, 0);
        assertTrue(shows("Veuillez bien rempir la première étape du formulaire"));
        etape1(0, R.id.offre_button);
        assertTrue(step() instanceof Etape1Fragment);
        etape1(2, R.id.demande_button);
        assertTrue(step() instanceof Etape2Fragment);

        // An empty title is refused, and the next call shows that an empty comment also keeps
        // Etape2 on screen.
        etape2("", "Une moto");
        assertTrue(shows("Veuillez remplir les champs obligatoires"));
        etape2("Yamaha", "");
        assertTrue(step() instanceof Etape2Fragment);
        etape2("Yamaha", "Une moto");
        assertTrue(step() instanceof Etape3Fragment);

        // The toast count from before the reset request is compared below, to show that its reply
        // produced no toast after Etape3 was left.
        int toasts = ShadowToast.shownToastCount();
        click(R.id.pass_forget); // a reset reply that comes once the step is left
        Dialog forget = ShadowDialog.getLatestDialog();
        ((EditText) forget.findViewById(R.id.email_edit)).setText("awa@example.com");
        // Sending, dismissing and returning to Etape2 happen in one block synchronized on the
        // server object, before the loop below gives any reply time to arrive.
        synchronized (server) {
            forget.findViewById(R.id.envoye).performClick();
            forget.dismiss();
            poster.onBackPressed();
            assertTrue(step() instanceof Etape2Fragment);
        }
        int[] frames = {0};
        // The counter makes await() run 30 rounds of idle plus a 10 ms sleep, at least 300 ms,
        // before the 31st call returns true.
        Support.await(() -> ++frames[0] > 30);
        assertEquals(toasts, ShadowToast.shownToastCount());
        click(R.id.precedent);
        assertTrue(step() instanceof Etape1Fragment);
        poster.onBackPressed();
        // Back on Etape1 leaves PosterActivity, but unlike a post it keeps the filled steps in
        // MyApplication.
        assertTrue(poster.isFinishing());

        open(); // a new Etape1 and Etape2 take back what MyApplication keeps
        assertEquals(2, ((Spinner) poster.findViewById(R.id.categorie_spiner)).getSelectedItemPosition());
        assertTrue(((RadioButton) poster.findViewById(R.id.demande_button)).isChecked());
        // The info still counts the single image picked at the start.
        assertEquals(poster.getString(R.string.num_photo_info, 1), text(R.id.num_photo_info));
        assertEquals(1, shown());
        click(R.id.suivant);
        assertEquals("Yamaha", text(R.id.titre_annonce));
    }

    @Test
    public void visitorPostsWithEmailAndPasswordOrWithNameAndPhone() {
        // No user preferences are set here, so Etape3 asks for credentials.
        etape1(3, R.id.offre_button);
        etape2("Pneus", "Quatre pneus");
        type(R.id.password, "faux");
        click(R.id.valider);
        // A password without an email is refused at once, with no wait for the server.
        assertTrue(shows("Veuillez remplir l'adresse mail et le mot de passe de connexion"));
        type(R.id.email, "awa@example.com");
        click(R.id.valider);
        // The wrong password is turned down by the server, so the message arrives later and has to
        // be polled for.
        Support.await(() -> shows("Erreur: Email ou mot de passe incorrect"));
        type(R.id.password, "secret");
        click(R.id.valider);
        awaitPosted();
        assertEquals(user, posted().getAsJsonObject("annonceur").get("id").getAsInt());

        open();
        etape1(4, R.id.demande_button);
        etape2("Location 4x4", "Une semaine");
        // A name alone is refused, and a name plus a phone is enough to post, with no email typed.
        type(R.id.nom_complet, "Kaboré Issa");
        click(R.id.valider);
        assertTrue(shows("Veuillez remplir les champs [Nom, Email, Telephone]"));
        type(R.id.telephone, "76000000");
        click(R.id.valider);
        awaitPosted();
        JsonObject annonceur = posted().getAsJsonObject("annonceur");
        assertEquals("Kaboré Issa", annonceur.get("nom").getAsString());
        assertEquals("76000000", annonceur.get("telephone").getAsString());
        assertEquals("Location 4x4", posted().get("nom").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real PNG files, decoded as a device does
    public void photosComeFromThePickerOrTheGalleryAndShowInTheDialog() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // At 600 x 400 pixels, the check below can pass only if the photo is shown scaled
            // down.
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(photo); // a camera photo shows scaled down to its view
        click(R.id.show_image);
        View dialog = poster.getSupportFragmentManager().findFragmentByTag("Etape1Fragment").getView();
        // The dialog's row and its image arrive asynchronously. Each poll moves the clock 200 ms
        // until a drawable is set.
        Support.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return dialog.findViewById(R.id.photo) != null && ((ImageView) dialog.findViewById(R.id.photo)).getDrawable() != null;
        });
        ImageView view = (ImageView) dialog.findViewById(R.id.photo);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertTrue(shown.getWidth() <= view.getWidth() && shown.getHeight() <= view.getHeight());
        ((DialogFragment) poster.getSupportFragmentManager().findFragmentByTag("Etape1Fragment")).dismiss();

        // Eleven files are picked, but the info and the dialog both show 10, so the selection
        // keeps at most 10.
        File[] files = images(11);
        pick(files);
        assertEquals(poster.getString(R.string.num_photo_info, 10), text(R.id.num_photo_info));
        assertEquals(10, shown());

        // The cursor has a single _data column holding file paths, with rows for files 0, 1 and 2.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
        for (int i = 0; i < 3; i++) {
            cursor.addRow(new Object[]{files[i].getPath()});
        }
        // Any query to the "media" authority returns this cursor, so the gallery lists exactly
        // these three paths.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return cursor; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        Fragment etape1 = step();
        // Started from the Etape1 fragment with PICK_MULTIPLE_IMAGE, so the result is routed back
        // to that fragment.
        etape1.startActivityForResult(new Intent(poster, CustomPhotosGalleryActivity.class), Etape1Fragment.PICK_MULTIPLE_IMAGE);
        IntentForResult started = shadowOf(poster).getNextStartedActivityForResult();
        CustomPhotosGalleryActivity gallery = Robolectric.buildActivity(CustomPhotosGalleryActivity.class, started.intent).setup().get();
        ListView list = (ListView) gallery.findViewById(R.id.list);
        // Positions 0 and 2 select files 0 and 2, and position 1 is left out.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        gallery.findViewById(R.id.valider).performClick();
        // The gallery's own result code and intent are handed to PosterActivity as the system
        // would hand them.
        shadowOf(poster).receiveResult(started.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        idle();
        // The count drops from 10 to 2, so a gallery result replaces the earlier picks instead of
        // adding to them.
        assertEquals(poster.getString(R.string.num_photo_info, 2), text(R.id.num_photo_info));
        assertEquals(2, shown());

        etape1.startActivityForResult(new Intent(poster, CustomPhotosGalleryActivity.class), Etape1Fragment.PICK_MULTIPLE_IMAGE);
        shadowOf(poster).receiveResult(shadowOf(poster).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        etape1(1, R.id.offre_button);
        // Accepting Etape1 stores the chosen paths in MyApplication in selection order, and the
        // cancelled gallery left them unchanged.
        assertArrayEquals(new String[]{files[0].getPath(), files[2].getPath()}, MyApplication.getInstance().getEtape1().images);
    }
}
