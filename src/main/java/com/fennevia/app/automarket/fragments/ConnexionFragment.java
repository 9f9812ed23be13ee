/*
 * Handles sign-in. The email and password are sent asynchronously through a Retrofit service built
 * with the app's API credentials, and a positive user id in the reply counts as success. On
 * success, every profile field of the returned user is written to the default SharedPreferences,
 * which the profile screen later reads back. The host AnnoncesActivity then switches to another
 * screen and shows its logout item. A second link opens a dialog that requests a password reset,
 * and a third starts the registration activity for a result. Callbacks check isAdded first because
 * a reply can arrive after the fragment has left its activity.
 */
package com.fennevia.app.automarket.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennevia.app.automarket.R;
import com.fennevia.app.automarket.activities.AnnoncesActivity;
import com.fennevia.app.automarket.activities.InscrireActivity;
import com.fennevia.app.automarket.interfaces.ApiInterface;
import com.fennevia.app.automarket.models.RequestResponse;
import com.fennevia.app.automarket.models.User;
import com.fennevia.app.automarket.utils.ApiClient;
import com.fennevia.app.automarket.utils.Globals;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ConnexionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConnexionFragment extends Fragment {

    private TextView inscrireView,forgetView;
    private EditText emailEdit,passwordEdit;
    private Button valide;
    /**
     * Inflater taken from the fragment's context in onCreateView and kept so the forgot-password
     * listener can build its dialog view later.
     */
    private LayoutInflater inflater;
    /**
     * Progress dialog shown while a login request is in flight; both login callbacks dismiss it
     * when the fragment is still attached.
     */
    private AlertDialog loadDialog;
    private int fragmentId=R.id.nav_connexion;

    // A utiliser pour la creation du fragment
    // utilise cette methode plutot le Constructeur
    public static ConnexionFragment newInstance() {
        // The arguments Bundle is empty, so instances built here have non-null but contentless
        // arguments and onCreate reads nothing from them.
        ConnexionFragment fragment = new ConnexionFragment();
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
        // Every view lookup is done on the freshly inflated root because getView still returns
        // null until this method returns.
        View vue=inflater.inflate(R.layout.fragment_connexion, container, false);
        this.inflater= LayoutInflater.from(getContext());
        inscrireView=(TextView) vue.findViewById(R.id.inscrire);
        forgetView=(TextView) vue.findViewById(R.id.pass_forget);
        emailEdit=(EditText) vue.findViewById(R.id.email_edit);
        passwordEdit=(EditText) vue.findViewById(R.id.pass_edit);
        valide=(Button) vue.findViewById(R.id.valider);
        // Built once per view creation and reused for every login attempt, so repeated taps show
        // and dismiss the same dialog.
        loadDialog=new AlertDialog.Builder(getActivity()).setView(R.layout.progress_item).create();
        inscrireView.setOnClickListener(new MyClickListener());
        valide.setOnClickListener(new ValideClickListener());
        forgetView.setOnClickListener(new ForgetPassListener());
        return vue;
    }


    private class MyClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            Intent intent=new Intent(getContext(), InscrireActivity.class);
            // The result is requested through the host activity rather than this fragment, so the
            // activity's onActivityResult receives it under CONNEXION_REQUEST_CODE.
            getActivity().startActivityForResult(intent, Globals.CONNEXION_REQUEST_CODE);
        }

    }

    private class ValideClickListener implements View.OnClickListener{

        @Override
        public void onClick(final View view) {
            // Values are sent exactly as typed, including empty strings or surrounding spaces.
            String email=emailEdit.getText().toString();
            String password=passwordEdit.getText().toString();

            // A new service object is created on each tap and authenticated with the username and
            // password from string resources, not with the user's own credentials.
            ApiInterface apiInterface = ApiClient.createService(ApiInterface.class,
                    getString(R.string.api_username), getString(R.string.api_password));

            // Shown before enqueue so it covers the whole request until one of the callbacks
            // dismisses it.
            loadDialog.show();
            Call<User> call=apiInterface.connexion(email, password);
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    // If the user has left the screen, getContext and getActivity can be null, so
                    // the whole reply is ignored, including the dialog dismissal.
                    if (isAdded()){
                        loadDialog.dismiss();
                        User client=response.body();
                        // Retrofit gives a null body for a non-2xx status or an empty reply, and
                        // that case gets only the generic retry message.
                        if (client!=null) {
                            // The server marks a rejected login with an id of zero or less; the
                            // nom field of that reply then carries the error text shown in the
                            // dialog below.
                            if (client.getId()>0) {
                                //Connexion Reussie
                                SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(getContext());
                                SharedPreferences.Editor editor=preferences.edit();
                                editor.putInt(Globals.REF_USER_ID,client.getId());
                                editor.putString(Globals.REF_USER_NOM, client.getNom());
                                editor.putString(Globals.REF_USER_PRENOM, client.getPrenom());
                                editor.putString(Globals.REF_USER_EMAIL, client.getEmail());
                                editor.putString(Globals.REF_USER_TELEPHONE, client.getTelephone());
                                editor.putString(Globals.REF_USER_VILLE, client.getVille());
                                editor.putBoolean(Globals.REF_USER_SHOW_NUMBER, client.isShowNumber());
                                editor.putBoolean(Globals.REF_USER_COMPTE_TYPE, client.isParticular());
                                editor.putBoolean(Globals.REF_USER_ACTIVE, client.isActive());
                                editor.putString(Globals.REF_USER_DATE_CREATION, client.getDateCreation());
                                // commit writes synchronously and returns whether the write
                                // succeeded, so the screen switch only happens once the session
                                // fields are saved.
                                boolean ok=editor.commit();
                                if (ok){
                                    Toast.makeText(getContext(), "Vous êtes connecté", Toast.LENGTH_LONG).show();

                                    // The cast requires the host to be AnnoncesActivity; it is
                                    // then asked to show the nav_voiture screen in place of this
                                    // one and to run checkMenu.
                                    AnnoncesActivity ac=(AnnoncesActivity) getActivity();
                                    ac.changeFragment(R.id.nav_voiture);
                                    ac.checkMenu();

                                    // Reveals the logout action now that a user id is stored in
                                    // preferences.
                                    ac.getMenu().findItem(R.id.action_deconnecte).setVisible(true);
                                }
                                else {
                                    Snackbar.make(view, "Ereur de connexion", Snackbar.LENGTH_LONG).show();
                                }
                            }
                            else {
                                AlertDialog dialog=new AlertDialog.Builder(getActivity())
                                        .setTitle("Erreur")
                                        .setMessage(client.getNom())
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
                            Snackbar.make(view, "Une erreur s'est produite. Veuillez réessayer", Snackbar.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    if (isAdded()){
                        loadDialog.dismiss();
                        Snackbar.make(view, "Problème de connexion. Veuillez réessayer", Snackbar.LENGTH_LONG).show();
                    }
                }
            });
        }


    }


    private class ForgetPassListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            // Inflated with a null parent because the view is handed to an AlertDialog, which
            // supplies its own container.
            View vue=inflater.inflate(R.layout.dialog_forget_pass,null);
            Button valideButton=(Button) vue.findViewById(R.id.envoye);
            final EditText emailView=(EditText) vue.findViewById(R.id.email_edit);
            // The dialog stays open after an error reply so the user can correct the email; it is
            // dismissed only when the server returns REQUEST_OK.
            final AlertDialog alertDialog=new AlertDialog.Builder(getContext()).setView(vue).create();
            valideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    String email=emailView.getText().toString();

                    ApiInterface apiInterface = ApiClient.createService(ApiInterface.class,
                            getString(R.string.api_username), getString(R.string.api_password));

                    // No progress dialog is shown here, so each tap on the send button enqueues a
                    // separate request while the dialog remains on screen.
                    final Call<RequestResponse> call=apiInterface.forgetPass(email);
                    call.enqueue(new Callback<RequestResponse>() {
                        @Override
                        public void onResponse(Call<RequestResponse> call, Response<RequestResponse> response) {
                            if (!isAdded()) return; // the screen was left: no context for a toast
                            RequestResponse requestResponse=response.body();
                            if (requestResponse!=null){
                                int status=requestResponse.getStatus();
                                // Any status other than REQUEST_OK is treated as a refusal, and
                                // the server's message appears in a Snackbar anchored on the send
                                // button.
                                if (status==Globals.REQUEST_OK){
                                    Toast.makeText(getContext(), "Un mail vous sera envoyé avec un nouveau mot de passe", Toast.LENGTH_LONG).show();
                                    alertDialog.dismiss();
                                }
                                else {
                                    Snackbar.make(view, "Erreur: "+requestResponse.getMessage(), Snackbar.LENGTH_LONG).show();
                                }
                            }
                            else {
                                Toast.makeText(getContext(), "Une erreur s'est produite. Veuillez réessayer", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<RequestResponse> call, Throwable t) {
                            Snackbar.make(view, "Problème de connexion. Veuillez réessayer", Snackbar.LENGTH_LONG).show();
                        }
                    });
                }
            });
            alertDialog.show();
        }

    }
}
