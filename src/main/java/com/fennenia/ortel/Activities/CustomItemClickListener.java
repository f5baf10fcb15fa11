package com.fennenia.ortel.Activities;

import android.view.View;

// A custom listener for item click events on a view
public interface CustomItemClickListener {

    /**
     * Called with the clicked view and that item's position in its adapter.
     */
    public void onItemClick(View v, int adapterPosition);
}
