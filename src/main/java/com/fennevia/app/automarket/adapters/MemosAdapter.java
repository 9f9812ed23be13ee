/*
 * Pages through an array of drawable resource ids, one fragment per id. Each fragment receives its
 * id through its arguments bundle under "resource_id", which the fragment keeps across recreation.
 * A page whose id is 0 shows the finish view instead of an image.
 */
package com.fennevia.app.automarket.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennevia.app.automarket.R;
import com.squareup.picasso.Picasso;

public class MemosAdapter extends FragmentStatePagerAdapter {

    private Integer[] resIds;

    public MemosAdapter(FragmentManager fm, Integer[] ids) {
        super(fm);
        resIds = ids;
    }

    @Override
    public Fragment getItem(int position) {

        // A new fragment is created for each call. FragmentStatePagerAdapter saves and restores
        // the state of pages it removes.
        return MemosFragment.newInstance(resIds[position]);
    }

    @Override
    public int getCount() {
        return resIds.length;
    }

    public static class MemosFragment extends Fragment {

        private Integer resId;

        public static MemosFragment newInstance(Integer id) {
            MemosFragment fragment = new MemosFragment();
            Bundle args = new Bundle();
            // The id is stored in the arguments so that a fragment rebuilt by the system reads the
            // same value.
            args.putInt("resource_id", id);

            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if (getArguments() != null) {

                // getInt returns 0 when the key is missing, which selects the finish view.
                resId = getArguments().getInt("resource_id");


            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View vue = inflater.inflate(R.layout.memos_item, container, false);

            ImageView imageView = (ImageView) vue.findViewById(R.id.imageView);
            View finishView = vue.findViewById(R.id.finish_memo);

            // A non-zero id is loaded as a drawable resource through Picasso. An id of 0 hides the
            // image and shows the finish view instead.
            if (resId != 0) {
                imageView.setVisibility(View.VISIBLE);
                finishView.setVisibility(View.GONE);

                Picasso.with(container.getContext()).load(resId).into(imageView);
            } else {

                imageView.setVisibility(View.GONE);
                finishView.setVisibility(View.VISIBLE);
            }

            return vue;
        }

    }
}
