/*
 * Public fields for a reply's status, url and message.
 */
package com.callerix.cloudclassroom_nxwy.bean;

public class JZwyUrlBean {

    /**
     * status : 1
     * message :
     */


    public int status;
    public String url;
    public String message;

}
