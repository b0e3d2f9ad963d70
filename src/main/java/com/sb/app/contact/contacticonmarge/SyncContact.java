/*
 * Plain holder for one contact's name, last name, phone and numeric id, with public mutable fields
 * and a toString that prints all four.
 */
package com.sb.app.contact.contacticonmarge;

public class SyncContact {
    public String  name;
    public String  lastName;
    public String  phone;
    public long id;

    @Override
    public String toString() {
        return "SyncContact{" +
                "name='" + name + '\'' +
                ", lastName='" + lastName + '\'' +
                ", phone='" + phone + '\'' +
                ", id=" + id +
                '}';
    }
}
