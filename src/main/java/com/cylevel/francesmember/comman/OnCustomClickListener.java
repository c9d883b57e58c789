/*
 * A callback with a checked state and an item position.
 */
package com.cylevel.francesmember.comman;

public interface OnCustomClickListener {
    public void OnCustomClick(boolean isChecked, int position);
}
