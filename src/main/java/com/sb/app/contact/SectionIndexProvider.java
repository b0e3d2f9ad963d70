/*
 * Lets a list supply the section title for an adapter position.
 */
package com.sb.app.contact;

public interface SectionIndexProvider {
   public String getSectionTitle(int position);
}
