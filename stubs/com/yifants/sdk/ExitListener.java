// Stand-in for the yifants ad SDK's exit dialog listener (com.yifants.sdk.ExitListener).
package com.yifants.sdk;

/**
 * The answer of the exit dialog that SDKAgent.showExit shows.
 */
public interface ExitListener {
    void onExit();

    void onNo();
}
