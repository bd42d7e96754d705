/*
 * Provides an ItemTouchHelper callback that passes RecyclerView drag moves and swipes to an
 * ActionCompletionContract, which is responsible for changing the data. Constructor flags decide
 * whether vertical dragging and horizontal swiping are offered. Long-press drag is turned off, so
 * a drag starts only when the caller calls ItemTouchHelper.startDrag. While an item is swiped, it
 * fades in step with how far it has travelled.
 */
package com.zennovex.util;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragAndSwipeItemTouchHelper extends ItemTouchHelper.Callback {

    private ActionCompletionContract contract;
    /**
     * These initial values are always overwritten by the only constructor.
     */
    private boolean isSwipeable = true;
    private boolean isDraggable = true;

    public DragAndSwipeItemTouchHelper(ActionCompletionContract contract, boolean isSwipeable, boolean isDraggable) {
        this.contract = contract;
        this.isSwipeable = isSwipeable;
        this.isDraggable = isDraggable;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A direction mask of 0 turns that gesture off for every item.
        int dragFlags = isDraggable ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        int swipeFlags = isSwipeable ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Called each time the dragged item passes over another item, with both current adapter
        // positions. Returning true accepts the move, so the contract must reorder and notify its
        // adapter to keep the list consistent.
        contract.onViewMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        // swipeDir is ignored, so a left swipe and a right swipe are reported the same way.
        contract.onViewSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Opacity falls in a straight line with the horizontal offset. For example, with a
            // width of 1000 px and dX = -250 the alpha is 0.75, and a swipe across the full width
            // gives 0.
            float alpha = 1.0f - Math.abs(dX) / recyclerView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
        }
        // The superclass call applies the actual translation of the item by dX and dY.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    /**
     * Callbacks through which the list owner applies the moves and removals, using adapter
     * positions.
     */
    public interface ActionCompletionContract {
        void onViewMoved(int oldPosition, int newPosition);

        void onViewSwiped(int position);
    }
}
