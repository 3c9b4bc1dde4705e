/*
 * Callback interface through which a time value, passed as a String, reaches its implementer.
 */
package com.synotix.ui.listener;

public interface OnGetNetTimeListener {

    public void onGetNetTime(String time);

}
