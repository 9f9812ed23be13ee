/*
 * Final step of an ad-posting flow: collects who is posting and sends the ad built in the two
 * earlier steps as one multipart upload. If default shared preferences hold a user id, the contact
 * fields are prefilled and locked. Otherwise the form takes either a name, phone and optional
 * email for a post without an account, or an email and password; typing a password hides the name
 * and phone rows. On submit, the steps are read from the application singleton and every field
 * becomes a part keyed by a Globals constant; on success both steps are cleared and the activity
 * finishes with a result code. The forgot-password dialog and the sign-up screen are opened from
 * the two text links.
 */
package com.fennevia.app.automarket.fragments.poster;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennevia.app.automarket.R;
import com.fennevia.app.automarket.activities.InscrireActivity;
import com.fennevia.app.automarket.interfaces.ApiInterface;
import com.fennevia.app.automarket.models.Etape1;
import com.fennevia.app.automarket.models.Etape2;
import com.fennevia.app.automarket.models.RequestResponse;
import com.fennevia.app.automarket.utils.ApiClient;
import com.fennevia.app.automarket.utils.Globals;
import com.fennevia.app.automarket.utils.MyApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Etape3Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Etape3Fragment extends Fragment {
    private TextView forgetView, inscrireView, connectedView;
    private EditText nomCompletEdit, telephoneEdit, emailEdit, passwordEdit;
    private SwitchCompat showNumeroSwitch;
    /**
     * Row containers whose visibility switches between the logged-in, login and contact-details
     * variants of the form.
     */
    private View passLayout, numberLayout, nomLayout, telLayout;
    private Button validerButton;
    /**
     * Loaded in onCreate and read both when the view is built and again on each submit, so the
     * submit branch follows the stored user id at click time.
     */
    private SharedPreferences preferences;
    /**
     * Kept from the fragment context for inflating the forgot-password dialog, because the
     * inflater passed to onCreateView is not stored.
     */
    private LayoutInflater inflater;
    /**
     * Spinner dialog built in onCreateView; it is shown while the ad upload runs and dismissed in
     * either callback.
     */
    private AlertDialog loadingDialog;

    public Etape3Fragment() {
        // Required empty public constructor
    }

    /**
     * The argument bundle is empty, so getArguments is non-null but carries nothing for onCreate
     * to read.
     */
    public static Etape3Fragment newInstance() {
        Etape3Fragment fragment = new Etape3Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
        // Both are needed later from listeners, and onCreateView reads the preferences, so
        // onCreate must have run first.
        inflater = LayoutInflater.from(getContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vue = inflater.inflate(R.layout.fragment_etape3, container, false);

        forgetView = (TextView) vue.findViewById(R.id.pass_forget);
        inscrireView = (TextView) vue.findViewById(R.id.inscrire);
        nomCompletEdit = (EditText) vue.findViewById(R.id.nom_complet);
        telephoneEdit = (EditText) vue.findViewById(R.id.telephone);
        emailEdit = (EditText) vue.findViewById(R.id.email);
        passwordEdit = (EditText) vue.findViewById(R.id.password);
        connectedView = (TextView) vue.findViewById(R.id.connected_text);
        showNumeroSwitch = (SwitchCompat) vue.findViewById(R.id.masquer_tel);
        passLayout = vue.findViewById(R.id.pass_layout);
        numberLayout = vue.findViewById(R.id.number_layout);
        nomLayout = vue.findViewById(R.id.nom_layout);
        telLayout = vue.findViewById(R.id.tel_layout);
        validerButton = (Button) vue.findViewById(R.id.valider);

        // Registered before the logged-in check; the branch below never writes to the password
        // field, so it does not fire the listener.
        passwordEdit.addTextChangedListener(new PasswordChangeListener());
        loadingDialog = new AlertDialog.Builder(getContext()).setView(R.layout.progress_item).create();

        // A stored id above zero counts as logged in; the default 0 means no user. The name field
        // shows nom, a space, then prenom, e.g. "Dupont" and "Marie" give "Dupont Marie"; with
        // neither stored it holds a single space.
        if(preferences.getInt(Globals.REF_USER_ID, 0) > 0) {
            passLayout.setVisibility(View.GONE);
            numberLayout.setVisibility(View.GONE);
            connectedView.setVisibility(View.VISIBLE);
            emailEdit.setText(preferences.getString(Globals.REF_USER_EMAIL, ""));
            nomCompletEdit.setText(preferences.getString(Globals.REF_USER_NOM, "")+" "+preferences.getString(Globals.REF_USER_PRENOM, ""));
            telephoneEdit.setText(preferences.getString(Globals.REF_USER_TELEPHONE, ""));
            emailEdit.setEnabled(false);
            nomCompletEdit.setEnabled(false);
            telephoneEdit.setEnabled(false);
        } else {
            passLayout.setVisibility(View.VISIBLE);
            numberLayout.setVisibility(View.VISIBLE);
            emailEdit.setEnabled(true);
            nomCompletEdit.setEnabled(true);
            telephoneEdit.setEnabled(true);
            connectedView.setVisibility(View.GONE);
        }

        // Both links share the listener class; onClick compares the clicked view with forgetView,
        // so any other view opens sign-up.
        forgetView.setOnClickListener(new TextClickListener());
        inscrireView.setOnClickListener(new TextClickListener());
        validerButton.setOnClickListener(new ValiderClickListener());

        return vue;
    }

    /**
     * Handles the two text links: password reset through a dialog, or the sign-up activity.
     */
    private class TextClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            if(view.equals(forgetView)) {
                // Inflated with no parent because the dialog supplies its own container.
                View vue = inflater.inflate(R.layout.dialog_forget_pass, null);
                final Button valideButton = (Button) vue.findViewById(R.id.envoye);
                final EditText emailView = (EditText) vue.findViewById(R.id.email_edit);
                final AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                        .setView(vue)
                        .create();
                valideButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The address is read when the send button is pressed, not when the dialog
                        // opens.
                        final String email = emailView.getText().toString();
                        // A service is created per request, with credentials taken from string
                        // resources.
                        ApiInterface apiInterface = ApiClient.createService(ApiInterface.class,
                                getString(R.string.api_username),
                                getString(R.string.api_password));

                        Call<RequestResponse> call = apiInterface.forgetPass(email);
                        call.enqueue(new Callback<RequestResponse>() {
                            @Override
                            public void onResponse(Call<RequestResponse> call, Response<RequestResponse> response) {
                                if (!isAdded()) return; // the screen was left: no context for a toast
                                final RequestResponse requestResponse = response.body();
                                if (requestResponse != null) {
                                    // Only the REQUEST_OK status closes the dialog; any other
                                    // status keeps it open and shows the server message in an
                                    // indefinite snackbar, so the user can correct the address and
                                    // send again.
                                    if (requestResponse.getStatus() == Globals.REQUEST_OK) {
                                        Toast.makeText(getContext(), "Un mail vous sera envoyé avec un nouveau mot de passe", Toast.LENGTH_LONG).show();
                                        alertDialog.dismiss();
                                    } else {
                                        Snackbar.make(view, "Erreur: "+ requestResponse.getMessage(), Snackbar.LENGTH_INDEFINITE).show();
                                    }
                                } else {
                                    // A null body also covers non-2xx replies, for which Retrofit
                                    // fills errorBody instead of body.
                                    Toast.makeText(getContext(), "Une erreur s'est produite. Veuillez réessayer", Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<RequestResponse> call, Throwable t) {
                                if (isAdded())
                                    Toast.makeText(getContext(), "Erreur survenue. Veuillez réessayer", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                alertDialog.show();
            } else {
                Intent intent = new Intent(getContext(), InscrireActivity.class);
                // Started for a result under the request code that InscrireActivity declares.
                startActivityForResult(intent, InscrireActivity.REQUEST_CODE);

            }
        }
    }

    /**
     * Switches the form between login and contact-details modes as the password field changes.
     */
    private class PasswordChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Any character, including a space, hides the name, phone and show-number rows;
            // clearing the field back to empty shows them again.
            if(charSequence.length() > 0) {
                telLayout.setVisibility(View.GONE);
                nomLayout.setVisibility(View.GONE);
                showNumeroSwitch.setVisibility(View.GONE);
            } else {
                telLayout.setVisibility(View.VISIBLE);
                nomLayout.setVisibility(View.VISIBLE);
                showNumeroSwitch.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Builds the ad upload from both earlier steps plus the identity chosen on this screen, then
     * sends it.
     */
    private class ValiderClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            ApiInterface apiInterface = ApiClient.createService(ApiInterface.class,
                    getString(R.string.api_username),
                    getString(R.string.api_password));

            // Both steps must already be stored in the singleton; a null step throws
            // NullPointerException when its fields are read below.
            Etape1 etape1 = MyApplication.getInstance().getEtape1();
            Etape2 etape2 = MyApplication.getInstance().getEtape2();

            // Each image path becomes one part, named by its index: three paths give picture0,
            // picture1 and picture2, each with the file's own name. A null array sends the ad
            // without pictures.
            List<MultipartBody.Part> partList = new ArrayList<>();
            if(etape1.images != null) {
                for (int i = 0; i < etape1.images.length; i++) {
                    File file = new File(etape1.images[i]);
                    // OkHttp reads the file content when the request body is written, not at this
                    // point.
                    RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    partList.add(MultipartBody.Part.createFormData("picture" + i, file.getName(), body));
                }
            }

            // Position and type numbers are sent as decimal text; the item, title, comment, price
            // and city strings are sent as they are.
            RequestBody rCatPos = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(etape1.categoriePos));
            RequestBody rCatItem = RequestBody.create(MediaType.parse("multipart/form-data"), etape1.categorieItem);
            RequestBody rCatType = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(etape1.categorieType));
            RequestBody rAnnTitre = RequestBody.create(MediaType.parse("multipart/form-data"), etape2.titreAnnonce);
            RequestBody rAnnComment = RequestBody.create(MediaType.parse("multipart/form-data"), etape2.commentAnnonce);
            RequestBody rAnnPrix = RequestBody.create(MediaType.parse("multipart/form-data"), etape2.prixAnnonce);
            RequestBody rVillPos = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(etape2.villePos));
            RequestBody rVillItem = RequestBody.create(MediaType.parse("multipart/form-data"), etape2.villeItem);

            // Shared by every branch below, which add their user fields to this same map before
            // the call is made.
            HashMap<String, RequestBody> map = new HashMap<>();
            map.put(Globals.FETCH_CATEGORIE_POS, rCatPos);
            map.put(Globals.FETCH_CATEGORIE_ITEM, rCatItem);
            map.put(Globals.FETCH_CATEGORIE_TYPE, rCatType);
            map.put(Globals.FETCH_ANNONCE_TITRE, rAnnTitre);
            map.put(Globals.FETCH_ANNONCE_COMMENT, rAnnComment);
            map.put(Globals.FETCH_ANNONCE_PRIX, rAnnPrix);
            map.put(Globals.FETCH_VILLE_POS, rVillPos);
            map.put(Globals.FETCH_VILLE_ITEM, rVillItem);

            Call<RequestResponse> call = null;
            // Logged in: only the stored id identifies the poster, and the on-screen contact
            // fields are not sent.
            if(preferences.getInt(Globals.REF_USER_ID, 0) > 0) {
                RequestBody rUserId = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(preferences.getInt(Globals.REF_USER_ID, 0)));
                map.put(Globals.FETCH_USER_ID, rUserId);

                call = apiInterface.addAnnonce(map, partList);
            } else {
                String nom = nomCompletEdit.getText().toString();
                String telephone = telephoneEdit.getText().toString();
                String email = emailEdit.getText().toString();
                String password = passwordEdit.getText().toString();

                //controle saisie
                if(!email.trim().isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(getContext(), "Votre email n'est pas valide", Toast.LENGTH_LONG).show();
                    return;
                }

                // Read for both branches but sent only with the contact-details variant.
                boolean number = showNumeroSwitch.isChecked();

                // A blank or whitespace-only password selects posting with contact details, where
                // name and phone are required and email is optional.
                if(password.trim().isEmpty()) {
                    if(nom.isEmpty() || telephone.isEmpty()) {
                        Snackbar.make(view, "Veuillez remplir les champs [Nom, Email, Telephone]", Snackbar.LENGTH_LONG).show();
                        return ;
                    }

                    RequestBody rUserNom = RequestBody.create(MediaType.parse("multipart/form-data"), nom);
                    RequestBody rUserEmail = RequestBody.create(MediaType.parse("multipart/form-data"), email);
                    RequestBody rUserTel = RequestBody.create(MediaType.parse("multipart/form-data"), telephone);
                    // Sent as the text "true" or "false".
                    RequestBody rUserNumber = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(number));
                    map.put(Globals.FETCH_USER_NOM, rUserNom);
                    map.put(Globals.FETCH_USER_EMAIL, rUserEmail);
                    map.put(Globals.FETCH_USER_TELEPHONE, rUserTel);
                    map.put(Globals.FETCH_USER_SHOWNUMBER, rUserNumber);

                    call = apiInterface.addAnnonce(map, partList);
                } else {
                    // Login variant: an email is required, and the check above has already made
                    // sure it has a valid format.
                    if (email.trim().isEmpty()) {
                        Snackbar.make(view, "Veuillez remplir l'adresse mail et le mot de passe de connexion", Snackbar.LENGTH_LONG).show();
                        return ;
                    }

                    // Email and password go with the ad, while name, phone and the switch are left
                    // out.
                    RequestBody rUserEmail = RequestBody.create(MediaType.parse("multipart/form-data"), email);
                    RequestBody rUserPassword = RequestBody.create(MediaType.parse("multipart/form-data"), password);
                    map.put(Globals.FETCH_USER_EMAIL, rUserEmail);
                    map.put(Globals.FETCH_USER_PASSWORD, rUserPassword);

                    call = apiInterface.addAnnonce(map, partList);
                }
            }

            if(call != null) {
                // Shown before enqueueing; both callbacks dismiss it only while the fragment is
                // still added.
                loadingDialog.show();
                call.enqueue(new Callback<RequestResponse>() {
                    @Override
                    public void onResponse(Call<RequestResponse> call, final Response<RequestResponse> response) {
                        // After the fragment is detached there is no activity to finish or view to
                        // show a snackbar on, so the reply is ignored.
                        if(isAdded()) {
                            loadingDialog.dismiss();
                            try {
                                // Logs the HTTP message and, when present, the error body. An
                                // IOException while reading it is printed and the reply is still
                                // handled below.
                                if(response.errorBody() != null && response.errorBody().bytes() != null) {
                                    Log.d("error>>>", "[reponse] - "+response.message()+ " et "+new String(response.errorBody().bytes()));
                                } else {
                                    Log.d("error>>>", "[reponse] - "+response.message());
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Null for HTTP error statuses as well as for an empty reply.
                            final RequestResponse requestResponse = response.body();
                            if (requestResponse != null) {
                                if (requestResponse.getStatus() == Globals.REQUEST_OK) {
                                    // Clearing both steps lets the next posting start empty; the
                                    // caller then gets POSTER_RESULT_CODE as this activity
                                    // finishes.
                                    MyApplication.getInstance().setEtape1(null);
                                    MyApplication.getInstance().setEtape2(null);

                                    getActivity().setResult(Globals.POSTER_RESULT_CODE);
                                    getActivity().finish();

                                } else {
                                    // A rejected ad keeps the form filled so the user can change
                                    // it and submit again.
                                    Snackbar.make(view, "Erreur: " + requestResponse.getMessage(), Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                Snackbar.make(view, "Erreur: Reponse null. Veuillez réessayer", Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<RequestResponse> call, Throwable t) {
                        // Network or conversion failure: the exception message is appended to the
                        // retry notice.
                        if(isAdded()) {
                            loadingDialog.dismiss();
                            Snackbar.make(view, "Annonce non publiée, veuillez réessayer " + t.getMessage(), Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }
}
