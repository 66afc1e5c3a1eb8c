/*
 * Two string tag constants, each equal to its own field name.
 */
package com.callerix.cloudclassroom_nxwy;

public class FragmentTag {


    public static final String ERRTAG = "ERRTAG";

    public static final String LOADINGTAG = "LOADINGTAG";
}
