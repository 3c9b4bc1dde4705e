package com.synotix.ui.bean;

/**
 * Request body of the bug-list and download-record queries: the app whose records are wanted.
 */
public class GetUpdateBugListParams {
    private String appId;

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
