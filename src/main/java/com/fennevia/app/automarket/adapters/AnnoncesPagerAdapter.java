/*
 * Supplies two pager pages, offers and requests. Each page's fragment is created with the same id
 * that was given to the adapter.
 */
package com.fennevia.app.automarket.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fennevia.app.automarket.R;
import com.fennevia.app.automarket.fragments.BasePagerFragment;
import com.fennevia.app.automarket.fragments.DemandePagerFragment;
import com.fennevia.app.automarket.fragments.OffresPagerFragment;

public class AnnoncesPagerAdapter extends FragmentStatePagerAdapter {
    private int fragmentId;
    private Context mContext;

    public AnnoncesPagerAdapter(Context context, FragmentManager fm, int id) {
        super(fm);
        fragmentId = id;
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        BasePagerFragment fragment;

        // Position 0 gives an offers fragment and position 1 a requests fragment. getCount limits
        // the pager to these two; any other position falls back to offers.
        if (position == 0)
            fragment = OffresPagerFragment.newInstance(fragmentId);
        else if (position == 1)
            fragment = DemandePagerFragment.newInstance(fragmentId);
        else
            fragment = OffresPagerFragment.newInstance(fragmentId);


        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Position 0 is titled offers and every other position requests.
        return position == 0 ? mContext.getString(R.string.offres_label) : mContext.getString(R.string.demandes_label);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
