/*
 * Loads paged lists of ads from the web API into a RecyclerView and is shared by the offer and
 * request pages. Subclasses call inflateView, which reads the page size, sets type and categorie,
 * registers the page in MyApplication and starts the first loadData. A non-empty first page builds
 * an AnnonceAdapter, whose load-more callback fetches later pages at the current offset and
 * appends them. A pull to refresh, or refresh(), asks for ads newer than the first one shown and
 * prepends them. offset is shared by these paths and decides which page the next load-more
 * requests.
 */
package com.fennevia.app.automarket.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennevia.app.automarket.R;
import com.fennevia.app.automarket.activities.AnnoncesActivity;
import com.fennevia.app.automarket.activities.ItemActivity;
import com.fennevia.app.automarket.adapters.AnnonceAdapter;
import com.fennevia.app.automarket.interfaces.ApiInterface;
import com.fennevia.app.automarket.interfaces.OnLoadMoreListener;
import com.fennevia.app.automarket.interfaces.OnRecyclerItemClickListener;
import com.fennevia.app.automarket.models.Annonce;
import com.fennevia.app.automarket.utils.ApiClient;
import com.fennevia.app.automarket.utils.Globals;
import com.fennevia.app.automarket.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BasePagerFragment extends Fragment {
	protected RecyclerView recyclerView;
	protected TextView emptyView;
	protected ProgressBar progressBar;
	protected AnnonceAdapter adapter;
	protected SwipeRefreshLayout refreshLayout;
	protected Handler handler;
	private ImageView emptyImage;
	protected int fragmentId; // contient la valeur de l'id du fragment
	/**
	 * Category sent to the API, set by setupVariable from fragmentId: -1 for the home menu, 1 to 4
	 * for the others, and unchanged (0 on a new fragment) for an id the switch does not list.
	 */
	protected int categorie = 0;
	protected int type = 0;
	/**
	 * Start index of the next page to request; inflateView resets it to 0, each loaded page adds
	 * limit, and each refresh adds the number of prepended ads.
	 */
	protected int offset = 0;
	/**
	 * Page size, read from the integer resource in inflateView; every paged request asks for this
	 * many ads.
	 */
	protected int limit;
	/**
	 * Replaced by each first-page reply body; while a later page loads, its last element is a null
	 * entry that stands for the progress row.
	 */
	protected List<Annonce> annonces;
	private AnnoncesActivity activity;
	private View emptyLayout;
	public MyRefreshListener refreshListener = new MyRefreshListener();
	// After a failed page, the user's next drag clears loading, so scrolling to the end asks it
	// again. Clearing it at once would ask again at every layout while the network is down.
	private RecyclerView.OnScrollListener loadAgainOnDrag = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView view, int state) {
			if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
				// Removes itself, so only the first drag after a failure resets loading.
				view.removeOnScrollListener(this);
				adapter.setLoaded();
			}
		}
	};
	/**
	 * Progress dialog, shown only for loads started with showDialog true, such as a tap on the
	 * empty layout.
	 */
	private AlertDialog alertDialog;
	
	protected View inflateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		limit = getResources().getInteger(R.integer.limit);
		// Must run before loadData, because the request sends type and categorie.
		setupVariable();

		alertDialog = new AlertDialog.Builder(getContext())
				.setView(R.layout.progress_item)
				.create();

		View view = inflater.inflate(R.layout.fragment_base_pager, container, false);

		// A new inflation starts again from an empty list and the first page.
		annonces = new ArrayList<>();
		offset = 0;

		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		emptyView = (TextView) view.findViewById(R.id.empty_view);
		emptyLayout = view.findViewById(R.id.empty_layout);
		emptyImage = (ImageView) view.findViewById(R.id.connecting_image);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
		activity = (AnnoncesActivity) getActivity();
		// Registering lets BaseMenuFragment find this page by its type; any subclass other than
		// OffresPagerFragment is cast to DemandePagerFragment.
		if (this instanceof OffresPagerFragment) {
			MyApplication.setOffreFragment((OffresPagerFragment) this);
		} else {
			MyApplication.setDemandeFragment((DemandePagerFragment) this);
		}

		// Two columns in landscape and one otherwise; onConfigurationChanged repeats the same
		// choice when the orientation changes without the view being recreated.
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT){
			recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE){
			recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
		} else {
			recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		}
		refreshLayout.setOnRefreshListener(refreshListener);

		emptyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the empty or error layout retries the first load, with the progress
				// dialog shown.
				loadData(true);
			}
		});

		// Only the progress bar shows until the first reply chooses between the list and the empty
		// layout.
		refreshLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		handler = new Handler(); // pour la mise à jour de l'UI en asynchrone

		// chargement des données
		loadData(false);
		refreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);

		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration config){
		super.onConfigurationChanged(config);
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT){
			recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE){
			recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
		} else {
			recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		}
	}

    /**
     * Méthode mettant à jour les variables intances
     */
	private void setupVariable() {
		if (this instanceof OffresPagerFragment) {
			type = Globals.TYPE_OFFRE;
		} else {
			type = Globals.TYPE_DEMANDE;
		}
		
		// Example: fragmentId nav_moto gives categorie 2.
		switch (fragmentId){ // initialisation de la valeur de la categorie
			case R.id.nav_accueil :
				categorie = -1;
				break;
			case R.id.nav_voiture :
				categorie = 1;
				break;
			case R.id.nav_moto :
				categorie = 2;
				break;
			case R.id.nav_piece_detachee :
				categorie = 3;
				break;
			case R.id.nav_location:
				categorie = 4;
				break;
			default :
				break;
		}
	}

    /**
     * Methode qui charge les données dans la liste
     */
	protected void loadData(final boolean showDialog) {

        if (showDialog) {
            alertDialog.show();
        }

		//create an adapter for interacting with the API
		final ApiInterface apiInterface = ApiClient.createService(
				ApiInterface.class,
				getString(R.string.api_username),
				getString(R.string.api_password)
		);

		Call<List<Annonce>> call = apiInterface.getAnnonces(categorie, type, offset, limit);

		call.enqueue(new Callback<List<Annonce>>() {
			@Override
			public void onResponse(Call<List<Annonce>> call, Response<List<Annonce>> response) {

                // isAdded keeps the dismiss from running after the fragment has been detached
                // before the reply.
                if (showDialog && isAdded()) {
                    alertDialog.dismiss();
                }

				// Retrofit gives a null body for an error HTTP status; that case goes to the last
				// branch below.
				annonces = response.body();

				if (annonces != null) {

					AnnoncesActivity ac = (AnnoncesActivity) getActivity();
					if (ac != null) {
						// The refresh item is shown for any successful reply, including an empty
						// list.
						ac.getMenu().findItem(R.id.menu_refresh).setVisible(true);
					}

					if (annonces.size() > 0){
						// The offset advances by limit, not by the count received. Example: with limit
						// 10 and 4 ads returned, offset becomes 10. An empty list keeps it, so a retry
						// asks the first page again.
						offset += limit;

						// Each non-empty first page builds a new adapter and attaches fresh click
						// and load-more listeners to it.
						adapter = new AnnonceAdapter(annonces, recyclerView, getActivity());
						recyclerView.setAdapter(adapter);
						adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
							@Override
							public void onRecyclerItemClick(View vue, int position) {
								Intent intent = new Intent(getContext(), ItemActivity.class);
								// Reads the ad at the clicked position from the annonces field and
								// sends it to ItemActivity as an extra.
								Annonce annonce = annonces.get(position);
								intent.putExtra(Globals.ANNONCE_EXTRA, annonce);
								startActivity(intent);
							}
						});

						adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
							@Override
							public void onLoadMore() {
								//add loading progress view
								Handler h = new Handler();
								// The null entry is appended in a posted runnable, so it lands
								// after onLoadMore returns; both reply handlers remove the last
								// element, assuming it is that entry.
								h.post(new Runnable() {
									@Override
									public void run() {
										annonces.add(null);
										adapter.notifyItemInserted(annonces.size() - 1);
									}
								});

								// Uses offset as it stands now, after the advances made by earlier
								// pages and refreshes.
								Call<List<Annonce>> call = apiInterface
										.getAnnonces(categorie, type, offset, limit);
								call.enqueue(new Callback<List<Annonce>>() {
									@Override
									public void onResponse(Call<List<Annonce>> call, Response<List<Annonce>> response) {
										List<Annonce> alist = response.body();

										//remove loading view
										annonces.remove(annonces.size() - 1);
										// The null entry sat at index size-1 before removal, which
										// equals size after it. Example: 10 ads plus the entry
										// give size 11; removing the entry leaves 10, and index 10
										// is reported as removed.
										adapter.notifyItemRemoved(annonces.size());

										if (alist != null) {
											offset += limit;

											for (int i = 0; i < alist.size(); i++) {
												annonces.add(alist.get(i));
												adapter.notifyItemInserted(annonces.size() - 1);
											}

											// An empty page is the end of the list: loading stays set, so no more pages are asked.
											if (alist.size() > 0) {
												adapter.setLoaded();
											}
										} else {
											// A null body, meaning an error status, takes the same
											// retry-on-drag path as a network failure.
											recyclerView.addOnScrollListener(loadAgainOnDrag);
											Log.d("#############", "Erreur de chargement. Veuillez réessayer");
										}
									}

									@Override
									public void onFailure(Call<List<Annonce>> call, Throwable t) {
										//remove loading view
										annonces.remove(annonces.size() - 1);
										adapter.notifyItemRemoved(annonces.size());
										recyclerView.addOnScrollListener(loadAgainOnDrag);
										// The toast needs a context, so it is shown only while the
										// fragment is attached.
										if (isAdded())
											Toast.makeText(getContext(), "Problème de connexion. Veuillez réessayer", Toast.LENGTH_LONG).show();
									}
								});
							}
						});

						refreshLayout.setVisibility(View.VISIBLE);
						// The floating button is shown only while the activity's current fragment
						// is a pager page.
						if (activity.getCurrentFragment() instanceof BasePagerFragment)
							activity.getFloatingButton().show();
						emptyLayout.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
					} else {
						refreshLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						emptyView.setText("Annonces Vide");
						emptyImage.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						if (activity.getCurrentFragment() instanceof BasePagerFragment)
							activity.getFloatingButton().show();
					}
				} else {
					// An error status shows the empty layout with whatever text and image it
					// already has, and hides the floating button.
					refreshLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					activity.getFloatingButton().hide();
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Call<List<Annonce>> call, Throwable t) {

                if (showDialog && isAdded()) {
                    alertDialog.dismiss();
                }

				// A network failure shows the empty layout with the connection image and a retry
				// message; tapping it calls loadData again.
				refreshLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				emptyImage.setVisibility(View.VISIBLE);
                Log.d("BasePagerFragment", t.getMessage());
				emptyView.setText("Problème de connexion. Veuillez réessayer");
				progressBar.setVisibility(View.GONE);
				activity.getFloatingButton().hide();
			}
		});
	}

	// Gestion du rafraichissement
	protected class MyRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh() {
			final ApiInterface apiInterface = ApiClient.createService(
					ApiInterface.class,
					getString(R.string.api_username),
					getString(R.string.api_password)
			);

			// The ad at index 0 is treated as the newest, since refreshes prepend there. With a
			// null or empty list, the literal date below is sent instead.
			String lastDate = ((annonces != null) && (annonces.size() > 0)) ? annonces.get(0).getDate() : "0000-00-00";
			Call<List<Annonce>> call = apiInterface.getLastAnnonces(categorie, type, lastDate);
			call.enqueue(new Callback<List<Annonce>>() {
				@Override
				public void onResponse(Call<List<Annonce>> call, Response<List<Annonce>> response) {
					// This local list shadows the field; the field is reached through
					// BasePagerFragment.this.
					List<Annonce> annonces = response.body();
					// With new ads but no adapter yet, the whole first page is loaded through
					// loadData instead of being prepended.
					if ((annonces != null) && (annonces.size() > 0) && (adapter == null)) {
						// A first load that found nothing built no adapter: load the list afresh.
						loadData(false);
					} else if ((annonces != null) && (annonces.size() > 0)){
						// offset grows by the number of prepended ads, so the next load-more skips
						// past them. Example: offset 10 with 3 new ads becomes 13.
						offset += annonces.size();
						// Walking the reply backwards and inserting each ad at index 0 keeps the
						// reply's order at the top: for a reply A, B, C, the list starts A, B, C.
						for (int i = annonces.size() - 1; i >= 0; i--) {
							Annonce annonce = annonces.get(i);
							BasePagerFragment.this.annonces.add(0, annonce);
						}
						adapter.notifyItemRangeInserted(0, annonces.size());
						recyclerView.scrollToPosition(0);
					} else {
						Log.d("add>>>", "annonces null");
					}
					// The spinner stops after every response, whether or not anything was added.
					refreshLayout.setRefreshing(false);
				}

				@Override
				public void onFailure(Call<List<Annonce>> call, Throwable t) {
					refreshLayout.setRefreshing(false);
				}
			});
		}
	}

    public void refresh() {
        // Posted to the layout, so the spinner is turned on and the same request as a pull is sent
        // on the UI thread, once the layout handles its queue.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                refreshListener.onRefresh();
            }
        });
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {}
	
}
