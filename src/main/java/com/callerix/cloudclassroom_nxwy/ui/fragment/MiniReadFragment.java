/*
 * Declares a fragment that adds nothing to BaseFragment.
 */
package com.callerix.cloudclassroom_nxwy.ui.fragment;

public class MiniReadFragment extends BaseFragment {
}
