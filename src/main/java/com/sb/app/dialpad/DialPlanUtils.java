/*
 * Rewrites a dialed number using the logged-in profile's dial plans. getExtensionApplyingDialPlan
 * loads the default account's profile and walks its plans in list order, and isMatched decides
 * whether a plan's match pattern accepts the number. The first plan that matches goes to
 * getDialPlanFormattedDialedNumber, which strips a remove prefix and prepends an add prefix. In a
 * pattern, digits are literal, 'x' or 'X' stands for any one character, '[a-b]' for one character
 * in a range, '.' for any remaining tail, and 'T' demands an exact length. A number that no plan
 * matches is returned unchanged.
 */
package com.sb.app.dialpad;

import com.sb.app.application.AppBootstrap;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.dbmanager.ProfileDataModel;

public class DialPlanUtils {
    /**
     * Returns the number unchanged unless a non-empty remove prefix is set and the number starts
     * with it; only then is the add prefix, if non-null, put in front. Example: with remove "+1"
     * and add "011", "+15551234" becomes "5551234" and then "0115551234".
     */
    private static String getDialPlanFormattedDialedNumber(DialPlanDataModel dialPlanDataModel, String dialedNumber) {
        String dialedNumberWithDialPlanFormat=dialedNumber;
        boolean isRemovablePrefixAbsent=false;

        if(dialPlanDataModel.getRemove_prefix()!=null && dialPlanDataModel.getRemove_prefix().length()!=0){
            if(dialedNumber.startsWith(dialPlanDataModel.getRemove_prefix())) {

                // The whole prefix is dropped, "+" included.
                dialedNumberWithDialPlanFormat = dialedNumber.substring(dialPlanDataModel.getRemove_prefix().length());
            }else {
                isRemovablePrefixAbsent=true;
            }

            if(dialPlanDataModel.getAdd_prefix()!=null) {
                if (!isRemovablePrefixAbsent) {
                    dialedNumberWithDialPlanFormat = dialPlanDataModel.getAdd_prefix() + dialedNumberWithDialPlanFormat;
                }
            }

        }

        return dialedNumberWithDialPlanFormat;
    }

    /**
     * The first match wins, so plan order in the profile decides precedence and later plans are
     * never tried. A profile must exist for the default account id.
     */
    public static String getExtensionApplyingDialPlan(String dialedNumber){

        AppBootstrap.getInstance();
        int loggedInProfileId = ServiceRegistry.getLocalStorage().getDefaultAccountId();
        AppBootstrap.getInstance();
        ProfileDataModel profileDataModel=ServiceRegistry.getDatabaseInitiator().profileDAOManager.getProfile(loggedInProfileId);
        String extensionAfterDialPlan=dialedNumber;

        if(profileDataModel.getDialPlans()!=null && profileDataModel.getDialPlans().size()>0) {
            for (DialPlanDataModel dialPlanDataModel : profileDataModel.getDialPlans()) {
                if(isMatched(dialPlanDataModel, dialedNumber)){
                    extensionAfterDialPlan=getDialPlanFormattedDialedNumber(dialPlanDataModel,dialedNumber);
                    break;
                }
            }
        }

        return extensionAfterDialPlan;
    }

    private static boolean isMatched(DialPlanDataModel dialPlanDataModel, String dialedNumber) {

        int counterForMatchNumber=0;
        int counterForDialedNumber=0;
        int rangeForBracket=0;
        boolean isMatch=false;
        int bracketsUsed = 0;

        //donot allow to fetch extension after dialplan from out of range
        if(dialedNumber.length()<=dialPlanDataModel.getMatch_number().length() && dialedNumber!=null && dialedNumber.length()!=0 ) {
            isMatch = true;
        }

        while (counterForMatchNumber < dialPlanDataModel.getMatch_number().length()) {
            if(counterForDialedNumber<dialedNumber.length()) {
                if (dialedNumber.charAt(counterForDialedNumber) == dialPlanDataModel.getMatch_number().charAt(counterForMatchNumber) || dialPlanDataModel.getMatch_number().charAt(counterForMatchNumber)=='x' || dialPlanDataModel.getMatch_number().charAt(counterForMatchNumber)=='X') {
                    counterForDialedNumber++;
                    counterForMatchNumber++;
                } else if ((dialPlanDataModel.getMatch_number().charAt(counterForMatchNumber)) == ('.')) {
                    isMatch = true;
                    break;
                } else {
                    //A bracket such as [0-9] matches one digit within that range
                    if ((dialPlanDataModel.getMatch_number().charAt(counterForMatchNumber)) == ('[')) {
                        bracketsUsed++;
                        // Reads the bounds at offsets 1 and 3, so a bracket must be exactly
                        // "[a-b]". The dialed character's offset from a must lie between 0 and the
                        // width, e.g. "[2-5]" accepts '2' to '5' (offsets 0 to 3).
                        rangeForBracket = (dialPlanDataModel.getMatch_number().charAt(counterForMatchNumber + 3)) - (dialPlanDataModel.getMatch_number().charAt(counterForMatchNumber + 1));
                        int checkVal = (dialedNumber.charAt(counterForDialedNumber)) - (dialPlanDataModel.getMatch_number().charAt(counterForMatchNumber + 1));
                        if (checkVal >= 0 && checkVal <= rangeForBracket) {
                            // Skips the four characters after '[' and then one more, landing just
                            // past ']'.
                            counterForMatchNumber = counterForMatchNumber + 4;
                            counterForDialedNumber++;
                            counterForMatchNumber++;
                        } else {
                            isMatch = false;
                            break;
                        }
                    } else {
                        isMatch = false;
                        break;
                    }
                }
            }else{
                // Once the number is used up, only a '.' or 'T' at this spot lets it end early;
                // any other pattern character still needs a digit, e.g. "9xx" rejects "91".
                if ((dialPlanDataModel.getMatch_number().charAt(counterForMatchNumber)) == ('.') || (dialPlanDataModel.getMatch_number().charAt(counterForMatchNumber)) == ('T')) {
                    break;
                }else{
                    isMatch=false;
                    break;
                }
            }
        }

        // The pattern was consumed without reaching a '.' but digits are left over, so the number
        // is too long.
        if(counterForMatchNumber >= dialPlanDataModel.getMatch_number().length() && counterForDialedNumber < dialedNumber.length()){
            isMatch = false;
        }

        if(isMatch){
            int pos = dialPlanDataModel.getMatch_number().indexOf("T");

            if(pos<0 || pos>= dialPlanDataModel.getMatch_number().length()){
                return isMatch;
            }
            // Each bracket spans five pattern characters for one digit, and the 'T' none. Example:
            // "[2-5]xxT" needs 3 digits, "[2-5][0-9]xT" also 3.
            int minusOne = 1 + 4 * bracketsUsed;

            if(dialedNumber.length() != (dialPlanDataModel.getMatch_number().length())-minusOne){
                isMatch = false;
                return isMatch;
            }
            return isMatch;
        }

        return isMatch;
    }
}
