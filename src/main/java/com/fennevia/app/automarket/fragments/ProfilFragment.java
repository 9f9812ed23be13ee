/*
 * Lets the signed-in user edit their profile and password. The form is filled from the default
 * SharedPreferences written at login, and the stored user id identifies the account in both
 * requests. Saving the profile validates the fields locally and sends a User built from the form
 * through updateUser. The same values are written back to preferences only after the server
 * answers REQUEST_OK. The password form checks lengths before calling updatePassword. Both
 * requests share one progress dialog and ignore replies that arrive after the fragment is
 * detached.
 */
package com.fennevia.app.automarket.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ProfilFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfilFragment extends Fragment {

    private RadioButton particulierButton,professionelButton;
    private EditText nomEdit,prenomEdit,telephoneEdit,emailEdit,passwordEdit,oldPasswordEdit;
    private ImageView showPassView,showOldPassView;
    private SwitchCompat switchCompat;
    private Button valideButton,validePassButton;
    private Spinner villeSpinner;
    /**
     * Whether each password field currently shows plain text; both start masked, and each flips on
     * a tap of its own eye icon.
     */
    private boolean isShowing=false,isShowingOld=false;
    /**
     * Default preferences holding the session written by the login screen; read to fill the form
     * and rewritten after a successful profile update.
     */
    private SharedPreferences preferences;
    /**
     * One progress dialog shared by the profile and password requests.
     */
    private AlertDialog loadingDialog;
    private int fragmentId=R.id.nav_profil;


    // A utiliser pour la creation du fragment
    // utilise cette methode plutot le Constructeur
    public static ProfilFragment newInstance() {
        ProfilFragment fragment = new ProfilFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vue= inflater.inflate(R.layout.fragment_profil, container, false);

        // Preferences are fetched before any field is filled because every initial value below
        // comes from them.
        preferences=PreferenceManager.getDefaultSharedPreferences(getContext());
        particulierButton=(RadioButton) vue.findViewById(R.id.particulier);
        professionelButton=(RadioButton) vue.findViewById(R.id.professionel);
        nomEdit=(EditText) vue.findViewById(R.id.nom);
        prenomEdit=(EditText) vue.findViewById(R.id.prenom);
        telephoneEdit=(EditText) vue.findViewById(R.id.telephone);
        emailEdit=(EditText) vue.findViewById(R.id.email);
        passwordEdit=(EditText) vue.findViewById(R.id.pass);
        oldPasswordEdit=(EditText) vue.findViewById(R.id.pass1);
        showPassView=(ImageView) vue.findViewById(R.id.show_pass);
        showOldPassView=(ImageView) vue.findViewById(R.id.show_pass1);
        switchCompat=(SwitchCompat) vue.findViewById(R.id.masquer_tel);
        valideButton=(Button) vue.findViewById(R.id.valider);
        validePassButton=(Button) vue.findViewById(R.id.valider_pass);
        villeSpinner=(Spinner) vue.findViewById(R.id.ville_spinner);

        // Built once per view creation and reused by both save buttons.
        loadingDialog=new AlertDialog.Builder(getContext()).setView(R.layout.progress_item).create();


        // A missing key gives empty text, so without a stored session the form starts blank.
        String name=preferences.getString(Globals.REF_USER_NOM,"");
        nomEdit.setText(name);
        String prenom=preferences.getString(Globals.REF_USER_PRENOM, "");
        prenomEdit.setText(prenom);
        String email=preferences.getString(Globals.REF_USER_EMAIL, "");
        emailEdit.setText(email);
        String telephone=preferences.getString(Globals.REF_USER_TELEPHONE,"");
        telephoneEdit.setText(telephone);
        boolean show=preferences.getBoolean(Globals.REF_USER_SHOW_NUMBER,false);
        switchCompat.setChecked(show);
        // The stored city is located by its index in the ville_entries resource array, and that
        // index selects the spinner item; for example, a city stored as the third entry selects
        // position 2.
        String[] villes=getContext().getResources().getStringArray(R.array.ville_entries);
        List<String> listVille=new ArrayList<>(Arrays.asList(villes));
        villeSpinner.setSelection(listVille.indexOf(preferences.getString(Globals.REF_USER_VILLE, "")));
        // The account-type key holds true for a private account; the two radio buttons get
        // opposite values so exactly one starts checked.
        boolean isParticular=preferences.getBoolean(Globals.REF_USER_COMPTE_TYPE, false);
        particulierButton.setChecked(isParticular);
        professionelButton.setChecked(!isParticular);

        // The email is shown but cannot be edited here, yet it is still read and validated when
        // the profile is saved.
        emailEdit.setEnabled(false);

        valideButton.setOnClickListener(new ValideClickListener());
        validePassButton.setOnClickListener(new ValidePassClickListener());
        // One listener serves both eye icons and tells them apart by the clicked view.
        showPassView.setOnClickListener(new PasswordListener());
        showOldPassView.setOnClickListener(new PasswordListener());




        return vue;
    }

    /**
     * Sends a password change, which requires the current password alongside the new one.
     */
    private class ValidePassClickListener implements View.OnClickListener{

        @Override
        public void onClick(final View view) {
            final String pass=passwordEdit.getText().toString();
            String oldPass=oldPasswordEdit.getText().toString();

            // Lengths are measured after trimming, so "  abc  " counts as 3 and is rejected, but
            // the untrimmed text is what gets sent.
            if (pass.trim().length()<6){
                Toast.makeText(getContext(), "Le nouveau mot de passe doit être superieur ou égale 6 caracteres", Toast.LENGTH_LONG).show();
            }
            else if (oldPass.trim().length()<6){
                Toast.makeText(getContext(), "Le mot de passe doit être superieur ou égale 6 caracteres", Toast.LENGTH_LONG).show();
            }
            else {
                ApiInterface apiInterface= ApiClient.createService(ApiInterface.class,
                        getString(R.string.api_username),getString(R.string.api_password));

                loadingDialog.show();
                // The stored user id, or 0 when none is stored, identifies the account; the new
                // password is passed before the old one.
                final Call<RequestResponse> call=apiInterface.updatePassword(preferences.getInt(Globals.REF_USER_ID,0),pass,oldPass);
                call.enqueue(new Callback<RequestResponse>() {
                    @Override
                    public void onResponse(Call<RequestResponse> call, Response<RequestResponse> response) {
                        if (isAdded()){
                            loadingDialog.dismiss();
                            RequestResponse requestResponse=response.body();
                            if (requestResponse!=null){
                                int status=requestResponse.getStatus();
                                if (status==Globals.REQUEST_OK){

                                    // Both fields are cleared only on success, so after a refusal
                                    // the typed values remain for correction.
                                    passwordEdit.setText("");
                                    oldPasswordEdit.setText("");

                                    Toast.makeText(getContext(), "Le mot de passe a bien été mis à jour", Toast.LENGTH_LONG).show();
                                }
                                else {
                                    // A refusal shows the server's message in a modal dialog that
                                    // stays until OK is pressed.
                                    AlertDialog dialog=new AlertDialog.Builder(getActivity())
                                            .setTitle("Erreur")
                                            .setMessage(requestResponse.getMessage())
                                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            }).create();
                                    dialog.show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<RequestResponse> call, Throwable t) {
                        if (isAdded()){
                            loadingDialog.dismiss();
                            // LENGTH_INDEFINITE keeps the message on screen until it is replaced
                            // or dismissed.
                            Snackbar.make(view, "Problème de connexion. Veuillez réessayer", Snackbar.LENGTH_INDEFINITE).show();
                        }
                    }
                });
            }
        }

    }

    /**
     * Validates the profile form, sends it, and mirrors the accepted values into preferences.
     */
    private class ValideClickListener implements View.OnClickListener{

        @Override
        public void onClick(final View view) {

            String nom=nomEdit.getText().toString();
            String prenom=prenomEdit.getText().toString();
            String telephone=telephoneEdit.getText().toString();
            String email=emailEdit.getText().toString();
            boolean showTel=switchCompat.isChecked();
            // The selected spinner item is the city text itself, not its index.
            String ville=(String) villeSpinner.getSelectedItem();
            boolean isParticulier;
            // isParticulier simply mirrors the first radio button; the checks below still reject
            // the form when neither button is checked.
            if (particulierButton.isChecked())
                isParticulier=true;
            else
                isParticulier=false;

            // Checks run in order and stop at the first failure, so one tap shows at most one
            // Toast; for example, an empty Nom hides any problem with the email.
            if (nom.trim().isEmpty()){
                Toast.makeText(getContext(), "champ \"Nom\" non spécifié", Toast.LENGTH_LONG).show();
            }
            else if (prenom.trim().isEmpty()){
                Toast.makeText(getContext(), "champ \"Prenom\" non spécifié", Toast.LENGTH_LONG).show();
            }
            else if (telephone.trim().isEmpty()){
                Toast.makeText(getContext(), "champ \"Téléphone\" non spécifié", Toast.LENGTH_LONG).show();
            }
            else if (email.trim().isEmpty()){
                Toast.makeText(getContext(), "champ \"Email\" non spécifié", Toast.LENGTH_LONG).show();
            }
            else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                Toast.makeText(getContext(), "Votre email n'est pas valide", Toast.LENGTH_LONG).show();
            }
            else if (!particulierButton.isChecked()&&!professionelButton.isChecked()){
                Toast.makeText(getContext(), "Veuillez selectionner le type de compte", Toast.LENGTH_LONG).show();
            }
            else {
                // The password and creation date are passed as null and the active flag as true;
                // the id comes from preferences, or 0 if it is missing.
                final User client=new User(preferences.getInt(Globals.REF_USER_ID,0),nom,prenom,email,null,telephone,ville,showTel,isParticulier,true,null);

                ApiInterface apiInterface= ApiClient.createService(ApiInterface.class,
                        getString(R.string.api_username),getString(R.string.api_password));

                loadingDialog.show();
                final Call<RequestResponse> call=apiInterface.updateUser(client);
                call.enqueue(new Callback<RequestResponse>() {
                    @Override
                    public void onResponse(Call<RequestResponse> call, Response<RequestResponse> response) {
                        // A late reply after leaving the screen is ignored entirely, which also
                        // leaves the progress dialog undismissed and preferences unchanged.
                        if (isAdded()){
                            loadingDialog.dismiss();
                            RequestResponse requestResponse=response.body();
                            if (requestResponse!=null){
                                int status=requestResponse.getStatus();
                                if (status==Globals.REQUEST_OK){

                                    // Preferences are rewritten from the User that was sent, so
                                    // they hold the form's values; the email key is not touched
                                    // because the field is read-only here.
                                    SharedPreferences.Editor editor=preferences.edit();
                                    editor.putInt(Globals.REF_USER_ID,client.getId());
                                    editor.putString(Globals.REF_USER_NOM, client.getNom());
                                    editor.putString(Globals.REF_USER_PRENOM, client.getPrenom());
                                    editor.putString(Globals.REF_USER_TELEPHONE, client.getTelephone());
                                    editor.putString(Globals.REF_USER_VILLE, client.getVille());
                                    editor.putBoolean(Globals.REF_USER_SHOW_NUMBER, client.isShowNumber());
                                    editor.putBoolean(Globals.REF_USER_COMPTE_TYPE, client.isParticular());
                                    editor.putBoolean(Globals.REF_USER_ACTIVE, client.isActive());
                                    editor.putString(Globals.REF_USER_DATE_CREATION, client.getDateCreation());
                                    boolean ok=editor.commit();

                                    // The confirmation Toast appears only when the synchronous
                                    // commit reports success.
                                    if (ok){
                                        Toast.makeText(getContext(), "Vos informations ont bien été mise à jour", Toast.LENGTH_LONG).show();
                                    }
                                }
                                else {
                                    AlertDialog dialog=new AlertDialog.Builder(getActivity())
                                            .setTitle("Erreur")
                                            .setMessage(requestResponse.getMessage())
                                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            }).create();
                                    dialog.show();
                                }
                            }
                            else {
                                // A null body, which Retrofit gives for non-2xx replies, gets this
                                // persistent Snackbar instead of the server-message dialog.
                                Snackbar.make(view, "Erreur de chargement. Veuillez réessayer", Snackbar.LENGTH_INDEFINITE).show();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<RequestResponse> call, Throwable t) {
                        if (isAdded()){
                            loadingDialog.dismiss();
                            Snackbar.make(view, "Problème de connexion. Veuillez réessayer", Snackbar.LENGTH_INDEFINITE).show();
                        }
                    }
                });
            }
        }

    }

    /**
     * Toggles masking for whichever password field belongs to the tapped eye icon.
     */
    private class PasswordListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {

            // Any view other than showPassView is treated as showOldPassView, since only those two
            // icons use this listener.
            if (view.equals(showPassView)){
                isShowing=!isShowing;
                if (isShowing){
                    // A null transformation shows the text in plain form, and a new
                    // PasswordTransformationMethod masks it again; the icon switches each time to
                    // show what the next tap will do.
                    passwordEdit.setTransformationMethod(null);
                    showPassView.setImageResource(R.drawable.icone_hidepass);
                }
                else {
                    passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
                    showPassView.setImageResource(R.drawable.icone_showpass);
                }
            }
            else {
                isShowingOld=!isShowingOld;
                if (isShowingOld){
                    oldPasswordEdit.setTransformationMethod(null);
                    showOldPassView.setImageResource(R.drawable.icone_hidepass);
                }
                else {
                    oldPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
                    showOldPassView.setImageResource(R.drawable.icone_showpass);
                }
            }
        }

    }
}
