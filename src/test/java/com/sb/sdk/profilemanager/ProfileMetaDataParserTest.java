/*
 * Checks that a manufacturer and cabin packed by ProfileMetaDataParser.getMetaDataString come back
 * unchanged from its getters, and that getCabin returns null for text that is not JSON.
 */
package com.sb.sdk.profilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ProfileMetaDataParserTest {

    @Test
    public void aProfilesManufacturerAndCabinRouterSurviveAsItsMetaData() {
        String metaData = ProfileMetaDataParser.getMetaDataString("Acme", "Cabin 7");

        assertEquals("Acme", ProfileMetaDataParser.getManufacturer(metaData));
        assertEquals("Cabin 7", ProfileMetaDataParser.getCabin(metaData));
        assertNull(ProfileMetaDataParser.getCabin("not json"));
    }
}
