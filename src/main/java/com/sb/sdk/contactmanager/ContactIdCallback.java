/*
 * Callback that receives one list of contact ids per result.
 */
package com.sb.sdk.contactmanager;

import java.util.List;

public interface ContactIdCallback {
    void onResult(List<Integer> ids);
}
