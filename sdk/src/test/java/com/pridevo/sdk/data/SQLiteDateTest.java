package com.pridevo.sdk.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SQLiteDateTest {

    @Test
    public void writesSqliteUtcTextAndReadsItBack() {
        // 97445000 ms is 1 day, 3 h, 4 min and 5 s after the epoch (86400000 + 10800000 + 240000 +
        // 5000), read as UTC.
        assertEquals("1970-01-02 03:04:05", SQLiteDate.date2SqliteDate(97445000L));
        assertEquals(97445000L, SQLiteDate.sqliteDate2Date("1970-01-02 03:04:05"));
    }

    @Test
    public void missingOrBadTextReadsAsZero() {
        assertEquals(0, SQLiteDate.sqliteDate2Date(null));
        assertEquals(0, SQLiteDate.sqliteDate2Date(""));
        assertEquals(0, SQLiteDate.sqliteDate2Date("yesterday"));
    }
}
