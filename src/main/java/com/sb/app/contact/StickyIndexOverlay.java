/*
 * Keeps a floating index letter above a contact RecyclerView in step with scrolling, and fades the
 * row-level index labels where one letter section meets the next. Each drawOverlay pass reads the
 * index labels of the first two laid-out rows. It sets the floating view to the first row's
 * letter, or "#" for anything that is not an ASCII letter. It then decides which of the floating
 * view and the two row labels are visible, based on scroll direction and whether the two rows
 * share a section. setRecyclerView must be called first; until then drawOverlay does nothing, and
 * any exception simply ends the pass with the views as far as it got.
 */
package com.sb.app.contact;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brotecs.phoring.R;

public class StickyIndexOverlay implements SectionOverlayListener {
   /**
    * The floating letter, looked up once in the overlay layout given to the constructor.
    */
   private TextView stickyIndexView;
   /**
    * Set only through setRecyclerView; while it is null, drawOverlay returns without touching any
    * view.
    */
   private RecyclerView recyclerView;

   public StickyIndexOverlay(RelativeLayout overlay) {
      this.stickyIndexView = overlay.findViewById(R.id.sticky_index);

   }

   @Override
   public void drawOverlay(RecyclerView recyclerView, float x, float y) {
      try {
         if (this.recyclerView != null) {
            // pinToFirstVisible works on the RecyclerView passed to this call, while the rest of
            // the pass reads the stored one.
            pinToFirstVisible(recyclerView);
            View firstView = this.recyclerView.getChildAt(0);
            // getChildAt(1) is null when only one row is laid out; the NullPointerException this
            // causes below is caught and ends the pass.
            View secondView = this.recyclerView.getChildAt(1);
            TextView firstTextView = firstView.findViewById(R.id.sticky_row_index);
            TextView secondTextView = secondView.findViewById(R.id.sticky_row_index);
            int totalVisibleItems = this.recyclerView.getChildCount();
            int firstVisible = this.recyclerView.getChildAdapterPosition(firstView);
            int secondVisible = firstVisible + 1;
            int endOfLastVisible = firstVisible + totalVisibleItems;
            // getSectionLetter maps anything but an ASCII letter to '#', so this is always one of
            // A to Z or "#".
            String firstLetter = String.valueOf(getSectionLetter(firstTextView)).toUpperCase();

            // for special chars add # (Hash) to all main contact index row
            if (firstLetter.matches("[a-zA-Z]")) {
               stickyIndexView.setText(firstLetter);
               stickyIndexView.setVisibility(View.VISIBLE);
            } else {
               // A non-letter label on the first row is rewritten to "#" so that it matches the
               // floating index.
               firstTextView.setText("#");
               stickyIndexView.setText("#");
               stickyIndexView.setVisibility(View.VISIBLE);
            }

            // Alpha is reset on every pass, so a fade from an earlier pass does not stay on a row
            // that is no longer at a boundary.
            firstTextView.setAlpha(1);

            // y is the vertical scroll amount: zero or more means scrolling down or not moving,
            // negative means scrolling up.
            if (y >= 0) {

               // Example: with 5 laid-out children and the first at position 10, secondVisible is
               // 11 and endOfLastVisible is 15. The check therefore passes whenever at least one
               // child is laid out.
               if (secondVisible <= endOfLastVisible) {

                  firstTextView.setVisibility(View.INVISIBLE);
                  // user is about to enter new section
                  if (isNewSection(firstTextView, secondTextView)) {
                     // At a section boundary the floating letter is hidden and the first row's own
                     // label is shown, so the outgoing letter moves away with its row while the
                     // second row's label shows the incoming letter.
                     stickyIndexView.setVisibility(View.INVISIBLE);
                     firstTextView.setVisibility(View.VISIBLE);
                     // fakes the fade out and in
                     float alpha = 1 - (Math.abs(firstView.getY()) / firstTextView.getHeight());
                     // getY() is the row's top relative to the list. Example: a 40 px label on a
                     // row 10 px above the top gets 1 - 10/40 = 0.75, and reaches 0 once the row
                     // is 40 px up.
                     firstTextView.setAlpha(alpha);
                     secondTextView.setVisibility(View.VISIBLE);
                  }
                  // user is still in same section
                  else {
                     // show the sticky index instead of the row index
                     firstTextView.setVisibility(View.INVISIBLE);
                     stickyIndexView.setVisibility(View.VISIBLE);
                  }
               }
            }
            // scrolling up
            else {

               if (secondVisible <= endOfLastVisible) {
                  firstTextView.setVisibility(View.INVISIBLE);
                  // if we've returned to the same section
                  if ((!isNewSection(firstTextView, secondTextView) && getSectionLetter(firstTextView) == getSectionLetter(secondTextView)) || !isNewSection(firstTextView, secondTextView)) {
                     // When both rows are in one section, the second row's label is hidden so that
                     // only the floating letter shows it.
                     secondTextView.setVisibility(View.INVISIBLE);
                  }
                  // fade the index
                  else {
                     stickyIndexView.setVisibility(View.INVISIBLE);
                     firstTextView.setVisibility(View.VISIBLE);
                     float alpha = 1 - (Math.abs(firstView.getY()) / firstTextView.getHeight());
                     firstTextView.setAlpha(alpha);
                     secondTextView.setVisibility(View.VISIBLE);
                  }
               }
            }

            // Whenever the floating letter ends up visible, the first row's label is hidden so the
            // same letter is not drawn twice at the top.
            if (stickyIndexView.getVisibility() == View.VISIBLE) {
               firstTextView.setVisibility(View.INVISIBLE);
            }
         }
      } catch (Exception ignored) {

      }
   }

   // sets recyclerview
   public void setRecyclerView(RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
   }

   /**
    * Compares the first characters of the two labels through isSameSection. An empty label makes
    * charAt(0) throw, which the catch in drawOverlay absorbs.
    */
   private Boolean isNewSection(TextView current, TextView next) {
      char currentSectionIndex = current.getText().charAt(0);
      char nextSectionIndex = next.getText().charAt(0);
      if (isSameSection(currentSectionIndex, nextSectionIndex)) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Keeps the case of a letter; drawOverlay upper-cases the result.
    */
   private char getSectionLetter(TextView textView) {
      if (String.valueOf(textView.getText().charAt(0)).matches("[a-zA-Z]")) {
         return textView.getText().charAt(0);
      } else {
         return '#' ;
      }
   }
   // This pins the sticky section index to the first visible view
   private void pinToFirstVisible(RecyclerView recyclerView) {
      View view = recyclerView.getChildAt(0);
      int pos = recyclerView.getChildAdapterPosition(view);
      if (view != null) {
         LinearLayoutManager linearLayoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
         // The cast needs the stored view to use a LinearLayoutManager; any other type throws, and
         // the catch in drawOverlay ends the pass.
         linearLayoutManager.scrollToPositionWithOffset(pos, view.getTop());
      }

   }

   /**
    * Two letters match when they are equal ignoring case. A non-letter counts as new only when it
    * is followed by a letter. Example: ('a','A') and ('b','1') are the same section, ('1','b') is
    * a new one, and ('1','#') is the same section.
    */
   private Boolean isSameSection(char a, char b) {
      String s1 = String.valueOf(a);
      String s2 = String.valueOf(b);

      if (s1.matches("[a-zA-Z]") && s2.matches("[a-zA-Z]")) {
         if (Character.toLowerCase(a) == Character.toLowerCase(b)) {
            return true;
         } else {
            return false;
         }
      } else if (s2.matches("[a-zA-Z]")) {
         return false;

      } else {
         return true;
      }
   }

   public TextView getStickyIndexView() {
      return stickyIndexView;
   }


}
