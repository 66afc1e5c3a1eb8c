/*
 * Two public int fields, title and pic, with no behaviour.
 */
package com.callerix.cloudclassroom_nxwy.bean;

public class JHomeBean {
    public int title;
    public int pic;
}
