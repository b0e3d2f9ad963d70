/*
 * Fixes the main tab order as dial pad, history, contacts, message. Each indexOf method searches
 * that order and returns the tab's position from 0 to 3, or -1 if the type is absent.
 */
package com.sb.app.application;

import com.sb.app.application.util.MainTab;

public class TabPositions {
    public static int indexOfDialPad(){
        MainTab[] mainTabs = getTabTypes();
        for (int i = 0;i < mainTabs.length;i++){
            if (mainTabs[i] == MainTab.DIAL_PAD){
                return i;
            }
        }
        return -1;
    }

    public static int indexOfHistory(){
        MainTab[] mainTabs = getTabTypes();
        for (int i = 0;i < mainTabs.length;i++){
            if (mainTabs[i] == MainTab.HISTORY){
                return i;
            }
        }
        return -1;
    }

    public static int indexOfContacts(){
        MainTab[] mainTabs = getTabTypes();
        for (int i = 0;i < mainTabs.length;i++){
            // With the order below this returns 2.
            if (mainTabs[i] == MainTab.CONTACTS){
                return i;
            }
        }
        return -1;
    }

    public static int indexOfMessage(){
        MainTab[] mainTabs = getTabTypes();
        for (int i = 0;i < mainTabs.length;i++){
            if (mainTabs[i] == MainTab.MESSAGE){
                return i;
            }
        }
        return -1;
    }

    public static MainTab[] getTabTypes() {
        // A new array is built on each call, so a caller can change the returned array without
        // affecting later calls.
        return new MainTab[]{
                MainTab.DIAL_PAD, MainTab.HISTORY,MainTab.CONTACTS, MainTab.MESSAGE
        };
    }

}
