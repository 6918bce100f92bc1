/*
 * Feeds ListTagHandler the open and close callbacks Html.fromHtml would make, appending item text
 * in between, then checks the text and spans it builds. Ordered items get an "n. " prefix, nested
 * unordered items get a 20-pixel Standard margin plus a BulletSpan, and tag names match regardless
 * of case. A tag the handler does not know, such as "b", leaves the text unchanged. One handler
 * instance is reused across both builders, so its list stack must be empty again after each
 * balanced list.
 */
package net.fenmetor.hackguardenterprise.launch.util;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;

import java.util.EmptyStackException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListTagHandlerTest {

    /**
     * Lists as Html's parser hands them to the handler (API 24+ handles ul and li itself, so
     * there the handler only sees ol): numbered items, nested bullets indented, tags balanced.
     */
    @Test
    public void listsAreNumberedAndIndented() {
        ListTagHandler handler = new ListTagHandler();
        SpannableStringBuilder out = new SpannableStringBuilder();
        handler.handleTag(true, "ol", out, null);
        item(handler, out, "one");
        handler.handleTag(true, "li", out, null);
        out.append("two");
        // Upper-case "UL" must be treated like "ul". Opening it ends the "two" line, so "sub"
        // starts at index 14: "1. one\n" covers 0–6 and "2. two\n" covers 7–13.
        handler.handleTag(true, "UL", out, null);
        item(handler, out, "sub");
        handler.handleTag(false, "ul", out, null);
        handler.handleTag(false, "li", out, null);
        handler.handleTag(false, "ol", out, null);
        handler.handleTag(true, "b", out, null);
        assertEquals("1. one\n2. two\nsub\n", out.toString());
        // Top-level ordered items carry a Standard margin of 0; the nested bullet item at 14
        // carries 20.
        assertEquals(0, margin(out, 0, LeadingMarginSpan.Standard.class));
        assertEquals(0, margin(out, 7, LeadingMarginSpan.Standard.class));
        assertEquals(20, margin(out, 14, LeadingMarginSpan.Standard.class));
        // The expected nested gap is derived from the platform's BulletSpan margin for gap 10, so
        // the test follows the platform's bullet size instead of a fixed number.
        int defaultMargin = new BulletSpan(10).getLeadingMargin(true);
        assertEquals(10 - defaultMargin, out.getSpans(14, 18, BulletSpan.class)[0].getGapWidth());

        SpannableStringBuilder bullets = new SpannableStringBuilder();
        handler.handleTag(true, "ul", bullets, null);
        item(handler, bullets, "a");
        handler.handleTag(false, "ul", bullets, null);
        assertEquals("a\n", bullets.toString());
        // A top-level unordered item keeps the plain gap width of 10.
        assertEquals(10, bullets.getSpans(0, 2, BulletSpan.class)[0].getGapWidth());
        // The stack is empty once every list has closed, so an li here must throw
        // EmptyStackException. The AssertionError thrown inside the try is not caught by this
        // catch, so it still fails the test.
        try {
            handler.handleTag(true, "li", bullets, null);
            throw new AssertionError("an item outside a list must not pass");
        } catch (EmptyStackException expected) {
        }
    }

    private static void item(ListTagHandler handler, SpannableStringBuilder out, String text) {
        handler.handleTag(true, "li", out, null);
        out.append(text);
        handler.handleTag(false, "li", out, null);
    }

    /**
     * getSpans(start, start) also returns spans that end at start, so only a span beginning
     * exactly there is accepted. With none, the helper throws instead of returning 0.
     */
    private static int margin(SpannableStringBuilder out, int start, Class<? extends LeadingMarginSpan> kind) {
        for (LeadingMarginSpan span : out.getSpans(start, start, kind)) {
            if (out.getSpanStart(span) == start) {
                return span.getLeadingMargin(true);
            }
        }
        throw new AssertionError("no span at " + start);
    }
}
