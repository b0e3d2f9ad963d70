/*
 * Lists the four main tabs, each with a string value; MESSAGE carries "MESSAGES".
 */
package com.sb.app.application.util;

public enum MainTab {
		DIAL_PAD("DIAL_PAD"),
		HISTORY("HISTORY"),
		CONTACTS("CONTACTS"),
		MESSAGE("MESSAGES");
		
		private String value;
		
		private MainTab(String value) {
			this.value = value;
		}
}
