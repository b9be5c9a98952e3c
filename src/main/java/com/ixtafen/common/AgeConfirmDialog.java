/*
 * Asks for a birth month and year in a modal dialog and passes the computed age to a Callback.
 * Each picker has an extra slot that shows a prompt instead of a value, and both start on it. OK
 * is enabled only after both pickers leave their prompt slot. The change listeners store the
 * picked values in one-element arrays, and the OK handler reads them, shifts them past the prompt
 * slot and derives the age.
 */
package com.ixtafen.common;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

public class AgeConfirmDialog {

    public static void show(Context context, Callback callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.ewc_dialog_age_confirm, null);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.EwcPrivateDialog)
                .setView(view).create();
        // Consuming the back key, together with no cancel on outside touch, leaves OK as the only
        // way to close the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        //noinspection ConstantConditions
        dialog.getWindow().getAttributes().windowAnimations = R.style.EwcDialogAnimation;

        NumberPicker monthPicker, yearPicker;
        final Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        final int currentMonth = calendar.get(Calendar.MONTH);
        calendar.add(Calendar.YEAR, -100);

        // startYear is the picker value that carries the prompt; values above it display one
        // lower.
        final int startYear = currentYear - 29;
        // One-element arrays let the anonymous listeners update the selections. Both start on the
        // prompt slots, 7 and startYear.
        final int[] selectMonthHolder = new int[]{7}, selectYearHolder = new int[]{startYear};
        monthPicker = view.findViewById(R.id.ewc_numberPicker);
        final View okButton = view.findViewById(R.id.ewc_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removed at once so a second tap cannot confirm twice.
                okButton.setOnClickListener(null);
                int selectMonth = selectMonthHolder[0];
                // Values above the prompt slots map one lower. Example with current month index 3:
                // year value currentYear - 30 is unshifted and gives age 30; month value 9 becomes
                // index 8, and because 8 >= 3 the age drops to 29.
                if (selectMonth > 7) selectMonth -= 1;
                int selectYear = selectYearHolder[0];
                if (selectYear > startYear) selectYear -= 1;
                selectYear = currentYear - selectYear;
                if (selectMonth >= currentMonth) selectYear -= 1;
                dialog.dismiss();
                callback.onConfirm(selectYear);
            }
        });
        final String[] shortMonths = new String[12];
        for (int i = 0; i < shortMonths.length; i++) {
            shortMonths[i] = DateUtils.getMonthString(Calendar.JANUARY + i, DateUtils.LENGTH_MEDIUM);
        }
        final String monthPrompt = context.getString(R.string.ewc_month);
        monthPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Value 7 shows the prompt. Values 0–6 map to January–July and 8–12 to
                // August–December, so value 12 shows index 11.
                return value == 7 ? monthPrompt : shortMonths[value > 7 ? value - 1 : value];
            }
        });
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(7);
        updateText(monthPicker);
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectMonthHolder[0] = newVal;
                // OK is usable only when neither picker is on its prompt slot, and the year
                // listener applies the same test.
                okButton.setEnabled(selectMonthHolder[0] != 7 && selectYearHolder[0] != startYear);
            }
        });
        yearPicker = view.findViewById(R.id.ewc_numberPicker2);
        final String yearPrompt = context.getString(R.string.ewc_year);
        yearPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // The years shown run from currentYear - 100 to currentYear - 1, with the prompt
                // placed between them at startYear.
                return value == startYear ? yearPrompt : String.valueOf(value > startYear ? value - 1 : value);
            }
        });
        yearPicker.setMinValue(currentYear - 100);
        yearPicker.setMaxValue(currentYear);
        yearPicker.setValue(startYear);
        updateText(yearPicker);
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectYearHolder[0] = newVal;
                okButton.setEnabled(selectMonthHolder[0] != 7 && selectYearHolder[0] != startYear);
            }
        });
        dialog.show();
    }

    /**
     * Clears the input filters and sets TYPE_NULL on each TextView child, which is the picker's
     * text field, so the formatted labels are not filtered and no typed input is offered.
     */
    private static void updateText(NumberPicker numberPicker) {
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = numberPicker.getChildAt(i);
            if (v instanceof TextView) {
                TextView textView = (TextView) v;
                textView.setFilters(new InputFilter[0]);
                textView.setInputType(InputType.TYPE_NULL);
            }
        }
    }

    public interface Callback {
        void onConfirm(int age);
    }
}
