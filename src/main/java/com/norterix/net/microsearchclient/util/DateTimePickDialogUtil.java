/*
 * Shows a system alert dialog holding a date picker and a 24-hour time picker, both starting from
 * the stored initial text. On confirm it writes the chosen minute back into the given EditText, in
 * the same pattern TimeUtil parses. The initial text also serves as the dialog title.
 */
package com.norterix.net.microsearchclient.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.norterix.net.microsearchclient.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择框：选好后把 "yyyy年MM月dd日 HH:mm" 填进输入框（TimeUtil.LongStrToLongTime 可解析）
 */
public class DateTimePickDialogUtil {
	private final Activity activity;
	private final String initDateTime;

	/**
	 * @param initDateTime 初始时间，"yyyy年MM月dd日 HH:mm"；为空或无法解析时取当前时间
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void dateTimePicKDialog(final EditText inputDate) {
		View view = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		Calendar calendar = Calendar.getInstance();
		long init = TimeUtil.LongStrToLongTime(initDateTime);
		// LongStrToLongTime returns 0 for text it cannot parse, so the pickers then keep the
		// current time.
		if (init > 0) {
			calendar.setTimeInMillis(init);
		}
		// Calendar and DatePicker both count months from 0, so the month passes through unchanged.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		new android.app.AlertDialog.Builder(activity).setTitle(initDateTime).setView(view)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Seconds and milliseconds keep their current values, but the output
						// pattern stops at minutes, so they never reach the text.
						Calendar picked = Calendar.getInstance();
						picked.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
								timePicker.getCurrentMinute());
						inputDate.setText(new SimpleDateFormat(TimeUtil.PICK_TIME_FORMAT)
								.format(picked.getTime()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
