// Turns HTML into styled text with android.text.Html, offering every tag with its attributes to a TagHandler first.
package com.lorvotix.cplkit.platform;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import java.lang.reflect.Proxy;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;

public class HtmlParser {

    public interface TagHandler {
        /** Returns true when the tag is handled here, so Html does not style it too. */
        boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes);
    }

    public static String getAttributeValue(Attributes attributes, String name) {
        // Looks the attribute up by empty namespace URI and local name; an absent attribute gives
        // null.
        return attributes.getValue("", name);
    }

    public static Spanned buildSpannedText(String html, TagHandler handler) {
        // Html calls its TagHandler on the first tag it does not know (at the latest the prefix);
        // from then on our handler sees each element before Html's own ContentHandler does.
        return Html.fromHtml("<cplkit/>" + html, Html.FROM_HTML_MODE_LEGACY, null, new Html.TagHandler() {
            // The swap is made once per parse; later unknown tags reach this method again and are
            // ignored.
            private boolean wrapped;

            @Override
            public void handleTag(boolean opening, String tag, Editable output, org.xml.sax.XMLReader reader) {
                if (wrapped) {
                    return;
                }
                wrapped = true;
                // Html's own handler is kept so that every event this handler declines is passed
                // on to it.
                ContentHandler html = reader.getContentHandler();
                reader.setContentHandler((ContentHandler) Proxy.newProxyInstance(ContentHandler.class.getClassLoader(),
                        new Class<?>[] {ContentHandler.class}, (proxy, method, args) -> {
                            String name = method.getName();
                            // SAX gives startElement(uri, localName, qName, atts) and
                            // endElement(uri, localName, qName), hence args[1] for the tag and
                            // args[3] for the attributes. For example, if "<b>" is declined, Html
                            // makes the text bold.
                            if (name.equals("startElement") && handler.handleTag(true, (String) args[1], output, (Attributes) args[3])
                                    || name.equals("endElement") && handler.handleTag(false, (String) args[1], output, null)) {
                                // All ContentHandler methods return void, so null is the only
                                // result needed when Html is skipped.
                                return null;
                            }
                            // Text, whitespace and all other events go to Html unchanged.
                            return method.invoke(html, args);
                        }));
            }
        });
    }
}
