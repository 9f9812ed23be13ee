/*
 * Shows a help screen with three text entries and opens a separate activity for whichever one the
 * user taps. onCreateView inflates the layout and keeps the three TextViews in fields. One
 * listener class is attached to all three, and onClick compares the tapped view against those
 * fields to choose the activity it starts with an explicit Intent.
 */
package com.fennevia.app.automarket.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fennevia.app.automarket.R;
import com.fennevia.app.automarket.activities.ConditionUsageActivity;
import com.fennevia.app.automarket.activities.MemosFirstActivity;
import com.fennevia.app.automarket.activities.ProposActivity;

public class AideFragment extends Fragment{
	private TextView proposView, conditionView, memosView;

	private int fragmentId = R.id.nav_aide;

	public AideFragment() {
		// Required empty public constructor
	}

	public static AideFragment newInstance() {
		AideFragment fragment = new AideFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null){

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state){
		View vue = inflater.inflate(R.layout.fragment_aide, container, false);
		proposView = (TextView) vue.findViewById(R.id.propos);
		conditionView = (TextView) vue.findViewById(R.id.condition);
		memosView = (TextView) vue.findViewById(R.id.memos);

		// Each view gets its own listener instance, but they hold no state: onClick decides by
		// comparing the tapped view with the fields set just above.
		proposView.setOnClickListener(new MyClickListener());
		conditionView.setOnClickListener(new MyClickListener());
		memosView.setOnClickListener(new MyClickListener());

		return vue;
	}

	private class MyClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			// Uses equals on views, so the match is by identity against the fields assigned in
			// onCreateView.
			if (view.equals(proposView)){
				Intent intent = new Intent(getContext(), ProposActivity.class);
				startActivity(intent);
			} else if (view.equals(conditionView)) {
				Intent intent = new Intent(getContext(), ConditionUsageActivity.class);
				startActivity(intent);
			} else if (view.equals(memosView)) {
				Intent intent = new Intent(getContext(), MemosFirstActivity.class);
				startActivity(intent);
			} else {
				// Reached for any view other than the three fields, and shows a long toast instead
				// of starting an activity.
				Toast.makeText(getContext(), "Ce menu n'existe pas", Toast.LENGTH_LONG).show();
			}
		}
	}
}
