/*
 * A DatePickerDialog that, on API 24 (Nougat) only, forces the spinner layout when the theme asks
 * for it. After the normal dialog is built, reflection reads the theme's datePickerMode. If that
 * mode is spinner and the picker's internal delegate is not DatePickerSpinnerDelegate, it swaps in
 * a new spinner delegate with the calendar view hidden, then sets the date again. findField finds
 * the private fields by name, or falls back to the first field of the right type. Any failure is
 * only logged, so the dialog is still returned.
 */
package com.cylevel.francesmember.comman;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.DatePicker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DatePickerDialogFixedNougatSpinner extends DatePickerDialog {

    public DatePickerDialogFixedNougatSpinner(@NonNull Context context,
                                              @StyleRes int themeResId,
                                              @Nullable OnDateSetListener listener,
                                              int year, int month, int dayOfMonth) {
        super(context, themeResId, listener, year, month, dayOfMonth);

        // Must run after super, since it reads the mDatePicker field the superclass constructor
        // fills; the date is passed again because a swapped-in delegate has to be given it.
        fixSpinner(context, year, month, dayOfMonth);
    }

    private void fixSpinner(Context context, int year, int month, int dayOfMonth) {
        // If we're running Nougat, then we need to re-add the spinner mode
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            try {
                // Get the theme's day picker style
                java.lang.Class<?> styleableClass = java.lang.Class.forName("com.android.internal.R$styleable");
                // A static int[] of attribute ids, read with get(null) because no instance is
                // needed.
                Field daypickerStyleableField = styleableClass.getField("DatePicker");
                int[] daypickerStyle = (int[]) daypickerStyleableField.get(null);
                // With a null AttributeSet, the values come only from the theme's datePickerStyle.
                final TypedArray a = context.obtainStyledAttributes(null, daypickerStyle, android.R.attr.datePickerStyle, 0);

                final int datePickerModeIndex = styleableClass.getField("DatePicker_datePickerMode").getInt(null);
                // If the theme sets no mode, this defaults to 1, so the spinner path runs.
                int mode = a.getInt(datePickerModeIndex, 1);
                // Recycled only after the index has been read, since a recycled TypedArray may no
                // longer be used.
                a.recycle();

                // 1 is the spinner mode of the date picker
                if (mode == 1) {
                    // If findField finds nothing it returns null, and the call below throws; the
                    // catch at the end absorbs that, along with any other reflection failure.
                    DatePicker mDatePicker = (DatePicker) findField(
                            DatePickerDialog.class,
                            DatePicker.class,
                            "mDatePicker"
                    ).get(this);
                    Field delegateField = findField(
                            DatePicker.class,
                            java.lang.Class.forName("android.widget.DatePicker$DatePickerDelegate"),
                            "mDelegate"
                    );
                    Object delegate = delegateField.get(mDatePicker);
                    java.lang.Class<?> spinnerDelegateClass = java.lang.Class.forName("android.widget.DatePickerSpinnerDelegate");

                    // Compares exact classes, so a subclass of the spinner delegate would also be
                    // replaced.
                    if (delegate.getClass() != spinnerDelegateClass) {
                        delegateField.set(mDatePicker, null); // throw out the current delegate
                        mDatePicker.removeAllViews(); // remove the current delegate's views

                        // Instantiate new instance of DatePickerSpinnerDelegate and assign to mDelegate
                        Constructor spinnerConstructor = spinnerDelegateClass.getDeclaredConstructor(new java.lang.Class[]{
                                DatePicker.class,
                                Context.class,
                                AttributeSet.class,
                                int.class,
                                int.class
                        });
                        // Lets newInstance call the constructor even when it is not public.
                        spinnerConstructor.setAccessible(true);
                        Object spinnerDelegate = spinnerConstructor.newInstance(mDatePicker, context, null, android.R.attr.datePickerStyle, 0);
                        // getMethod finds only public methods, including inherited ones.
                        Method setCalendarViewShown = spinnerDelegate.getClass().getMethod("setCalendarViewShown", boolean.class);
                        // Passing false leaves only the spinner columns visible.
                        setCalendarViewShown.invoke(spinnerDelegate, false);
                        delegateField.set(mDatePicker, spinnerDelegate);
                        // Set up the DatePicker again, with the DatePickerSpinnerDelegate
                        mDatePicker.updateDate(year, month, dayOfMonth);
                    }
                }
            } catch (Exception ex) {
                // Catches every reflection and class-lookup exception; it is logged and not
                // rethrown, so the constructor always finishes.
                Log.e(getClass().getSimpleName(), ex.toString());
            }
        }
    }

    /**
     * Tries the exact field name first. If that is missing, it takes the first declared field
     * whose type equals fieldClass exactly (subtypes don't match). It returns null when neither
     * works. For example, if "mDatePicker" is absent, the first field typed DatePicker is used.
     */
    private Field findField(java.lang.Class objectClass, java.lang.Class fieldClass, String expectedName) {
        try {
            Field field = objectClass.getDeclaredField(expectedName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            // Only NoSuchFieldException is handled here; other reflection exceptions go to the
            // caller.
            Log.i(getClass().getSimpleName(), e.toString());
        }

        // Fall back to the first field of the expected type
        Field[] fields = objectClass.getDeclaredFields();

        // getDeclaredFields returns fields in no particular order, so with several fields of that
        // type, which one is "first" depends on the runtime.
        for (Field field : fields) {
            if (field.getType() == fieldClass) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }
}
