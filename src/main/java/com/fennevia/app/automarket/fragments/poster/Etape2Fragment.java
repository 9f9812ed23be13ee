/*
 * Second step of the posting form: it collects a title, a description, a price and a city spinner
 * position, prefilling them from any Etape2 saved in MyApplication. Back and next share one
 * listener class. Next validates the input, stores a new Etape2 and asks PosterActivity for
 * fragment 2; back hands off to the activity's back handling.
 */
package com.fennevia.app.automarket.fragments.poster;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.fennevia.app.automarket.R;
import com.fennevia.app.automarket.activities.PosterActivity;
import com.fennevia.app.automarket.models.Etape2;
import com.fennevia.app.automarket.utils.Globals;
import com.fennevia.app.automarket.utils.MyApplication;

public class Etape2Fragment extends Fragment {

    private Button precedentButton;
    private Button suivantButton;
    private EditText titreAnnonceEdit;
    private EditText commentAnnonceEdit;
    private EditText prixAnnonceEdit;
    private Spinner villeSpinner;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment Etape2Fragment.
     */
    public static Etape2Fragment newInstance() {
        Etape2Fragment fragment = new Etape2Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public Etape2Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vue = inflater.inflate(R.layout.fragment_etape2, container, false);

        precedentButton = (Button) vue.findViewById(R.id.precedent);
        suivantButton = (Button) vue.findViewById(R.id.suivant);

        titreAnnonceEdit = (EditText) vue.findViewById(R.id.titre_annonce);
        commentAnnonceEdit = (EditText) vue.findViewById(R.id.comment_annonce);
        prixAnnonceEdit = (EditText) vue.findViewById(R.id.prix_annonce);
        villeSpinner = (Spinner) vue.findViewById(R.id.ville_spinner);

        // Prefill happens before the listeners are attached; the saved value exists only after an
        // earlier successful next click.
        Etape2 etape2 = MyApplication.getInstance().getEtape2();

        if(etape2 != null){
            titreAnnonceEdit.setText(etape2.titreAnnonce);
            commentAnnonceEdit.setText(etape2.commentAnnonce);
            prixAnnonceEdit.setText(etape2.prixAnnonce);
            // villePos is the index saved at the last next click, so the same city entry is
            // reselected.
            villeSpinner.setSelection(etape2.villePos);
        }

        // Two separate instances of the same listener; each one decides what to do by comparing
        // the clicked view with precedentButton.
        precedentButton.setOnClickListener(new EtapeClickListener());
        suivantButton.setOnClickListener(new EtapeClickListener());
        return vue;
    }




    private class EtapeClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            if(view.equals(precedentButton)){

                // Leaves navigation to the activity's back behaviour instead of requesting a
                // fragment index.
                getActivity().onBackPressed();

            }else{
                String titre = titreAnnonceEdit.getText().toString();
                String comment = commentAnnonceEdit.getText().toString();
                String prix = prixAnnonceEdit.getText().toString();
                int villePos = villeSpinner.getSelectedItemPosition();
                String villeItem = (String) villeSpinner.getSelectedItem();


                // Title and description are mandatory and price may be empty. The category type is
                // read again from the Etape1 stored by step one, which step one saves only after
                // its own type check passed.
                if(!titre.isEmpty() && !comment.isEmpty() && (MyApplication.getInstance().getEtape1().categorieType == Globals.TYPE_OFFRE || MyApplication.getInstance().getEtape1().categorieType == Globals.TYPE_DEMANDE)){

                    // Price is stored as raw text, with no numeric parsing, alongside both the
                    // city position and its label.
                    Etape2 etape2 = new Etape2(titre, comment, prix, villePos, villeItem);
                    MyApplication.getInstance().setEtape2(etape2);

                    ((PosterActivity) getActivity()).changeFragment(2);
                }else{

                    Snackbar.make(view, "Veuillez remplir les champs obligatoires", Snackbar.LENGTH_LONG).show();

                }

            }
        }
    }



}
