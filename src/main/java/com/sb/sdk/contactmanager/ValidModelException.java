/*
 * Checked exception whose message and toString report beanClass and instructions; these
 * package-private fields can only be set from within the package.
 */
package com.sb.sdk.contactmanager;

public class ValidModelException extends Exception {
    String beanClass;
    String instructions;

    public ValidModelException() {
    }

    @Override
    public String getMessage() {
        // Unset fields print as null.
        return "ValidModel Exception[ Invalid Model/Bean class : " + beanClass + " Instruction(s) : " + instructions + "]";
    }

    @Override
    public String toString() {
        return "ValidModelException[ Invalid Model/Bean class : " + beanClass + " Instruction(s) : " + instructions + "]";
    }

}
