/*
 * Turns taps on RecyclerView rows into item-click callbacks carrying the tapped child view and its
 * adapter position. Every intercepted event goes to a GestureDetector, which reports true only for
 * the up event of a single tap. The listener never claims the touch stream, so scrolling and the
 * children still receive their events.
 */
package com.sb.app.contact;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchClickDetector implements RecyclerView.OnItemTouchListener {
   GestureDetector gestureDetector;
   private ItemClickCallback listener;

   public ItemTouchClickDetector(Context context, ItemClickCallback clickListener) {
      listener = clickListener;
      setupGestureDetector(context);
   }

   private void setupGestureDetector(Context context) {
      gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
         @Override
         public boolean onSingleTapUp(MotionEvent e) {
            // Returning true here is what makes gestureDetector.onTouchEvent report a finished
            // tap, which is the only case that fires the callback.
            return true;
         }
      });
   }

   @Override
   public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
      View view = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
      if (view != null && listener != null && gestureDetector.onTouchEvent(motionEvent)) {
         // getChildAdapterPosition gives RecyclerView.NO_POSITION (-1) for a child with no adapter
         // position, and that value is passed on unchanged.
         listener.onItemClick(view, recyclerView.getChildAdapterPosition(view));
      }
      return false;
   }

   @Override
   public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

   }

   @Override
   public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

   }

   public interface ItemClickCallback {
      public void onItemClick(View view, int position);


   }

}
