/*
 * Constant key names read together under the op_ctrl name.
 */
package com.synotix.ui.bean;

public interface InnerRmdCtrl {
    String CTRL_NAME = "op_ctrl";
    String APPS = "apps";
    String EXE = "exe";
}
