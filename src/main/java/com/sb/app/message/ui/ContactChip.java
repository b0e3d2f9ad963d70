/*
 * Chip model holding an id, avatar Uri, name and phone number. It maps them onto the chip
 * interface so that the name is the label and the phone number is the info line.
 */
package com.sb.app.message.ui;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.pchmn.materialchips.model.ChipInterface;

/**
 * Chip model implementing ChipInterface; getAvatarDrawable() always returns null, so no Drawable is supplied, only the
 * avatar Uri.
 */
public class ContactChip implements ChipInterface{
    private String id;
    private Uri avatarUri;
    private String name;
    private String phoneNumber;

    // Constructor
    public ContactChip(Uri avatarUri, String name,String phoneNumber) {
        this.avatarUri = avatarUri;
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * The only constructor that sets id; chips made with the three-argument constructor report a
     * null id from getId.
     */
    public ContactChip(String id, Uri avatarUri, String name, String phoneNumber) {
        this.id = id;
        this.avatarUri = avatarUri;
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public Object getId() {
        return this.id;
    }

    @Override
    public Uri getAvatarUri() {
        return this.avatarUri;
    }

    @Override
    public Drawable getAvatarDrawable() {
        return null;
    }

    @Override
    public String getLabel() {
        return this.name;
    }

    /**
     * Reflects setPhoneNumber, so the info line follows any later change to the number.
     */
    @Override
    public String getInfo() {
        return this.phoneNumber;
    }

    @Override
    public String toString() {
        return "ContactChip{" +
                "id='" + id + '\'' +
                ", avatarUri=" + avatarUri +
                ", name='" + name + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                '}';
    }
}
