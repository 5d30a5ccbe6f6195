/*
 * Shows a date-picking dialog as soon as it is constructed. showDialog sets the picker's earliest
 * date, starts it at today's date, and places the given view in an AlertDialog whose title shows
 * the date at opening time. Pressing the confirm button reads the picker and passes year,
 * zero-based month and day to the listener, and both buttons close the dialog.
 */
package com.calreto.tools;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("NewApi")
public class CustomDateDialog {

	private Context 		context;
	private DatePicker		datePicker;
	private	View			view;
	private Calendar 		calendar;
	private	CustomDateDialogListener 		customDateDialogListener;
	
	public CustomDateDialog(Context context, DatePicker datePicker,View view,CustomDateDialogListener customDateDialogListener) {
		super();
		this.context = context;
		this.datePicker = datePicker;
		this.view =view;
		this.customDateDialogListener= customDateDialogListener;
		calendar = Calendar.getInstance();
		showDialog();
	}
	
	public interface CustomDateDialogListener{
		
		/**
		 * monthOfYear follows DatePicker, so it runs from 0 for January to 11 for December.
		 */
		public void onDateSet(int year, int monthOfYear, int dayOfMonth);
	}
	
	private void showDialog(){
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// A parse failure only prints the trace and leaves the picker's minimum date
			// unchanged.
			datePicker.setMinDate(sdf.parse("1900-01-01").getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//动态初始化DatePicker
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
			// 监听日期更改
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
			}
			
			// Compares the picker date with the current date field by field. It is true for a
			// later year, or the same year with a later month, or the same year and month with a
			// later day; equal dates give false.
			private	boolean isDateAfter(DatePicker tempView){
				
				return tempView.getYear() > calendar.get(Calendar.YEAR)
						|| (tempView.getYear() == calendar.get(Calendar.YEAR) && tempView.getMonth() > calendar.get(Calendar.MONTH))
						|| (tempView.getYear() == calendar.get(Calendar.YEAR) && tempView.getMonth() == calendar.get(Calendar.MONTH) && tempView.getDayOfMonth() > calendar.get(Calendar.DAY_OF_MONTH));
			}
			
			private boolean isDateBefore(DatePicker tempView){
				return tempView.getYear() < 1921;
			}
		});
		
		// The title is built once here, with the month shifted up by one. Because onDateChanged is
		// empty, the title does not follow later changes in the picker.
		AlertDialog dialog = new AlertDialog.Builder(context)
		.setTitle(datePicker.getYear()+"年"+(datePicker.getMonth()+1)+"月"+datePicker.getDayOfMonth()+"日")
		.setView(view)
		.setNeutralButton("确定", new DialogInterface.OnClickListener() {
			// 点击"确定"按钮之后，读出日期，并交给监听器
			public void onClick(DialogInterface dialog, int whichButton) {
				customDateDialogListener.onDateSet(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				dialog.cancel();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		}).create();
		dialog.show();
	}
	
}
