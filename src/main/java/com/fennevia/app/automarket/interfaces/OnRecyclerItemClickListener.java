/*
 * Callback that receives the clicked View and its int position.
 */
package com.fennevia.app.automarket.interfaces;

import android.view.View;

public interface OnRecyclerItemClickListener{
    void onRecyclerItemClick(View v, int pos);
}
