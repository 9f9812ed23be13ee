package com.fennevia.app.automarket.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennevia.app.automarket.utils.Config;

/**
 * The screen of one drawer category (nav_accueil, nav_voiture, nav_moto, nav_piece_detachee,
 * nav_location): its offers and requests in two tabs.
 */
public class MenuFragment extends BaseMenuFragment {

    public static MenuFragment newInstance(int navId) {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        args.putInt(Config.PARAM_FRAGMENT_ID, navId);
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
        return inflateView(inflater, container);
    }
}
