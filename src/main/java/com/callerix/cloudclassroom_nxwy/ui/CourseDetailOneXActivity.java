/*
 * Declares a class with no members, holding no state or behavior.
 */
package com.callerix.cloudclassroom_nxwy.ui;

public class CourseDetailOneXActivity {
}
