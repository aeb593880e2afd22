/*
 * Combines three scroll pickers into an hour, minute and second selector, filled with zero-padded
 * values 00 to 23 and 00 to 59 and starting at 08:00:00. The setters move a picker and record the
 * value in a field, and picker callbacks update the same fields through onPickerItemSelected. The
 * getters, however, read each picker's selected position directly instead of those fields.
 */
package com.qihoo.browser.coffer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.qihoo.browser.ViewIds
import com.truefruit.browser.R

class CommonTimePicker: LinearLayout {
    private var hour: Int = 0
    private var minute: Int = 0
    private var second: Int = 0

    constructor(context: Context): super(context) {
        initPickers()
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        initPickers()
    }

    fun getHourOfDay(): Int = findViewById<CommonScrollPicker>(ViewIds.id.common_pick_hour).selectedPosition

    fun getMinute(): Int = findViewById<CommonScrollPicker>(ViewIds.id.common_pick_minute).selectedPosition

    /**
     * There is no range check here; the value is passed to the picker unchanged.
     */
    fun setMinute(value: Int) {
        minute = value
        findViewById<CommonScrollPicker>(ViewIds.id.common_pick_minute).setSelectPosition(minute)
    }

    fun getSecond(): Int = findViewById<CommonScrollPicker>(ViewIds.id.common_pick_second).selectedPosition

    fun setSecond(value: Int) {
        second = value
        findViewById<CommonScrollPicker>(ViewIds.id.common_pick_second).setSelectPosition(second)
    }

    /**
     * Data is set before the setters select positions, and listeners are attached only after that,
     * so the first selection goes through the setters and not through onPickerItemSelected.
     */
    private fun initPickers() {
        LayoutInflater.from(context).inflate(R.layout.c1, this)
        findViewById<CommonScrollPicker>(ViewIds.id.common_pick_hour).setData(createTimeList(24))
        findViewById<CommonScrollPicker>(ViewIds.id.common_pick_minute).setData(createTimeList(60))
        findViewById<CommonScrollPicker>(ViewIds.id.common_pick_second).setData(createTimeList(60))


        setHour(8)
        setMinute(0)
        setSecond(0)

        findViewById<CommonScrollPicker>(ViewIds.id.common_pick_hour).setOnItemSelectedListener { picker, position ->
            onPickerItemSelected(picker, position)
        }
        findViewById<CommonScrollPicker>(ViewIds.id.common_pick_minute).setOnItemSelectedListener { picker, position ->
            onPickerItemSelected(picker, position)
        }
        findViewById<CommonScrollPicker>(ViewIds.id.common_pick_second).setOnItemSelectedListener { picker, position ->
            onPickerItemSelected(picker, position)
        }
    }

    /**
     * Single digits get a leading zero, so count 60 yields 00 through 59, with 7 shown as 07. Each
     * list position equals its numeric value.
     */
    private fun createTimeList(count: Int): List<String> {
        val dataList = ArrayList<String>()
        (0 until count).forEach {
            var str = it.toString()
            if (it < 10) {
                str = "0$str"
            }

            dataList.add(str)
        }
        return dataList
    }

    private fun onPickerItemSelected(picker: CommonScrollPicker, position: Int) {
        var newHour = hour
        var newMinute = minute
        var newSecond = second
        // Pickers are matched against the three children; a picker that matches none leaves all
        // values unchanged.
        if (picker == findViewById<CommonScrollPicker>(ViewIds.id.common_pick_hour)) {
            newHour = position
        } else if (picker == findViewById<CommonScrollPicker>(ViewIds.id.common_pick_minute)) {
            newMinute = position
        } else if (picker == findViewById<CommonScrollPicker>(ViewIds.id.common_pick_second)) {
            newSecond = position
        }
        // Only the first changed field, checked in the order hour, minute, second, is stored.
        // Since each callback comes from one picker, at most one field differs anyway.
        if (newHour != hour) {
            hour = newHour
        } else if (newMinute != minute) {
            minute = newMinute
        } else if (newSecond != second) {
            second = newSecond
        }
    }

    fun setHour(value: Int) {
        hour = value
        findViewById<CommonScrollPicker>(ViewIds.id.common_pick_hour).setSelectPosition(hour)
    }
}
