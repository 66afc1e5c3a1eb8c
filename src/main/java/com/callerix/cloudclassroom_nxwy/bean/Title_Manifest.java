package com.callerix.cloudclassroom_nxwy.bean;

/**
 * An entry of a course manifest's title list. Only used as an element type; no member is read.
 */
public class Title_Manifest {

}
