package com.sb.app.application;

import com.sb.sdk.ServiceRegistry;

/**
 * Readies the SDK database before ApiClient writes what a response brought (call records, SMS).
 */
class DataResetHelper {

    static void prepareDatabase() {
        ServiceRegistry.openDatabase();
    }
}
