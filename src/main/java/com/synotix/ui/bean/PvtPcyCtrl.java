/*
 * Two constant key names: a control name and an exe field.
 */
package com.synotix.ui.bean;

public interface PvtPcyCtrl {
    String CTRL = "policy_ctrl";
    String EXE = "exe";
}
