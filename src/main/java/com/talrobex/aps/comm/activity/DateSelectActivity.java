/*
 * A single-date picker. The caller passes a Calendar in EXTRA_SELECTED_DATE, and the calendar
 * shows dates from one month before today to three months after it. When a date is picked, it is
 * written into that Calendar and sent back by a local broadcast with ACTION_SELECTED_DATE, and
 * then the page closes. Callers therefore get the result through a LocalBroadcastManager receiver,
 * not through onActivityResult.
 */
package com.talrobex.aps.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.talrobex.aps.R;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

import roboguice.inject.InjectView;

public class DateSelectActivity extends BaseActivity
{
    /**
     * Used both for the starting date read from the incoming intent and for the chosen date in the
     * outgoing broadcast.
     */
    public static final String EXTRA_SELECTED_DATE = "DateSelectActivity.EXTRA_SELECTED_DATE";
    public static final String ACTION_SELECTED_DATE = DateSelectActivity.class.getName()
            + ".ACTION_SELECTED_DATE";    
    
    @InjectView(R.id.calendar_view)
    private CalendarPickerView mCalendarPickerView;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The title can be set before setContentView because super.onCreate has already looked up
        // the title views.
        mTextTitle.setText(R.string.flt_query_date_select);
        setContentView(R.layout.comm_date_select);
        
        // 获取上一个页面选择的日期
        final Calendar selectedCalendar = (Calendar)getIntent().getSerializableExtra(EXTRA_SELECTED_DATE);
        
        // 获取最大和最小日期范围
        Calendar maxDate = Calendar.getInstance();
        // Both bounds are measured from the current moment; for example, on the 15th the range
        // runs from the 15th of the previous month to the 15th three months ahead.
        maxDate.add(Calendar.MONTH, 3);
        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.MONTH, -1);
        
        // 初始化日历控件
        mCalendarPickerView = (CalendarPickerView)findViewById(R.id.calendar_view);
        // The caller must supply the extra, since getTime on a missing Calendar would throw a
        // NullPointerException here.
        mCalendarPickerView.init(minDate.getTime(), maxDate.getTime())
            .inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(selectedCalendar.getTime());
        
        // 选择日期后发送广播，并关闭当前页
        mCalendarPickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener()
        {
            @Override
            public void onDateSelected(Date date)
            {
               // setTime replaces the instant but keeps the Calendar's own time zone and type, and
               // that same object is what goes into the broadcast.
               selectedCalendar.setTime(date);
               
               Intent intent = new Intent(ACTION_SELECTED_DATE);
               intent.putExtra(EXTRA_SELECTED_DATE, selectedCalendar);
               LocalBroadcastManager.getInstance(DateSelectActivity.this).sendBroadcast(intent);
               
               finish();                
            }

            // Ignored, since single-selection mode always replaces the date and the page closes on
            // the first pick.
            @Override
            public void onDateUnselected(Date date)
            {
            }
        });
    }
}
