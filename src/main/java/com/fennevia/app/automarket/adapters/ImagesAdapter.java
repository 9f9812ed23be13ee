package com.fennevia.app.automarket.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennevia.app.automarket.R;
import com.fennevia.app.automarket.models.Photos;
import com.fennevia.app.automarket.utils.ApiClient;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The type Images adapter.
 */
public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ViewHolder> {

    /**
     * Entries may be null. A null entry is bound without loading anything, and its view cleared.
     */
    private List<Photos> photos;
    private Context context;

    /**
     * Instantiates a new Images adapter.
     *
     * @param photos the photos
     */
    public ImagesAdapter(List<Photos> photos) {
        this.photos = photos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the parent at creation, so binding depends on
        // onCreateViewHolder having run first, which RecyclerView guarantees.
        context = parent.getContext();

        View vue = LayoutInflater.from(context).inflate(R.layout.images_item, parent, false);

        return new ViewHolder(vue);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Photos photo = photos.get(position);

        // For a null entry nothing is loaded, and a reused view is cleared of the image it
        // showed before.
        if (photo != null)

            Picasso.with(context)
                    .load(ApiClient.getBaseUrl() + "ressources/"+photo.getUrl())
                    .placeholder(R.drawable.logo_load)
                    .error(R.drawable.logo_load)
                    .into(holder.photoView);
        else
            Picasso.with(context).load((String) null).into(holder.photoView);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    /**
     * The type View holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView photoView;

        /**
         * Instantiates a new View holder.
         *
         * @param itemView the item view
         */
        public ViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.photo);
        }
    }
}
