/*
 * Supplies the current epoch time in milliseconds and turns instants into day/month time strings
 * with millisecond precision, using one shared US-locale formatter.
 */
package com.pridevo.sdk.infra;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class VlcCalendar implements IVlcCalendar {

    @Override
    public long GmtTimeInMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public String GmtTimeStr() {
        Date currentDate = new Date();
        return m_dateFormat.format(currentDate);
    }

    @Override
    public String timeStrFromMillis(long timeInMillis) {
        Date currentDate = new Date(timeInMillis);
        return m_dateFormat.format(currentDate);
   }
    /**
     * The pattern has no year; for example, 5 March at 14:07:09.123 prints as "05/03
     * 14:07:09.123".
     */
    private final String MONTH_DAY_TIME_MS = "dd/MM HH:mm:ss.SSS";
    private SimpleDateFormat m_dateFormat = new SimpleDateFormat(MONTH_DAY_TIME_MS, Locale.US);

}
