/*
 * Binds a list of listings to a RecyclerView, where a null entry is drawn as a progress row. When
 * the RecyclerView uses a LinearLayoutManager, the constructor adds a scroll listener: while
 * loading is enabled and the user nears the end, it calls onLoadMore once and then stays silent
 * until the owner calls setLoaded. Each listing row loads its first photo with Picasso and shows
 * the name, place, date, price, photo count and a call button that opens the dialer. Row clicks go
 * to the registered listener with the row's current adapter position. The adapter keeps the
 * caller's list itself and reads it directly, so items or null entries the owner adds become
 * visible once it notifies the adapter.
 */
package com.fennevia.app.automarket.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennevia.app.automarket.R;
import com.fennevia.app.automarket.interfaces.OnLoadMoreListener;
import com.fennevia.app.automarket.interfaces.OnRecyclerItemClickListener;
import com.fennevia.app.automarket.models.Annonce;
import com.fennevia.app.automarket.utils.ApiClient;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

/**
 * The type Annonce adapter.
 */
public class AnnonceAdapter extends RecyclerView.Adapter {

    /**
     * The same list instance the caller passed in. Every count, view type and bind reads it
     * directly.
     */
    private List<Annonce> annonceList;
    private OnRecyclerItemClickListener onRecyclerItemClickListener;
    private Activity activity;

    /**
     * A non-null entry uses the listing layout and a null entry uses the progress layout.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_PROG = 2;

    /**
     * Load-more fires when the last visible position is within 2 of the item count, and only when
     * the list holds at least 2 entries.
     */
    private int visibleThreshold = 2;
    /**
     * Both values are refreshed on every scroll event and are used only inside the scroll
     * listener.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Defaults to true. When false, the scroll listener skips the load-more check entirely.
     */
    private boolean activeOnLoad = true;
    /**
     * Set when load-more fires and cleared only by setLoaded, so a burst of scroll events triggers
     * only one load.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Instantiates a new Annonce adapter.
     *
     * @param items        the items
     * @param recyclerView the recycler view
     * @param activity     the activity
     */
    public AnnonceAdapter(List<Annonce> items, RecyclerView recyclerView, Activity activity) {
        this.annonceList = items;
        this.activity = activity;

        // The layout manager must already be set when the adapter is built. With any other kind of
        // manager, or none, no scroll listener is added and onLoadMore is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (activeOnLoad) {

                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                        // Example: with 10 items and the last visible position at 8, 10 <= 8 + 2
                        // holds and a load starts. At position 7, 10 <= 9 fails. totalItemCount
                        // also counts a null progress entry.
                        if (annonceList.size() >= visibleThreshold && !loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }

                            // The flag is set even when no listener is registered, so further
                            // scrolling does nothing until setLoaded is called.
                            loading = true;
                        }
                    }
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on whether the entry is null.
        return annonceList.get(position) != null ? TYPE_ITEM : TYPE_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        if (viewType == TYPE_ITEM) {
            View vue = LayoutInflater.from(parent.getContext()).inflate(R.layout.annonce_item, parent, false);
            vh = new AnnonceViewHolder(vue);
        } else {
            View vue = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_adapter_item, parent, false);
            vh = new ProgressViewHolder(vue);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Any holder that is not a listing holder is a progress holder, created for a null entry.
        if (holder instanceof AnnonceViewHolder) {

            final AnnonceViewHolder avh = (AnnonceViewHolder) holder;
            final Annonce a = annonceList.get(position);

            // The first photo's path is appended to the API base URL plus "ressources/". Without
            // photos, a load of "#" is still issued, so the placeholder replaces any photo a
            // recycled row showed before.
            if (a.getPhotos() != null && a.getPhotos().size() > 0)

                Picasso.with(activity)
                        .load(ApiClient.getBaseUrl() + "ressources/" + a.getPhotos().get(0).getUrl())
                        .placeholder(R.drawable.logo_load)
                        .error(R.drawable.logo_load)
                        .into(avh.photoView);

            else
                Picasso.with(activity)
                        .load("#")
                        .placeholder(R.drawable.logo_load)
                        .error(R.drawable.logo_load)
                        .into(avh.photoView);

            // The name is upper-cased with French locale rules.
            avh.nomView.setText(a.getNom().toUpperCase(Locale.FRENCH));

            // The place "Autre" hides the place row with INVISIBLE, which keeps its space so rows
            // keep the same height.
            if(!a.getLieu().equals("Autre")) {
                avh.villeLayout.setVisibility(View.VISIBLE);
                avh.villeView.setText(a.getLieu());
            }
            else
                avh.villeLayout.setVisibility(View.INVISIBLE);

            avh.heureView.setText(a.getDate());

            // A missing or blank price sets empty text instead of skipping the call, because a
            // recycled row would otherwise show an older price.
            if (a.getPrix() != null && !a.getPrix().trim().isEmpty())
                avh.prixView.setText(a.getPrix() + " Fcfa");
            else
                avh.prixView.setText("");

            // The phone number is read when the button is clicked, not when the row is bound. A
            // blank number shows a message instead of opening the dialer.
            avh.callView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String phone = a.getAnnonceur().getTelephone();
                    if (phone.trim().isEmpty()) {
                        Toast.makeText(activity, "Vous n'avez spécifié de numéro de téléphone", Toast.LENGTH_LONG).show();
                    } else {
                        // The dialer needs no permission: the user places the call there.
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + phone));
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, "Pas d'application d'appel installée", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            // Both branches set the visibility, because recycled rows keep whatever state they had
            // before.
            if (!a.getAnnonceur().isShowNumber())
                avh.callView.setVisibility(View.GONE);
            else
                avh.callView.setVisibility(View.VISIBLE);

            // With no photo list the count shows 0.
            avh.numPhotoView.setText(String.valueOf(a.getPhotos() != null ? a.getPhotos().size() : 0));

            // getAdapterPosition is read at click time, so it follows rows that have moved since
            // binding. It can be RecyclerView.NO_POSITION if the row was just removed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onRecyclerItemClickListener != null) {
                        onRecyclerItemClickListener.onRecyclerItemClick(view, holder.getAdapterPosition());
                    }
                }
            });

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // The count includes any null progress entries.
        return annonceList.size();
    }

    /**
     * Sets on recycler item click listener.
     *
     * @param onRecyclerItemClickListener the on recycler item click listener
     */
    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener) {
        this.onRecyclerItemClickListener = onRecyclerItemClickListener;
    }

    /**
     * Is active on load boolean.
     *
     * @return the boolean
     */
    public boolean isActiveOnLoad() {
        return activeOnLoad;
    }

    /**
     * Sets active on load.
     *
     * @param activeOnLoad the active on load
     */
    public void setActiveOnLoad(boolean activeOnLoad) {
        // Read on every scroll event, so it can be changed at any time, including after the
        // adapter is attached.
        this.activeOnLoad = activeOnLoad;
    }

    /**
     * Sets loaded.
     */
// appeler après chaque chargement de données
    public void setLoaded() {
        // Clearing the flag lets the scroll check fire again. Until this is called, no further
        // onLoadMore calls are made.
        loading = false;

    }

    /**
     * Sets on load more listener.
     *
     * @param loadMoreListener the load more listener
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        // May be null. The threshold check still sets loading in that case.
        this.onLoadMoreListener = loadMoreListener;
    }

    /**
     * The type Annonce view holder.
     */
    public static class AnnonceViewHolder extends RecyclerView.ViewHolder {

        /**
         * The Photo view.
         */
        public ImageView photoView;
        /**
         * The Nom view.
         */
        public TextView nomView;
        /**
         * The Ville view.
         */
        public TextView villeView;
        /**
         * The Heure view.
         */
        public TextView heureView;
        /**
         * The Prix view.
         */
        public TextView prixView;
        /**
         * The Call view.
         */
        public ImageView callView;
        /**
         * The Num photo view.
         */
        public TextView numPhotoView;
        /**
         * The Ville layout.
         */
        public View villeLayout;

        /**
         * Instantiates a new Annonce view holder.
         *
         * @param itemView the item view
         */
        public AnnonceViewHolder(View itemView) {
            // Each view is looked up once per inflated row and kept for every later bind of that
            // row.
            super(itemView);

            photoView = (ImageView) itemView.findViewById(R.id.photo);
            numPhotoView = (TextView) itemView.findViewById(R.id.num_photo);
            callView = (ImageView) itemView.findViewById(R.id.call_button);
            nomView = (TextView) itemView.findViewById(R.id.nom);
            villeView = (TextView) itemView.findViewById(R.id.ville);
            heureView = (TextView) itemView.findViewById(R.id.heure);
            prixView = (TextView) itemView.findViewById(R.id.prix);
            villeLayout = itemView.findViewById(R.id.ville_layout);
        }
    }

    /**
     * The type Progress view holder.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * The Progress bar.
         */
        public ProgressBar progressBar;

        /**
         * Instantiates a new Progress view holder.
         *
         * @param itemView the item view
         */
        public ProgressViewHolder(View itemView) {
            super(itemView);
            // The bar is set to indeterminate each time the row is bound.
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }
    }


}
