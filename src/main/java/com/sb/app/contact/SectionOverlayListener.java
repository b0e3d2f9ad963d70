/*
 * Callback for an overlay that redraws when a RecyclerView scrolls by x and y.
 */
package com.sb.app.contact;

import androidx.recyclerview.widget.RecyclerView;

public interface SectionOverlayListener {
   void drawOverlay(RecyclerView recyclerView, float x, float y);
}
