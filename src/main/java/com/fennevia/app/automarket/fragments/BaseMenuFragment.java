/*
 * Base for menu screens that show a ViewPager of ad lists, each page being a BasePagerFragment.
 * Subclasses call inflateView, which builds the pager adapter from fragmentId (the car category
 * unless a subclass changes it) and registers a page-change listener. On each page change, the
 * listener looks up that page's fragment through MyApplication, with position 0 for offers and any
 * other position for requests. It then shows the activity's refresh menu item only when that
 * fragment holds a non-empty ad list.
 */
package com.fennevia.app.automarket.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fennevia.app.automarket.R;
import com.fennevia.app.automarket.activities.AnnoncesActivity;
import com.fennevia.app.automarket.adapters.AnnoncesPagerAdapter;
import com.fennevia.app.automarket.utils.Globals;
import com.fennevia.app.automarket.utils.MyApplication;

public abstract class BaseMenuFragment extends Fragment {

	protected AnnoncesPagerAdapter pagerAdapter;
	protected ViewPager viewPager;
    protected int fragmentId = R.id.nav_voiture;

    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        View vue = inflater.inflate(R.layout.fragment_base_menu, container, false);
        viewPager = (ViewPager) vue.findViewById(R.id.pager);

        // fragmentId must already hold the subclass's menu id here, because the adapter receives
        // its value at construction.
        pagerAdapter = new AnnoncesPagerAdapter(getContext(), getFragmentManager(), fragmentId);

        viewPager.addOnPageChangeListener(new PagerChangeListener());
        viewPager.setAdapter(pagerAdapter);

		return vue;
	}

	public int getCurrentPager() {
        // Asks the adapter for the fragment at the current position and casts it to
        // BasePagerFragment, so every page must be one.
        BasePagerFragment bf = (BasePagerFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        // An offers page gives TYPE_OFFRE, and any other page gives TYPE_DEMANDE.
        return (bf instanceof OffresPagerFragment) ? Globals.TYPE_OFFRE : Globals.TYPE_DEMANDE;
	}

    private class PagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            try {
                BasePagerFragment bf;
                if (position == 0) {
                    bf = MyApplication.getOffreFragment();
                } else {
                    bf = MyApplication.getDemandeFragment();
                }
                // The refresh item is hidden when the page's fragment is not registered yet, or
                // when its list is null or empty.
                if (bf != null && bf.annonces != null && !bf.annonces.isEmpty()) {
                    ((AnnoncesActivity) getActivity()).getMenu().findItem(R.id.menu_refresh).setVisible(true);
                } else {
                    ((AnnoncesActivity) getActivity()).getMenu().findItem(R.id.menu_refresh).setVisible(false);
                }
            } catch (NullPointerException e) {
                // A null activity, menu or menu item ends up here; the message is logged and also
                // shown in a long toast.
                Log.d("result>>>", e.getMessage());
                Toast.makeText(getContext(), "Null Pointer : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
