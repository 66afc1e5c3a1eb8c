package com.callerix.cloudclassroom_nxwy.widget;

/**
 * Callbacks of a course list with swipe-delete rows (DelSlideListView) and a delete button in each
 * row (CourseAdapter). A swipe asks isDeletable before the row's delete button is revealed; a tap
 * on that button reports onItemCheck, which by default asks for the row's deletion.
 */
public interface OnItemCheckListener {

    /**
     * The row's delete button was tapped.
     */
    default void onItemCheck(int position) {
        onDeleteRequested(position);
    }

    /**
     * Whether a swipe may reveal the delete button of this row.
     */
    boolean isDeletable(int position);

    /**
     * The user asked to delete this row; the implementer confirms and deletes it.
     */
    void onDeleteRequested(int position);
}
