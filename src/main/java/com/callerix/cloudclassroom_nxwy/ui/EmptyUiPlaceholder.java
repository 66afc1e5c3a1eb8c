/*
 * An empty class with no fields, methods or behavior of its own.
 */
package com.callerix.cloudclassroom_nxwy.ui;

public class EmptyUiPlaceholder {

}
