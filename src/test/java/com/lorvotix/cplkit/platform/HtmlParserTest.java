// Tests HtmlParser with PlatformTagHandler: each tag's span and range, and unparsable values.
package com.lorvotix.cplkit.platform;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlParserTest {

    private static Spanned parse(String html) {
        return HtmlParser.buildSpannedText(html, new PlatformTagHandler());
    }

    private static <T> T only(Spanned text, Class<T> type, int start, int end) {
        T[] spans = text.getSpans(0, text.length(), type);
        assertEquals(1, spans.length);
        assertEquals(start, text.getSpanStart(spans[0]));
        assertEquals(end, text.getSpanEnd(spans[0]));
        return spans[0];
    }

    @Test
    public void eachTagSpansExactlyItsText() {
        Spanned text = parse("a<font size=\"20\">bb</font><del>cc</del><shadow color=\"#FF0000\">dd</shadow>"
                + "<border color=\"blue\" width=\"3\">ee</border><i italic=\"0.25\">ff</i>g");
        assertEquals("abbccddeeffg", text.toString());
        assertEquals(20, only(text, AbsoluteSizeSpan.class, 1, 3).getSize());
        only(text, StrikethroughSpan.class, 3, 5);
        assertEquals(Color.RED, only(text, ShadowSpan.class, 5, 7).color);
        BorderSpan border = only(text, BorderSpan.class, 7, 9);
        assertEquals(Color.BLUE, border.color);
        assertEquals(3, border.width);
        assertEquals(0.25f, only(text, ItalicSpan.class, 9, 11).amount, 0f);
    }

    @Test
    public void unparsableValueSetsNoSpanAndKeepsTheEnclosingOne() {
        Spanned text = parse("<font size=\"20\">a<border color=\"red\" width=\"wide\">b</border>"
                + "<border color=\"nocolor\">c</border><shadow color=\"#12\">d</shadow><i>e</i><font>f</font></font>");
        assertEquals(-1, only(text, BorderSpan.class, 2, 3).color);
        assertEquals(0, text.getSpans(0, text.length(), ItalicSpan.class).length);
        assertEquals(-1, only(text, ShadowSpan.class, 3, 4).color);
        assertEquals(20, only(text, AbsoluteSizeSpan.class, 0, 6).getSize());
    }
}
