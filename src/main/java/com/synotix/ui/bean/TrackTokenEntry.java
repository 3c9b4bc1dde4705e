package com.synotix.ui.bean;

/**
 * One tracked event from the manifest meta-data: key is the preferences flag that marks it as
 * sent, value is its Adjust event token.
 */
public class TrackTokenEntry {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
