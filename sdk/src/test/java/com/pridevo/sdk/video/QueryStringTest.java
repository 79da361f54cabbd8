package com.pridevo.sdk.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class QueryStringTest {

    @Test
    public void keepsValuesEncodedAndDecodesThemOnRequest() {
        QueryString query = new QueryString("itag=22&url=https%3A%2F%2Fv.example%2Fa%3Fb%3D1&title=A+clip", false);

        // getParameter gives the value still encoded, while getQueryParameter decodes it, turning
        // + into a space.
        assertEquals("https%3A%2F%2Fv.example%2Fa%3Fb%3D1", query.getParameter("url"));
        assertEquals("https://v.example/a?b=1", query.getQueryParameter("url"));
        assertEquals("A clip", query.getQueryParameter("title"));
        assertNull(query.getParameter("token"));
    }

    @Test
    public void aSetValueReadsBackAsGiven() {
        QueryString query = new QueryString("token=1", false);
        // A set value holding & and = must not be split, and reads back without decoding: %3A
        // stays as it is.
        query.setParameter("adaptive_fmts", "itag=140&url=https%3A%2F%2Fa.example");

        assertEquals("itag=140&url=https%3A%2F%2Fa.example", query.getQueryParameter("adaptive_fmts"));
    }
}
