/*
 * Callback that receives a result passed as a Bundle.
 */
package com.sb.app.application.util;

import android.os.Bundle;

public interface ResultListener {
        void onResult(Bundle dialogResult);
}
