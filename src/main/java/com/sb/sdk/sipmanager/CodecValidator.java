package com.sb.sdk.sipmanager;

import com.sb.sdk.BuildConfig;
import com.sb.sdk.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Method to check if codec is in build codec priority, No codec can be out of the range
 * codec.
 */
public final class CodecValidator {

    /**
     * Validate codec param
     *
     * @param codecParam Codecs parameter that will be validated.
     * @return true if codec is in build codec priority list.
     */
    public static boolean isAllowed(CodecParam codecParam) {
        // Scans the build's priority map for an entry whose name occurs in the codec string and
        // has a positive priority.
        boolean isCodecFound = false;
        List<String> codecNames = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : BuildConfig.CODEC_PRIORITIES.entrySet()) {
            String CodecName = entry.getKey();
            int priority = entry.getValue();
            // Matching is by substring of the enum string, so key "opus" matches "opus/48000/2".
            // The param must have a non-null codec, or this throws.
            if (codecParam.getCodec().getStrValue().contains(CodecName) && priority > 0) {
                //Valid codec found
                isCodecFound = true;
                break;
            }
        }

        // A rejected codec is only logged here. What happens to it is up to the caller.
        if (!isCodecFound) {
            AppUtils.logInfo("SIPManager", "Ignoring " + codecParam.toString() + " as it is not allowed");
        }
        return isCodecFound;
    }
}
