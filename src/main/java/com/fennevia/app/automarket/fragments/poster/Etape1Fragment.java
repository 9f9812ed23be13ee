/*
 * First step of a multi-step posting form: it collects photo paths, a category chosen in a spinner
 * and an offer-or-request type. It then saves them as an Etape1 in the MyApplication singleton and
 * asks PosterActivity to show fragment 1. Photos arrive either through the image picker library's
 * MyPickListener on newer devices or through CustomPhotosGalleryActivity via onActivityResult.
 * Both paths write the shared images field and refresh the photo count label and the show-images
 * link. When the view is rebuilt, a previously saved Etape1 restores the category, the type and
 * the photos.
 */
package com.fennevia.app.automarket.fragments.poster;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fennevia.app.automarket.R;
import com.fennevia.app.automarket.activities.CustomPhotosGalleryActivity;
import com.fennevia.app.automarket.activities.PosterActivity;
import com.fennevia.app.automarket.fragments.ImagesSelectedDialog;
import com.fennevia.app.automarket.models.Etape1;
import com.fennevia.app.automarket.utils.Globals;
import com.fennevia.app.automarket.utils.MyApplication;

import java.util.ArrayList;

import net.yazeed44.imagepicker.model.ImageEntry;
import net.yazeed44.imagepicker.util.Picker;

public class Etape1Fragment extends Fragment {

    private static final String TAG = Etape1Fragment.class.getSimpleName();
    /**
     * Request code given to startActivityForResult for the gallery activity and matched again in
     * onActivityResult.
     */
    public static final int PICK_MULTIPLE_IMAGE = 1;

    private Button suivantButton;
    private RadioButton offreButton;
    private RadioButton demandeButton;
    private TextView numPhotoInfoView;
    private TextView showImageView;
    private Spinner categorieSpinner;
    private ImageView ajouterPhotoView;
    private ArrayAdapter<String> categorieAdapter;


    /**
     * Selected photo paths, null until a pick or a restore; the show-images dialog and the next
     * button both read it.
     */
    private String[] images;
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment Etape1Fragment.
     */
    public static Etape1Fragment newInstance() {
        Etape1Fragment fragment = new Etape1Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public Etape1Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vue = inflater.inflate(R.layout.fragment_etape1, container, false);

        suivantButton = (Button) vue.findViewById(R.id.suivant);
        offreButton = (RadioButton) vue.findViewById(R.id.offre_button);
        demandeButton = (RadioButton) vue.findViewById(R.id.demande_button);
        numPhotoInfoView = (TextView) vue.findViewById(R.id.num_photo_info);
        showImageView = (TextView) vue.findViewById(R.id.show_image);
        categorieSpinner = (Spinner) vue.findViewById(R.id.categorie_spiner);
        ajouterPhotoView = (ImageView) vue.findViewById(R.id.ajouterphoto);

        suivantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When neither radio button is checked this yields TYPE_DEMANDE, but the check
                // below rejects that case anyway.
                int cateType = offreButton.isChecked()?Globals.TYPE_OFFRE:Globals.TYPE_DEMANDE;
                int catePos = categorieSpinner.getSelectedItemPosition();
                String cateItem = (String) categorieSpinner.getSelectedItem();

                // Position 0 of the category array counts as no choice: catePos 3 with Offre
                // checked passes, catePos 0 never does. Photos are not required, so images may
                // still be null.
                if(catePos != 0 && (offreButton.isChecked() || demandeButton.isChecked()) ){

                    Log.d("result>>>", "ok = "+catePos+" et "+cateItem);

                    Etape1 etape1 = new Etape1(images, catePos, cateItem, cateType);
                    // Kept in the application singleton so the choices outlive this fragment's
                    // view; read back below when the view is rebuilt and by step two.
                    MyApplication.getInstance().setEtape1(etape1);

                    ((PosterActivity) getActivity()).changeFragment(1);

                }else {

                    Snackbar.make(view, "Veuillez bien rempir la première étape du formulaire", Snackbar.LENGTH_LONG).show();

                }


            }
        });
        // Starts the counter at 0; the restore block below overwrites it when saved photos exist.
        numPhotoInfoView.setText(getString(R.string.num_photo_info, 0));
        ajouterPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 15 and above the picker library is used; older devices fall back to the
                // app's own gallery, which returns paths under Globals.IMAGE_URLS.
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

                    // The picker delivers its results to MyPickListener, not to onActivityResult,
                    // and caps the selection at Globals.MAX_SELECTED_PHOTOS.
                    new Picker.Builder(getContext(), new MyPickListener(), R.style.photoPicker)
                            .setLimit(Globals.MAX_SELECTED_PHOTOS)
                            .build()
                            .startActivity();

                }else {

                    Intent intent = new Intent(getContext(), CustomPhotosGalleryActivity.class);
                    startActivityForResult(intent, PICK_MULTIPLE_IMAGE);

                }

            }
        });

        showImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagesSelectedDialog dialog = new ImagesSelectedDialog();
                // Hands over the current array, which is null if nothing was picked or restored.
                dialog.setImages(images);
                dialog.show(getFragmentManager(), Etape1Fragment.TAG);
            }
        });

        final String[] categories = getResources().getStringArray(R.array.categorie_entries);
        // getView inflates simple_text_drop_down for the closed spinner on every call, ignoring
        // convertView; the open list keeps the simple_list_item_1 rows given to the constructor.
        categorieAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, categories){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View v = inflater.inflate(R.layout.simple_text_drop_down, parent, false);
                TextView textView = (TextView) v.findViewById(R.id.drop_down);
                textView.setText(categories[position]);
                return v;

            }
        };
        categorieSpinner.setAdapter(categorieAdapter);

        // Non-null when the user has passed step one before, for example after going back from
        // step two.
        Etape1 etape1 = MyApplication.getInstance().getEtape1();
        if(etape1 != null){


            images = etape1.images;
            // The position saved at the next click is reused as the index, so the same category
            // entry is selected again.
            categorieSpinner.setSelection(etape1.categoriePos);
            if(etape1.categorieType == Globals.TYPE_OFFRE){
                offreButton.setChecked(true);
                demandeButton.setChecked(false);
            }else{
                offreButton.setChecked(false);
                demandeButton.setChecked(true);
            }
            // The link and count change only when photos exist; otherwise they keep their layout
            // defaults and the 0 count.
            if(images != null && images.length > 0){

                showImageView.setVisibility(View.VISIBLE);

                numPhotoInfoView.setText(getString(R.string.num_photo_info, images.length));
            }

        }

        return vue;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case PICK_MULTIPLE_IMAGE:
                if (resultCode == Activity.RESULT_OK){

                    // Replaces the previous selection entirely, even when the extra is absent or
                    // empty.
                    images = data.getStringArrayExtra(Globals.IMAGE_URLS);
                    if(images != null && images.length > 0){

                        showImageView.setVisibility(View.VISIBLE);

                        Toast.makeText(getContext(), "Les photos ont été chargées", Toast.LENGTH_LONG).show();
                        numPhotoInfoView.setText(getString(R.string.num_photo_info, images.length));
                    }else {
                        Toast.makeText(getContext(), "Aucune image n'est selectionnée" , Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getContext(), "Aucune image n'est selectionnée" , Toast.LENGTH_LONG).show();
                }
        }

    }


    /**
     * Receives results from the picker library started in the add-photo click handler.
     */
    private class MyPickListener implements Picker.PickListener{

        @Override
        public void onPickedSuccessfully(final ArrayList<ImageEntry> arrayList) {
            // The array is sized to every entry, videos included, and video slots stay null. For
            // example, three entries with one video give length 3 with one null element, and the
            // label shows 3.
            images = new String[arrayList.size()];

            for(int i = 0 , length = arrayList.size() ; i < length ; i++){

                if(!arrayList.get(i).isVideo){
                    String path = arrayList.get(i).path;
                    images[i] = path;
                    Log.d("result>>>", path);
                }
            }

            // Runs without a size check, so an empty result still shows the link and a count of 0.
            showImageView.setVisibility(View.VISIBLE);

            Toast.makeText(getContext(), "Les photos ont été chargées", Toast.LENGTH_LONG).show();
            numPhotoInfoView.setText(getString(R.string.num_photo_info, images.length));

        }

        /**
         * Cancelling leaves any earlier selection in images untouched.
         */
        @Override
        public void onCancel() {

        }
    }


}
