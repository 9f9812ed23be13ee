/*
 * Shows one annonce that arrives as a Parcelable extra, and closes at once with a Toast if the
 * extra is missing. onCreate binds everything: the category label from a string array, the first
 * photo in the header, the other photos in a RecyclerView, and visibility rules for the city,
 * phone and email actions based on the data. Click listeners pass the user to the dialer, the
 * messaging app or an email chooser through implicit intents, and each catches
 * ActivityNotFoundException. The permission callback sends an SMS directly with SmsManager, using
 * the text typed in smsVue.
 */
package com.fennevia.app.automarket.activities;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennevia.app.automarket.R;
import com.fennevia.app.automarket.adapters.ImagesAdapter;
import com.fennevia.app.automarket.models.Annonce;
import com.fennevia.app.automarket.models.Photos;
import com.fennevia.app.automarket.utils.ApiClient;
import com.fennevia.app.automarket.utils.Globals;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

public class ItemActivity extends AppCompatActivity{

    /**
     * Set once in onCreate and read by every listener. It is non-null whenever views are bound,
     * because onCreate returns early otherwise.
     */
    private Annonce annonce;

    private TextView offreDemandeView;
    private TextView categorieView;
    private TextView numPhotoView;
    private TextView nomView;
    private TextView villeView;
    private TextView heureView;
    private TextView prixView;
    private TextView smsView;
    private TextView commentView;
    private TextView annonceurView;
    private ImageView imageView;
    private ImageView callView;
    private ImageView call1View;
    private ImageView emailView;
    private TextView ville1View;
    private TextView categorie1View;
    /**
     * Holds the sms_edit field whose text the permission callback sends.
     */
    private View smsVue;
    private RecyclerView listImageView;
    private ImagesAdapter imagesAdapter;
    private View villeLayout;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);

        Intent intent = getIntent();
        // recevoir l'annonce sélectionnée
        annonce = intent == null ? null : intent.getParcelableExtra(Globals.ANNONCE_EXTRA);

        // The return is needed because finish does not stop onCreate. Without it, the code below
        // would dereference a null annonce.
        if (annonce == null) {
            //L'activité d'ou vient l'intent a un problème d'extra
            Toast.makeText(this, "Erreur de reception de données", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The French locale makes upper-casing follow French rules instead of the device default.
        setTitle(annonce.getNom().toUpperCase(Locale.FRENCH));

        offreDemandeView = (TextView) findViewById(R.id.offre_demande_button);
        categorieView = (TextView) findViewById(R.id.categorie_item);
        numPhotoView = (TextView) findViewById(R.id.num_photo);
        nomView = (TextView) findViewById(R.id.nom);
        villeView = (TextView) findViewById(R.id.ville);
        heureView = (TextView) findViewById(R.id.heure);
        prixView = (TextView) findViewById(R.id.prix);
        smsView = (TextView) findViewById(R.id.sms);
        commentView = (TextView) findViewById(R.id.comment);
        annonceurView = (TextView) findViewById(R.id.annonceur);
        ville1View = (TextView) findViewById(R.id.ville1);
        categorie1View = (TextView) findViewById(R.id.categorie);
        imageView = (ImageView) findViewById(R.id.photo);
        callView = (ImageView) findViewById(R.id.call);
        call1View = (ImageView) findViewById(R.id.call1);
        emailView = (ImageView) findViewById(R.id.email);
        listImageView = (RecyclerView) findViewById(R.id.recycler_view);
        villeLayout = findViewById(R.id.ville_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Affichage des informations

        String[] tabString = getResources().getStringArray(R.array.list_menu_label);
        String cate;
        // Only TYPE_OFFRE gives "Offre"; any other type value gives "Demande".
        if(annonce.getType()==Globals.TYPE_OFFRE)
        {
            cate="Offre";
        }
        else
        {
            cate="Demande";
        }
        // categorie is 1-based, so categorie 3 reads tabString[2] and shows, for example,
        // "label/Offre".
        offreDemandeView.setText(tabString[annonce.getCategorie() - 1]+"/"+cate);

        //catégorie
        String categorie = getResources().getStringArray(R.array.list_menu_label)[annonce.getCategorie() - 1];
        List<Photos> photos = annonce.getPhotos();

        //imageView
        if(photos != null && photos.size() > 0) {
            // The URL is the API base URL plus "ressources/" plus the first photo's relative url.
            // Using the same drawable for placeholder and error makes a failed load look like one
            // still loading.
            Picasso.with(this)
                    .load(ApiClient.getBaseUrl() + "ressources/" + annonce.getPhotos().get(0).getUrl())
                    .placeholder(R.drawable.logo_load)
                    .error(R.drawable.logo_load)
                    .into(imageView);
        }

        categorieView.setText(categorie);
        categorie1View.setText(categorie);
        // A null or empty photo list shows "0"; otherwise the real count is shown.
        numPhotoView.setText(String.valueOf((photos != null && photos.size() != 0) ? photos.size() : 0));
        nomView.setText(annonce.getNom().toUpperCase(Locale.FRENCH));

        //lieu
        if(annonce.getLieu().equals("Autre")){
            villeLayout.setVisibility(View.INVISIBLE);
            ville1View.setVisibility(View.INVISIBLE);
        }else{
            villeLayout.setVisibility(View.VISIBLE);
            ville1View.setVisibility(View.VISIBLE);
            villeView.setText(annonce.getLieu());
            ville1View.setText(annonce.getLieu());
        }

        //date
        heureView.setText(annonce.getDate());

        //prix
        if(annonce.getPrix() != null && !annonce.getPrix().trim().isEmpty()) {
            prixView.setText(annonce.getPrix() + " Fcfa");
        }

        //commentaire
        commentView.setText((annonce.getCommentaire() != null && !annonce.getCommentaire().trim().isEmpty()) ? annonce.getCommentaire() : "Pas de commentaire");

        //Nom de l'annonceur
        annonceurView.setText(annonce.getAnnonceur().getNom()+" "+annonce.getAnnonceur().getPrenom());

        //Statut annonceur
        int visible = (annonce.getAnnonceur().isShowNumber()) ? View.VISIBLE : View.INVISIBLE;
        callView.setVisibility(visible);
        call1View.setVisibility(visible);
        smsView.setVisibility(visible);

        //liste d'images
        if(annonce.getPhotos() != null && annonce.getPhotos().size() > 1){

            listImageView.setLayoutManager(new LinearLayoutManager(this));
            listImageView.setNestedScrollingEnabled(false);
            imagesAdapter = new ImagesAdapter(annonce.getPhotos().subList(1, annonce.getPhotos().size()));
            listImageView.setAdapter(imagesAdapter);
            listImageView.setVisibility(View.VISIBLE);
        }else{
            listImageView.setVisibility(View.GONE);
        }

        // A blank advertiser email hides the email icon while keeping its space.
        if(annonce.getAnnonceur().getEmail().trim().isEmpty()){
            emailView.setVisibility(View.INVISIBLE);
        }else{
            emailView.setVisibility(View.VISIBLE);
        }

        //listener
        callView.setOnClickListener(new CallOnClickListener());
        call1View.setOnClickListener(new CallOnClickListener());
        smsView.setOnClickListener(new SmsOnClickListener());
        emailView.setOnClickListener(new EmailOnClickListener());

    }

    /**
     * The extra is not read again here, so a new intent leaves the annonce on screen unchanged.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    private class CallOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            String phone = annonce.getAnnonceur().getTelephone();

            // A blank number stops here with a Toast, before any intent is built.
            if(phone.trim().isEmpty()){
                Toast.makeText(getApplicationContext(), "Vous n'avez pas spécifié de numéro de téléphone", Toast.LENGTH_LONG).show();
            } else {
                // The dialer needs no permission: the user places the call there.
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Pas d'application d'appel installée", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the SMS request code is handled; results for other codes are ignored.
        switch (requestCode){
            case Globals.REQUEST_SMS_SEND_CODE:
                // An empty results array, as when the request is cancelled, falls through to the
                // denial Toast just like a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    EditText editText = (EditText) smsVue.findViewById(R.id.sms_edit);
                    String phone = annonce.getAnnonceur().getTelephone();
                    String message = editText.getText().toString();

                    if(message.trim().isEmpty()){
                        Toast.makeText(getApplicationContext(), "Vous n'avez pas redigé de message", Toast.LENGTH_LONG).show();
                    } else {
                        SmsManager smsManager = SmsManager.getDefault();
                        // Both PendingIntents use request code 0 with different actions, so they
                        // stay separate. They broadcast to any receiver registered for the sent
                        // and delivery actions.
                        PendingIntent sentIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(Globals.SENT_FILTER), PendingIntent.FLAG_UPDATE_CURRENT);
                        PendingIntent deliveryIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(Globals.DELIVERY_FILTER), PendingIntent.FLAG_UPDATE_CURRENT);
                        smsManager.sendTextMessage(phone, null, message, sentIntent, deliveryIntent);

                        // The field is cleared as soon as the message is handed off. The send and
                        // delivery outcomes arrive later through the two PendingIntents.
                        editText.setText("");
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Faso Automobile Market n'a pas la permission pour envoyer un SMS", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Opens the messaging app on the advertiser's number with a prefilled body. The user sends
     * from that app, so no SMS permission is needed on this path.
     */
    private class SmsOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            String phone = annonce.getAnnonceur().getTelephone();
            String nom = annonce.getAnnonceur().getNom()+" "+annonce.getAnnonceur().getPrenom();
            // The trim removes the extra space when nom or prenom is empty; for example "" + " " +
            // "X" becomes "X".
            nom = nom.trim().toUpperCase(Locale.FRENCH);
            String annonce_titre = annonce.getNom().toUpperCase(Locale.FRENCH);

            Uri uri = Uri.parse("smsto:"+ phone);
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            it.putExtra("sms_body", getString(R.string.sms_text, nom, annonce_titre));

            try {
                startActivity(it);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Pas d'application de messagerie installée", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Builds an email to the advertiser with the app name as subject and the same prefilled text
     * as the SMS. EXTRA_EMAIL needs an array even for one recipient.
     */
    private class EmailOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            String nom = annonce.getAnnonceur().getNom() + " " + annonce.getAnnonceur().getPrenom();
            nom = nom.trim().toUpperCase(Locale.FRENCH);
            String annonce_titre = annonce.getNom().toUpperCase(Locale.FRENCH);

            Intent it = new Intent (Intent.ACTION_SEND);
            it.putExtra(Intent.EXTRA_EMAIL, new String[]{annonce.getAnnonceur().getEmail()});
            it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            it.putExtra(Intent.EXTRA_TEXT,  getString(R.string.sms_text, nom, annonce_titre));
            // The message/rfc822 type limits the chooser to apps that handle email.
            it.setType("message/rfc822");

            try{
                startActivity(Intent.createChooser(it, "Envoyer un mail"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Pas de client mail installé", Toast.LENGTH_LONG).show();
            }
        }
    }

}
