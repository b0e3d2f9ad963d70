/*
 * An unchecked exception with an optional message, plus static helpers that build message text
 * from their arguments.
 */
package com.sb.sdk.sipmanager;

public class SIPRuntimeException extends RuntimeException {
    public SIPRuntimeException() {
    }

    public SIPRuntimeException(String message) {
        super(message);
    }

    /**
     * Each helper calls toString on its arguments, so passing null throws NullPointerException.
     * For example, notFound("line", 3) gives "line[3] not found", and maximumReached("calls", 4)
     * gives "Maximum calls[4] reached".
     */
    public static final class ErrorMessages {
        public static String notFound(Object obj, int value) {
            return obj.toString() + "[" + value + "] not found";
        }

        public static String notValid(Object obj, int value) {
            return obj.toString() + "[" + value + "] is not valid";
        }

        public static String notInitialized(Object obj) {
            return obj.toString() + "  not initialized properly";
        }

        public static String isNull(Object obj) {
            return obj.toString() + " is null";
        }

        public static String cannotBeNull(Object obj) {
            return obj.toString() + " can not be NULL";
        }

        public static String isEmpty(Object obj) {
            return obj.toString() + " is empty";
        }

        public static String maximumReached(Object obj1, Object obj2) {
            return "Maximum " + obj1.toString() + "[" + obj2.toString() + "] reached";
        }
    }
}
