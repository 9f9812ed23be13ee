/*
 * Runs the sign-up form: it reads and checks the fields, builds a User and posts it to the server
 * in the background through the API service. A loading dialog stays up while the request runs. The
 * callbacks dismiss it only while the activity is not finishing. On success, the id the server
 * returns and the form values are written to the default SharedPreferences, and the activity
 * finishes with a result code for the screen that started it. Server refusals and network failures
 * are shown as Snackbars, and the form stays open for another try.
 */
package com.fennevia.app.automarket.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.fennevia.app.automarket.R;
import com.fennevia.app.automarket.interfaces.ApiInterface;
import com.fennevia.app.automarket.models.RequestResponse;
import com.fennevia.app.automarket.models.User;
import com.fennevia.app.automarket.utils.ApiClient;
import com.fennevia.app.automarket.utils.Globals;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InscrireActivity extends AppCompatActivity{

    public static final int REQUEST_CODE = 400;
    private SharedPreferences preferences;
    private RadioButton particulierButton;
    private RadioButton professionelButton;
    private EditText nomEdit;
    private EditText prenomEdit;
    private EditText telephoneEdit;
    private EditText emailEdit;
    private EditText passwordEdit;
    private SwitchCompat switchCompat;
    private ImageView showPassView;
    private Button valideButton;
    private Spinner villeSpinner;
    /**
     * Starts false, so the first tap on the eye icon shows the password as plain text.
     */
    private boolean isShowing = false;
    private AlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inscrire);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        particulierButton = (RadioButton) findViewById(R.id.particulier);
        professionelButton = (RadioButton) findViewById(R.id.professionel);
        nomEdit = (EditText) findViewById(R.id.nom);
        prenomEdit = (EditText) findViewById(R.id.prenom);
        telephoneEdit = (EditText) findViewById(R.id.telephone);
        emailEdit = (EditText) findViewById(R.id.email);
        passwordEdit = (EditText) findViewById(R.id.pass);
        showPassView = (ImageView) findViewById(R.id.show_pass);
        switchCompat = (SwitchCompat) findViewById(R.id.masquer_tel);
        valideButton = (Button) findViewById(R.id.valider);
        villeSpinner = (Spinner) findViewById(R.id.ville_spinner);

        // Built once and reused for every submit; it is shown just before the request and
        // dismissed in whichever callback runs.
        loadingDialog = new AlertDialog.Builder(this)
                .setView(R.layout.progress_item)
                .create();

        setTitle(getString(R.string.inscription_label));

        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar, so this line
        // must come after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        valideButton.setOnClickListener(new ValideClickListener());

        showPassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first and then applied: a null transformation shows plain
                // text, and a new PasswordTransformationMethod masks it again, with the icon
                // swapped to match.
                isShowing = !isShowing;

                if (isShowing) {
                    passwordEdit.setTransformationMethod(null);
                    showPassView.setImageResource(R.drawable.icone_hidepass);
                } else {
                    passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
                    showPassView.setImageResource(R.drawable.icone_showpass);
                }
            }
        });
    }


    /**
     * Gestion du click sur le bouton valider
     *
     */
    private class ValideClickListener implements  View.OnClickListener{
        /**
         * All fields are read once. The checks then run in a fixed order (nom, prenom, telephone,
         * email, password, email format, account type), and the first one that fails shows its
         * Toast and stops. For example, an empty nom together with a bad email shows only the nom
         * message.
         */
        @Override
        public void onClick(final View view) {

            final String  nom = nomEdit.getText().toString();
            final String prenom = prenomEdit.getText().toString();
            final String telephone = telephoneEdit.getText().toString();
            final String email = emailEdit.getText().toString();
            final String pass = passwordEdit.getText().toString();
            boolean showTel = switchCompat.isChecked();
            final String ville = (String) villeSpinner.getSelectedItem();
            final boolean isParticulier;

            // A false value here always means professionel, because the last check rejects the
            // form when neither button is checked.
            if(particulierButton.isChecked()){
                isParticulier = true;
            }else{
                isParticulier = false;
            }

            // The trim is used only for the emptiness test, so whitespace-only input counts as
            // empty, but the untrimmed text is what gets sent and saved.
            if (nom.trim().isEmpty()) {
                Toast.makeText(getApplicationContext(), "champ \"Nom\" non spécifié", Toast.LENGTH_LONG).show();
            } else if (prenom.trim().isEmpty()) {
                Toast.makeText(getApplicationContext(), "champ \"Prenom\" non spécifié", Toast.LENGTH_LONG).show();
            }else if(telephone.trim().isEmpty()){
                Toast.makeText(getApplicationContext(), "champ \"Téléphone\" non spécifié", Toast.LENGTH_LONG).show();
            } else if(email.trim().isEmpty()){
                Toast.makeText(getApplicationContext(), "champ \"Email\" non spécifié", Toast.LENGTH_LONG).show();
            }else if(pass.trim().isEmpty()){
                Toast.makeText(getApplicationContext(), "champ \"Password\" non spécifié", Toast.LENGTH_LONG).show();
            }else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                Toast.makeText(getApplicationContext(), "Votre email n'est pas valide", Toast.LENGTH_LONG).show();
            }else if(!particulierButton.isChecked() && !professionelButton.isChecked()){
                Toast.makeText(getApplicationContext(), "Veuillez selectionner le type de compte", Toast.LENGTH_LONG).show();
            }else {

                // The id starts at 0. On success it is replaced with the id from the server,
                // before the values are saved.
                final User client = new User(0, nom, prenom, email, pass, telephone, ville, showTel, isParticulier, true, null);

                // The service is built on every valid submit, using credentials taken from string
                // resources.
                ApiInterface apiInterface = ApiClient.createService(
                        ApiInterface.class,
                        getString(R.string.api_username),
                        getString(R.string.api_password) );

                //mettre un Dialog
                loadingDialog.show();

                // enqueue returns at once. Retrofit on Android runs the callbacks on the main
                // thread, so they can touch views directly.
                Call<RequestResponse> call = apiInterface.addUser(client);
                call.enqueue(new Callback<RequestResponse>() {
                    @Override
                    public void onResponse(Call<RequestResponse> call, Response<RequestResponse> response) {
                        //Retirer le loadingDialog
                        if(!isFinishing()){

                            //dismiss the dialog
                            loadingDialog.dismiss();
                            //load the data
                            RequestResponse requestResponse = response.body();

                            // The body is null when the server answers without a usable payload,
                            // and that case gets a generic retry message.
                            if(requestResponse != null){ //travail avec le serveur

                                //data reception
                                if(requestResponse.getStatus() == Globals.REQUEST_OK){
                                    //lancer la sauvegarde puis la redirection
                                    client.setId(requestResponse.getId());

                                    //sauvegarde
                                    SharedPreferences.Editor editor = preferences.edit();
                                    // The id comes from the response, while the other values are
                                    // read back from the client object built from the form.
                                    editor.putInt(Globals.REF_USER_ID, requestResponse.getId());
                                    editor.putString(Globals.REF_USER_NOM, client.getNom());
                                    editor.putString(Globals.REF_USER_PRENOM, client.getPrenom());
                                    editor.putString(Globals.REF_USER_EMAIL, client.getEmail());
                                    editor.putString(Globals.REF_USER_TELEPHONE, client.getTelephone());
                                    editor.putString(Globals.REF_USER_VILLE, client.getVille());
                                    editor.putBoolean(Globals.REF_USER_SHOW_NUMBER, client.isShowNumber());
                                    editor.putBoolean(Globals.REF_USER_COMPTE_TYPE, client.isParticular());
                                    editor.putBoolean(Globals.REF_USER_ACTIVE, client.isActive());
                                    editor.putString(Globals.REF_USER_DATE_CREATION, client.getDateCreation());
                                    // commit writes synchronously and reports success. Only then
                                    // are the result set and the screen closed; on false the form
                                    // stays open with no message.
                                    boolean ok = editor.commit();
                                    if(ok) {
                                        setResult(Globals.CONNEXION_RESULT_CODE);
                                        finish();
                                    }
                                }else{
                                    // The message text comes from the server, and the duration is
                                    // a custom 10000 ms instead of a preset length.
                                    Snackbar.make(view, requestResponse.getMessage(), 10000).show();
                                }
                            }else{
                                Snackbar.make(view, "Veuillez réessayer", 10000).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<RequestResponse> call, Throwable t) {
                        //Retirer le loadingDialog

                        if(!isFinishing()) {
                            loadingDialog.dismiss();
                            // This covers cases where no response arrived at all, such as no
                            // network or a request exception. It is guarded the same way as a
                            // response.
                            Snackbar.make(view, "Problème de connexion. Veuillez réessayer", 10000).show();
                        }
                    }
                });
            }

        }
    }


}
