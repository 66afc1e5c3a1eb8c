package com.callerix.cloudclassroom_nxwy.bean;

/**
 * An entry of ElectiveBean's elective and unelective lists. No member is read.
 */
public class Elective {

}
