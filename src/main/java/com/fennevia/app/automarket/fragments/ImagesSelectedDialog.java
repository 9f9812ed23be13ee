/*
 * Shows an array of image strings in a two-column grid through ImagesDialogAdapter. The caller
 * passes the array with setImages before showing the dialog. onSaveInstanceState stores it under
 * the "images" key so onCreateView can restore it after recreation, when the setter is not called
 * again.
 */
package com.fennevia.app.automarket.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.fennevia.app.automarket.R;
import com.fennevia.app.automarket.adapters.ImagesDialogAdapter;

public class ImagesSelectedDialog extends DialogFragment {


    private RecyclerView recyclerView;
    private ImagesDialogAdapter adapter;
    private String[] images;

    @Override
    public void onResume() {
        super.onResume();
        // Sized in onResume because the dialog window only exists once the dialog is created; the
        // width is forced to the full screen width so the grid is not squeezed.
        Window window=getDialog().getWindow();
        window.setLayout(getResources().getDisplayMetrics().widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    public void setImages(String[] images){
        this.images=images;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("images", images);
    }
    
    public ImagesSelectedDialog() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vue=inflater.inflate(R.layout.dialog_images_selected, container, false);
        // After recreation the field starts null, so the saved array takes its place.
        if (savedInstanceState!=null) images=savedInstanceState.getStringArray("images");

        if (images!=null){
            recyclerView=(RecyclerView) vue.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(),2));
            adapter=new ImagesDialogAdapter(images);
            recyclerView.setAdapter(adapter);
        }
        else {
            // Without images the empty layout is still returned, and a Toast reports the missing
            // data.
            Toast.makeText(getContext(), "Pas de données", Toast.LENGTH_LONG).show();
        }

        return vue;
    }
}
