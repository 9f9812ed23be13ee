/*
 * Runs a listing search built from three intent extras (category, type and text) and shows the
 * result as a list, a "no result" message or an error message. fetchResult handles both the first
 * intent and any later one delivered through onNewIntent, so a new search replaces the shown
 * results in the same screen. The call is made asynchronously through Retrofit with credentials
 * taken from string resources. The loading dialog is shown before the call is queued and dismissed
 * in both callbacks, and neither callback touches the views once the activity is finishing.
 */
package com.fennevia.app.automarket.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fennevia.app.automarket.R;
import com.fennevia.app.automarket.adapters.AnnonceAdapter;
import com.fennevia.app.automarket.interfaces.ApiInterface;
import com.fennevia.app.automarket.interfaces.OnRecyclerItemClickListener;
import com.fennevia.app.automarket.models.Annonce;
import com.fennevia.app.automarket.utils.ApiClient;
import com.fennevia.app.automarket.utils.Globals;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Holds the body of the latest response. The click listener reads positions from this field at
     * click time, so it must stay the same list that the current adapter was given.
     */
    private List<Annonce> annonces;
    private TextView emptyView;
    private View contentView;
    private AlertDialog loadingDialog;

    private AnnonceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = (TextView) findViewById(R.id.empty_view);

        contentView = findViewById(R.id.content_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A single dialog is created here and reused for every search run by this screen.
        loadingDialog = new AlertDialog.Builder(this).setView(
                R.layout.progress_item).create();

        setSupportActionBar(toolbar);

        // fetchResult may call finish(), but that does not stop onCreate, so the lines below still
        // run.
        fetchResult(getIntent());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        fetchResult(intent);
    }

    private void fetchResult(Intent intent) {
        // -1 is the default that marks a missing category or type extra.
        int cate = intent.getIntExtra(Globals.SEARCH_CATEGORIE, -1);
        int type = intent.getIntExtra(Globals.SEARCH_TYPE, -1);
        final String text = intent.getStringExtra(Globals.SEARCH_TEXT);

        setTitle("Recherche: \"" + text + "\"");

        // Missing or whitespace-only text counts as empty. Any failed check shows a toast and
        // closes the screen without calling the service.
        if (cate == -1 || type == -1 || text == null || text.trim().equals("")) {
            Toast.makeText(this, "Veuillez bien remplir le formulaire de recherche", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // A new service is built for each search, with the API credentials from resources.
        ApiInterface service = ApiClient.createService(ApiInterface.class, getString(R.string.api_username), getString(R.string.api_password));
        loadingDialog.show();
        Call<List<Annonce>> call = service.searchAnnonce(cate, type, text);
        call.enqueue(new Callback<List<Annonce>>() {
            @Override
            public void onResponse(Call<List<Annonce>> call, Response<List<Annonce>> response) {

                // The response can arrive after the screen has been closed; in that case the
                // dialog and the views are left alone.
                if (!isFinishing()) {
                    loadingDialog.dismiss();

                    // Retrofit gives a null body for an unsuccessful HTTP response, which lands in
                    // the loading-error branch below.
                    annonces = response.body();

                    if (annonces != null) {
                        if (annonces.size() > 0) {

                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);

                            // Each response gets a new adapter. Scroll-driven loading is switched
                            // off because a search result arrives in one piece.
                            adapter = new AnnonceAdapter(annonces, recyclerView, SearchActivity.this);

                            adapter.setActiveOnLoad(false);

                            recyclerView.setAdapter(adapter);

                            adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
                                @Override
                                public void onRecyclerItemClick(View vue, int position) {
                                    // ouverture de l'activite du detail de l'annonce
                                    Intent intent = new Intent(getApplicationContext(), ItemActivity.class);

                                    // Positions index the annonces field, which a later search
                                    // reassigns together with the new adapter, so the two stay in
                                    // step.
                                    final Annonce a = annonces.get(position);

                                    intent.putExtra(Globals.ANNONCE_EXTRA, a);
                                    startActivity(intent);
                                }
                            });

                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText("Il n'y a pas de resultat pour votre recherche");
                        }

                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText("Erreur de chargement. Veuillez réessayer");
                    }
                }
            }

            // Called for a transport error or a response that could not be converted, as opposed
            // to a reply with an error status.
            @Override
            public void onFailure(Call<List<Annonce>> call, Throwable t) {
                if (!isFinishing()) {
                    loadingDialog.dismiss();

                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("Problème de connexion. Veuillez réessayer");
                }

            }
        });
    }
}
