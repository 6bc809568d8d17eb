package com.dorrelor.android.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Tag handler of an HTML text for the tags Html leaves out: a table row ends its line.
 */
public class RichTextTagHandler implements Html.TagHandler {
    public RichTextTagHandler(Context context) {
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!opening && tag.equalsIgnoreCase("tr") && output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
