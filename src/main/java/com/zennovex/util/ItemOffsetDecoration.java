/*
 * Adds equal spacing around RecyclerView items. The first item gets the offset on all four sides,
 * and every later item gets it on the left, right and bottom only. Because the item above already
 * supplies a bottom gap, items end up one offset apart, not two.
 */
package com.zennovex.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int mItemOffset;

    public ItemOffsetDecoration(int itemOffset) {
        mItemOffset = itemOffset;
    }

    public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
        // Resolves the dimension resource to whole pixels, rounded, and then uses the pixel
        // constructor.
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A view that is being removed reports NO_POSITION (-1), so it takes the else branch with
        // no top offset.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        } else {
            outRect.set(mItemOffset, 0, mItemOffset, mItemOffset);
        }

    }
}
