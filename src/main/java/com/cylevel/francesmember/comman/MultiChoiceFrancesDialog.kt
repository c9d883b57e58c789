/*
 * Shows a list of strings with checkboxes in an alert dialog and reports the checked states when
 * the positive button is pressed. newInstance packs the title, button labels, items and initial
 * checks into the fragment arguments. onCreateDialog reads them back and builds the dialog, and
 * onSaveInstanceState stores the current checks so that a re-created dialog keeps them. One
 * BooleanArray, mSelectedItems, is shared by the checkbox callback, the positive button and the
 * saved state. The two listeners are plain fields set after construction, and they are kept in
 * neither the arguments nor the saved state.
 */
package com.cylevel.francesmember.comman

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.annotation.Dimension
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.view.ContextThemeWrapper
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView

import com.cylevel.francesmember.R

class MultiChoiceFrancesDialog : DialogFragment() {
    private lateinit var mItems: Array<String>
    private var mOnOkListener: OnMultipleItemsSelectedListener? = null
    private var mOnCancelListener: DialogInterface.OnClickListener? = null
    /**
     * Indexed by item position: the checkbox callback writes mSelectedItems[which], so the array
     * needs at least as many entries as mItems.
     */
    private lateinit var mSelectedItems: BooleanArray

    companion object {

        private const val TITLE_KEY = "MultiChoiceFrancesDialogTitleKey"
        private const val OK_BUTTON_KEY = "MultiChoiceFrancesDialogOkButtonTextKey"
        private const val CANCEL_BUTTON_KEY = "MultiChoiceFrancesDialogCancelButtonTextKey"
        private const val ITEMS_KEY = "MultiChoiceFrancesDialogItemsKey"
        private const val SELECTED_ITEMS_KEY = "MultiChoiceFrancesDialogSelectedItemsKey"

        /**
         * JvmOverloads gives Java callers overloads that leave out the button labels, which then
         * read OK and CANCEL.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
                title: String,
                items: Array<String>,
                selectedItems: BooleanArray,
                okButton: String = "OK",
                cancelButton: String = "CANCEL"
        ) = MultiChoiceFrancesDialog().apply {
            arguments = Bundle().apply {
                putString(TITLE_KEY, title)
                putString(OK_BUTTON_KEY, okButton)
                putString(CANCEL_BUTTON_KEY, cancelButton)
                putStringArray(ITEMS_KEY, items)
                putBooleanArray(SELECTED_ITEMS_KEY, selectedItems)
            }
        }
    }

    fun setOnMultipleItemsSelectedListener(listener: OnMultipleItemsSelectedListener) {
        mOnOkListener = listener
    }

    /**
     * The listener is called only from the negative button's click handler below.
     */
    fun setOnDialogDismissListener(listener: DialogInterface.OnClickListener) {
        mOnCancelListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (savedInstanceState == null) {
            mItems = arguments?.getStringArray(ITEMS_KEY) ?: emptyArray()
            mSelectedItems = arguments?.getBooleanArray(SELECTED_ITEMS_KEY) ?: booleanArrayOf()
        } else {
            // Re-created, for example after a rotation: the items come from the arguments again and
            // the checks from the state saved below.
            mItems = arguments?.getStringArray(ITEMS_KEY) ?: emptyArray()
            mSelectedItems = savedInstanceState.getBooleanArray(SELECTED_ITEMS_KEY) ?: booleanArrayOf()
        }
        val title = TextView(context).apply {
            text = arguments?.getString(TITLE_KEY)
            setTextSize(Dimension.SP, 18f)
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(this@MultiChoiceFrancesDialog.context!!, R.color.black))
            // Converts 8 dp to pixels for the title padding; at a display density of 2.0 this
            // gives 16 px on each side.
            val dip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, this@MultiChoiceFrancesDialog.resources.displayMetrics).toInt()
            setPadding(dip, dip, dip, dip)
        }
        // The array passed as the initial checks is mSelectedItems itself, and each tap updates it
        // in place. The OK button hands that same array to the listener, not a copy. Cancel
        // forwards the dialog and the button id to the dismiss listener.
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.AlertDialogTheme)).setCustomTitle(title).setMultiChoiceItems(mItems, mSelectedItems) { _, which, isChecked -> mSelectedItems[which] = isChecked }
                .setPositiveButton(arguments?.getString(OK_BUTTON_KEY)) { _, _ -> mOnOkListener?.OnMultipleItemsSelected(mSelectedItems) }
                .setNegativeButton(arguments?.getString(CANCEL_BUTTON_KEY)) { dialogInterface, which -> mOnCancelListener?.onClick(dialogInterface, which) }
        return builder.create()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBooleanArray(SELECTED_ITEMS_KEY, mSelectedItems)
    }

    interface OnMultipleItemsSelectedListener {

        fun OnMultipleItemsSelected(selected: BooleanArray)
    }
}
