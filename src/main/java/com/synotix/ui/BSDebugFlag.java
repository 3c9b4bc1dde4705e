/*
 * Process-wide holder of an isTest switch that starts false and changes only through setTest or
 * the public field.
 */
package com.synotix.ui;

public class BSDebugFlag {
    public boolean isTest = false;

    private static class Holder {
        public static final BSDebugFlag INSTANCE = new BSDebugFlag();
    }

    public static BSDebugFlag getInstance() {
        return Holder.INSTANCE;
    }

    public void setTest(boolean test) {
        isTest = test;
    }


    private BSDebugFlag() {
    }
}
