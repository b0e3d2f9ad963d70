/*
 * Declares eight constants, each named after a set operation on a contact field, with no data or
 * behavior.
 */
package com.sb.sdk.contactmanager;

public enum  ContactUpdateType{
	setId,setDisplayName,setImageUri,setDefaultNumberAndType,setNumberAndType,setEmailAndType,setPostalAddressAndType,setWebAddressAndType
}
