/*
 * Callback for a tapped grid cell, giving its view, index and text value.
 */
package com.zennovex.parking.adapter.listener;

import android.view.View;

public interface SectionDataChangedListener {
    void onClickItem(View v, int position, String data);
}
