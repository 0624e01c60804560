package net.cyveto.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.QuoteSpan;

import org.xml.sax.XMLReader;

/**
 * Handles the quote tag that assets/config.xml makes of [QUOTE] BBCode: the quoted text becomes
 * its own paragraph under a QuoteSpan. Quotes may nest; each closing tag ends the innermost open
 * quote.
 */
public class QuoteTagHandler implements Html.TagHandler {

    private final Context context;

    public QuoteTagHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!tag.equalsIgnoreCase("quote")) {
            return;
        }
        startParagraph(output);
        if (opening) {
            output.setSpan(new QuoteStart(), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
        } else {
            QuoteStart[] starts = output.getSpans(0, output.length(), QuoteStart.class);
            if (starts.length == 0) {
                return;
            }
            // The innermost open quote is the one that began last.
            QuoteStart start = starts[0];
            for (QuoteStart each : starts) {
                if (output.getSpanStart(each) >= output.getSpanStart(start)) {
                    start = each;
                }
            }
            int from = output.getSpanStart(start);
            output.removeSpan(start);
            if (from < output.length()) {
                output.setSpan(new QuoteSpan(), from, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Ends the current line, so that the quote starts and ends on paragraph boundaries.
     */
    private static void startParagraph(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }

    /**
     * Marks where an open quote began.
     */
    private static class QuoteStart {
    }
}
