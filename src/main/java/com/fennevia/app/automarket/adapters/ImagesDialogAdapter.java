package com.fennevia.app.automarket.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennevia.app.automarket.R;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows local image files given by path. Picasso decodes each one off the main thread, scaled
 * down to its view.
 */
public class ImagesDialogAdapter extends RecyclerView.Adapter<ImagesDialogAdapter.ViewHolder> {

    private String[] photos;
    private Context context;

    public ImagesDialogAdapter(String[] photos) {
        this.photos = photos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        View vue = LayoutInflater.from(context).inflate(R.layout.images_item, parent, false);

        return new ViewHolder(vue);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        String photo = photos[position];

        // A null path clears a reused view and cancels its pending load.
        if (photo != null) {

            Picasso.with(context).load(new File(photo)).fit().centerCrop().into(holder.photoView);
        } else {
            Picasso.with(context).load((File) null).into(holder.photoView);
        }
    }

    @Override
    public int getItemCount() {
        return photos.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView photoView;

        public ViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.photo);
        }
    }
}
