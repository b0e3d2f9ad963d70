package com.sb.app.contact;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards each scroll of one RecyclerView to every registered overlay, in the order they were
 * added.
 */
public class ScrollDispatcher extends RecyclerView.OnScrollListener {

   private List<SectionOverlayListener> listeners = new ArrayList<SectionOverlayListener>();

   /**
    * Called when the scroll position of this view changes.
    *
    * @param recyclerView The RecyclerView this ScrollListener is bound to
    * @param dx           Amount of horizontal scroll.
    * @param dy           Amount of vertical scroll.
    */
   @Override
   public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      dispatchScroll(recyclerView, dx, dy);
   }

   /**
    * Dispatches scrolling event
    *
    * @param dx Amount of horizontal scroll.
    * @param dy Amount of vertical scroll.
    */
   public void dispatchScroll(RecyclerView view, int dx, int dy) {
      for (SectionOverlayListener listener : listeners) {
         // The deltas, not positions, arrive as x and y.
         listener.drawOverlay(view, (float)dx, (float)dy);
      }
   }

   /**
    * Adds an overlay listener
    *
    * @param listener the overlay to notify on scroll
    */
   public void addListener(SectionOverlayListener listener) {
      // Duplicates are not checked, so a listener added twice is called twice per scroll.
      listeners.add(listener);
   }

   /**
    * Sets listener on a RecyclerView
    *
    * @param recyclerView The RecyclerView this ScrollListener should be bound to
    */
   public void attachTo(RecyclerView recyclerView) {
      // setOnScrollListener replaces any listener previously set this way instead of adding
      // another.
      recyclerView.setOnScrollListener(this);
   }
}
