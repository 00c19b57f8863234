/*
 * Builds year, month and day NumberPickers, plus hour and minute when hasTime is set, appends each
 * to the given ViewGroup, and reads the chosen values back through getTime. Every picker reports
 * changes to onValueChange, which keeps the day picker's maximum equal to the length of the
 * selected month. initDateTimePicker must run before getTime, and each call appends a new set of
 * pickers.
 */
package com.widget.time;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** 日期时间选择:年 月 日(时 分),用 NumberPicker */
public class WheelMain implements NumberPicker.OnValueChangeListener {
	public int screenheight;
	private ViewGroup view;
	private boolean hasTime;
	private NumberPicker mYear, mMonth, mDay, mHour, mMinute;

	public WheelMain(View view, boolean hasTime) {
		this.view = (ViewGroup) view;
		this.hasTime = hasTime;
	}

	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
	}

	/** month 从0开始(Calendar) */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		mYear = add(1990, 2100, year);
		// Calendar months start at 0 but the picker shows 1 to 12, so an input of 11 becomes 12.
		mMonth = add(1, 12, month + 1);
		mDay = add(1, 31, day);
		onValueChange(null, 0, 0);
		if (hasTime) {
			mHour = add(0, 23, hour);
			mMinute = add(0, 59, minute);
		}
	}

	private NumberPicker add(int min, int max, int value) {
		NumberPicker picker = new NumberPicker(view.getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		picker.setOnValueChangedListener(this);
		view.addView(picker);
		return picker;
	}

	// 年、月变了:改当月的天数
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// GregorianCalendar wants a 0-based month again. For 2100 and picker month 2 this gives
		// 28, and NumberPicker lowers a larger current day to the new maximum.
		mDay.setMaxValue(new GregorianCalendar(mYear.getValue(), mMonth.getValue() - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** 如 "2026-12-10 14:30" */
	public String getTime() {
		String time = String.format("%d-%02d-%02d", mYear.getValue(), mMonth.getValue(), mDay.getValue());
		return hasTime ? time + String.format(" %02d:%02d", mHour.getValue(), mMinute.getValue()) : time;
	}
}
