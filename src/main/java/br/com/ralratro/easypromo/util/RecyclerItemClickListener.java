/*
 * Reports taps on RecyclerView rows by inspecting touches before the list handles them. A
 * GestureDetector whose listener only confirms single tap-ups decides when an event counts as a
 * tap. The row view under that event and its adapter position are then passed to
 * OnItemClickListener.
 */
package br.com.ralratro.easypromo.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener listener;
    GestureDetector gestureDetector;




    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;


        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }
    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {

        // Null when the touch falls outside every row, which skips the callback.
        View childView = view.findChildViewUnder(e.getX(), e.getY());

        // Because of short-circuit order, the detector sees an event only when a row is under it
        // and a listener exists. It answers true on the up event that completes a single tap.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }


        // Returning false leaves scrolling and the rows' own touch handling intact; the click is
        // reported without consuming the event.
        return false;
    }
            @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent){

            }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
