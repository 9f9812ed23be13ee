package com.fennevia.app.automarket.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennevia.app.automarket.utils.Config;

/**
 * The offers (type 1) page of a menu screen. Its argument is the navigation id of the category.
 */
public class OffresPagerFragment extends BasePagerFragment {

    public static OffresPagerFragment newInstance(int fragmentId) {
        OffresPagerFragment fragment = new OffresPagerFragment();
        Bundle args = new Bundle();
        args.putInt(Config.PARAM_FRAGMENT_ID, fragmentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fragmentId = getArguments().getInt(Config.PARAM_FRAGMENT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, savedInstanceState);
    }
}
