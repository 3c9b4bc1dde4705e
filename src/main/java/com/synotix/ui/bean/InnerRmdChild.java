/*
 * Constant key names for one entry, grouped under the CTRL_NAME prefix.
 */
package com.synotix.ui.bean;

public interface InnerRmdChild {
    String CTRL_NAME = "op_info_";
    String KEY_ACTION = "action";
    String KEY_PACKAGE = "package";
    String KEY_IMG = "img";
    String KEY_TIMES = "times";
    String PKG_IN = "pkg_in";
    String PKG_OUT = "pkg_out";
}
