// Stand-in for Adjust attribution's event (com.adjust.sdk.AdjustEvent).
package com.adjust.sdk;

/**
 * One event to track, named by its Adjust token.
 */
public class AdjustEvent {
    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
