/*
 * Maps Android log priority constants onto three coarse levels, each holding its own name as text.
 */
package com.syvitia.util.log.bean

import android.util.Log

enum class IGGLogLevel constructor(val levelName:String) {
    BASIC("BASIC"), IMPORTANT("IMPORTANT"), CRUCIAL("CRUCIAL");

    companion object {
        /**
         * Any value outside the six Android priorities, such as 0 or 99, falls through to CRUCIAL
         * rather than failing.
         */
        fun createFromLogType(logType: Int) : IGGLogLevel {
            return when(logType) {
                Log.VERBOSE -> BASIC
                Log.DEBUG -> BASIC
                Log.INFO -> IMPORTANT
                Log.WARN -> IMPORTANT
                Log.ERROR -> CRUCIAL
                Log.ASSERT -> CRUCIAL
                else -> CRUCIAL
            }
        }
    }

}
