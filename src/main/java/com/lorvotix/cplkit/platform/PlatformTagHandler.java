package com.lorvotix.cplkit.platform;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;

import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * Custom Html Tag Handler for strike-through, border, shadow, font size and italic tags
 */
public class PlatformTagHandler implements HtmlParser.TagHandler {

    /**
     * All tag types share both stacks, and only opening tags push, so each close pops the entries
     * of the most recently opened tag. This holds only while tags nest properly. Strike-through
     * pushes a start but no value.
     */
    private Stack<Integer> starts;
    private Stack<String> values;

    private boolean isDelTag(String tag) {
        if (tag.equalsIgnoreCase("del")) {
            return true;
        }

        return false;
    }

    /**
     * Closing Border tag
     */
    private void applyBorder(Editable text) {
        if (!values.isEmpty()) {
            // Border pushed color and then width, so width comes off first. Swapping these two
            // pops would read the color as the width. Both values and the start come off before
            // parsing, so a bad value leaves nothing behind for the enclosing tags.
            String width = values.pop();
            String color = values.pop();
            int start = starts.pop();
            try {
                // The span runs from the length saved at the opening tag to the current length, so
                // it covers exactly the text emitted between the tags.
                text.setSpan(new BorderSpan(Integer.parseInt(color), Integer.parseInt(width)), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                // A non-numeric value is printed here, and no border span is set.
                e.printStackTrace();
            }
        }
    }

    /**
     * Closing strike-through tag
     */
    private void applyStrikethrough(Editable text) {
        text.setSpan(new StrikethroughSpan(), starts.pop(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Closing font tag
     */
    private void applyFontSize(Editable text) {
        if (!values.isEmpty()) {
            String size = values.pop();
            int start = starts.pop();
            try {
                text.setSpan(new AbsoluteSizeSpan(Integer.parseInt(size)), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closing italic tag
     */
    private void applyItalic(Editable text) {
        if (!values.isEmpty()) {
            String amount = values.pop();
            int start = starts.pop();
            try {
                text.setSpan(new ItalicSpan(Float.parseFloat(amount)), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closing shadow tag
     */
    private void applyShadow(Editable text) {
        if (!values.isEmpty()) {
            String color = values.pop();
            int start = starts.pop();
            try {
                text.setSpan(new ShadowSpan(Integer.parseInt(color)), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handling tags when closing starts
     */
    private void closeTag(String tag, Editable text, Attributes attrs) {
        if (tag.equalsIgnoreCase("font")) {
            applyFontSize(text);
        } else if (tag.equalsIgnoreCase("del")) {
            applyStrikethrough(text);
        } else if (tag.equalsIgnoreCase("shadow")) {
            applyShadow(text);
        } else if (tag.equalsIgnoreCase("border")) {
            applyBorder(text);
        } else if (tag.equalsIgnoreCase("i")) {
            applyItalic(text);
        }
    }

    /**
     * Starting border and saving it's starting location and attributes
     */
    private void pushBorder(Editable text, Attributes attrs) {
        // The stacks are created on the first opening tag that needs them.
        if (starts == null) {
            starts = new Stack<>();
        }

        starts.push(text.length());

        if (values == null) {
            values = new Stack<>();
        }

        String color = HtmlParser.getAttributeValue(attrs, "color");
        // A named or hex color becomes its int value as a decimal string, for example "#FF0000"
        // gives "-65536". A missing, unknown or malformed color becomes "-1".
        try {
            color = (color == null) ? "-1" : String.valueOf(Color.parseColor(color));
        } catch (Exception e) {
            color = null;
        }
        values.push((color == null) ? "-1" : color);

        String width = HtmlParser.getAttributeValue(attrs, "width");
        // Width is kept as raw attribute text and parsed only when the tag closes. A missing width
        // gives "-1".
        values.push((width != null) ? width : "-1");
    }

    /**
     * Starting strike-through tag and saving it's starting location
     */
    private void pushStrikethrough(Editable text) {
        if (starts == null) {
            starts = new Stack<>();
        }

        starts.push(text.length());
    }

    /**
     * Start font tag and saving it's attributes and starting location
     */
    private void pushFontSize(Editable text, Attributes attrs) {
        if (starts == null) {
            starts = new Stack<>();
        }

        starts.push(text.length());

        if (values == null) {
            values = new Stack<>();
        }

        String size = HtmlParser.getAttributeValue(attrs, "size");
        values.push(size);
    }

    /**
     * Starting italic tag and saving it's attributes and starting location
     */
    private void pushItalic(Editable text, Attributes attrs) {
        if (starts == null) {
            starts = new Stack<>();
        }

        starts.push(text.length());

        if (values == null) {
            values = new Stack<>();
        }

        // The amount comes from an attribute named "italic" and is parsed as a float on close,
        // unlike the integer values of the other tags.
        String amount = HtmlParser.getAttributeValue(attrs, "italic");
        values.push(amount);
    }

    /**
     * Start shadow tag and saving it's attributes and starting location
     */
    private void pushShadow(Editable text, Attributes attrs) {
        if (starts == null) {
            starts = new Stack<>();
        }

        starts.push(text.length());

        if (values == null) {
            values = new Stack<>();
        }

        String color = HtmlParser.getAttributeValue(attrs, "color");
        try {
            color = (color == null) ? "-1" : String.valueOf(Color.parseColor(color));
        } catch (Exception e) {
            color = null;
        }
        values.push((color != null) ? color : "-1");
    }

    /**
     * Handling tags when opening start
     */
    private void openTag(String tag, Editable text, Attributes attrs) {
        if (tag.equalsIgnoreCase("font")) {
            pushFontSize(text, attrs);
        } else if (tag.equalsIgnoreCase("del")) {
            pushStrikethrough(text);
        } else if (tag.equalsIgnoreCase("shadow")) {
            pushShadow(text, attrs);
        } else if (tag.equalsIgnoreCase("border")) {
            pushBorder(text, attrs);
        } else if (tag.equalsIgnoreCase("i")) {
            pushItalic(text, attrs);
        }
    }

    @Override
    public boolean handleTag(boolean opening, String tag, Editable output,
                             Attributes attributes) {

        if (opening) {
            openTag(tag, output, attributes);
        } else {
            closeTag(tag, output, attributes);
        }

        // Only del is reported as handled. Every other tag returns false, including the ones
        // styled here.
        return isDelTag(tag);
    }
}
