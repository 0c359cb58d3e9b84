package com.belrilix.interfaces;

import android.view.View;

/**
 * Receives taps on list items, with the tapped view and its adapter position.
 */
public interface ItemClickListener {
    void onClick(View view, int position);
}
