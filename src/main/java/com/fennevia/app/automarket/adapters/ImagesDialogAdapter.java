package com.fennevia.app.automarket.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennevia.app.automarket.R;

/**
 * Shows local image files given by path. Each one is decoded on the main thread, at full size,
 * while it is bound.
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

        // A null path leaves a reused view unchanged. decodeFile returns null for an unreadable
        // file, which clears the view.
        if (photo != null) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_8888 uses four bytes per pixel, so a 4000×3000 photo takes about 48 MB.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(photo, options);
            holder.photoView.setImageBitmap(bitmap);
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
