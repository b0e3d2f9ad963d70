/*
 * Shows a list of contact models in a RecyclerView, one row per contact with its display name and
 * a round thumbnail. It also answers section-title queries with the upper-cased first character of
 * each name. The constructor keeps the list it is given, and every method reads that list
 * directly. Rows come from one layout and are cached in a private holder that looks up its two
 * views once.
 */
package com.sb.app.contact;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brotecs.phoring.R;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.util.ColorPalette;

import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexProvider {
   private List<SoftPhoneContactModel> contacts;


   // Constructor
   public ContactListAdapter(List<SoftPhoneContactModel> contactlist, Context context) {
      // The same list object is held, not a copy, so getContacts and getContact return the
      // adapter's live data.
      this.contacts = contactlist;
      ColorPalette colorPalette = ColorPalette.INSTANCE;
   }

   @Override
   public String getSectionTitle(int position) {
      // Negative positions such as RecyclerView.NO_POSITION and empty display names give an empty
      // title. Positions past the end still throw.
      if (position >= 0 && !this.contacts.get(position).getDisplayName().isEmpty()) {
         // Example: "alice" gives "A". A name starting with "9" gives "9", because no letter
         // filter is applied here.
         return String.valueOf(this.contacts.get(position).getDisplayName().charAt(0)).toUpperCase();
      }
      return "";
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.contact_list_row_details, parent, false);
      return new ContactViewHolder(itemView);
   }

   public SoftPhoneContactModel getContact(int position) {
      return contacts.get(position);
   }

   public List<SoftPhoneContactModel> getContacts() {
      return contacts;
   }

   /**
    * Holders are recycled, so visibility, typeface and text are set again on every bind to
    * overwrite what a previous row left.
    */
   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ((ContactViewHolder) holder).thumbnailView.setVisibility(View.VISIBLE);
      ((ContactViewHolder) holder).nameView.setTypeface(null, Typeface.NORMAL);
      ((ContactViewHolder) holder).nameView.setText(this.contacts.get(position).getDisplayName());
      // Setting the placeholder explicitly keeps a recycled holder from still showing the previous
      // contact's photo.
      if (this.contacts.get(position).getImageUri() != null) {
         ((ContactViewHolder) holder).thumbnailView.setImageURI(this.contacts.get(position).getImageUri());
      } else {
         ((ContactViewHolder) holder).thumbnailView.setImageResource(R.drawable.contact_icon_placeholder);
      }
   }



   @Override
   public int getItemCount() {
      return contacts.size();
   }

   /**
    * onBindViewHolder casts every holder to this type; the cast holds because onCreateViewHolder
    * only ever creates this type.
    */
   private class ContactViewHolder extends RecyclerView.ViewHolder {
      TextView nameView;

      ImageCircularViewForContactList thumbnailView;


      public ContactViewHolder(View itemView) {
         super(itemView);
         nameView = itemView.findViewById(R.id.contact_name);
         thumbnailView = itemView.findViewById(R.id.contact_thumbnail);

      }
   }
}
