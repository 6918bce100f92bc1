/*
 * Renders ul, ol and li tags for android.text.Html into indented bulleted or numbered text.
 * listTypeStack records the open list tags, and counterStack holds the next number for each open
 * ol. An opening li inserts a zero-length marker span, plus the number text for an ol. The closing
 * li swaps that marker for leading-margin spans that cover the item's text. Other tags are only
 * logged.
 */
package net.fenmetor.hackguardenterprise.launch.util;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.util.Log;

import java.util.Stack;

import org.xml.sax.XMLReader;

@SuppressWarnings({"unused", "WeakerAccess"}) public class ListTagHandler implements Html.TagHandler {

    private static final int indentStepPx = 20;
    private static final int bulletGapPx =10;
    // Used to read a bullet's own leading margin when computing gaps for nested bullets.
    private static final BulletSpan defaultBulletSpan = new BulletSpan(bulletGapPx);

    // Holds "ul" or "ol" for every open list, so its size is the nesting depth; counterStack grows
    // only for ol, so the two sizes differ when lists mix.
    Stack listTypeStack=new Stack();
    Stack counterStack=new Stack();

    //Helper functions
    private static Object findLastSpan(Spanned text, Class kind) {
        Object[] spans = text.getSpans(0, text.length(), kind);

        if (spans.length == 0) {
            return null;
        } else {
            /* But if there is more than one, only one of them matters,
             * and it is the one that is closer to the end.
             */
            return spans[spans.length - 1];
        }
    }

    // Removes the most recent marker of the given kind and spans each replacement from the
    // marker's position to the current end; an item with no text loses its marker and gets no
    // span.
    private static void replaceLastSpan(Editable text, Class kind, Object... repl) {
        int len = text.length();
        Object obj = findLastSpan(text, kind);
        int where = text.getSpanStart(obj);
        text.removeSpan(obj);
        if (where != len) {
            for (Object spanObj : repl) {
                // EXCLUSIVE_EXCLUSIVE stops text appended later from widening the item's span.
                text.setSpan(spanObj, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    @Override
    public void handleTag(final boolean opening, final String tag, Editable output,
                          final XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul")) {
            if (opening) {
                // handle <ul>
                listTypeStack.push(tag);
            } else {
                // handle </ul>
                listTypeStack.pop();
            }
        }else if (tag.equalsIgnoreCase("ol")) {
            if (opening) {
                listTypeStack.push(tag);
                // use default start index of 1
                counterStack.push(new Integer(1));
            }else {
                listTypeStack.pop();
                counterStack.pop();
            }
        }else if (tag.equalsIgnoreCase("li")) {
            if (opening) {

                // Starts each item on a new line, except at the very start of the output.
                if (output.length()>0 && output.charAt(output.length() - 1) != '\n') {
                    output.append("\n");
                }
                // An li with no enclosing list makes peek throw EmptyStackException.
                String parentList = listTypeStack.peek().toString();

                // Nested ordered list
                if (parentList.equalsIgnoreCase("ol")) {
                    // Add marker
                    insertMarkerSpan(output, new OrderedListMarker());
                    // For an ol with three items this writes "1. ", "2. " and "3. ", raising the
                    // counter after each.
                    output.append(counterStack.peek().toString() + ". ");
                    // Update counter element
                    int count = ((Integer) counterStack.pop()).intValue() + 1;
                    counterStack.push(count);
                }else if (parentList.equalsIgnoreCase("ul")) {
                    // Nested unordered list
                    // Add marker
                    insertMarkerSpan(output, new UnorderedListMarker());
                }

            } else {
                // Nested unordered list
                if (listTypeStack.peek().toString().equalsIgnoreCase("ul")) {
                    if (output.charAt(output.length() - 1) != '\n') {
                        output.append("\n");
                    }

                    int margin;
                    // With L as defaultBulletSpan's leading margin, depth 1 gives a gap of 10,
                    // depth 2 gives 10 − L, depth 3 gives 10 − L − 20, and each further level is
                    // 20 less.
                    if(listTypeStack.size()>1) {
                        final int gapIndent = bulletGapPx - defaultBulletSpan.getLeadingMargin(true);
                        margin = gapIndent;
                        if (listTypeStack.size() > 2)
                        {
                              margin-=(listTypeStack.size()-2)* indentStepPx;
                        }
                    }
                    else
                        margin = bulletGapPx;

                    BulletSpan mark = new BulletSpan(margin);
                    // The indent grows by 20 per level: 0 at top level, 20 in a nested list, 40
                    // one level deeper.
                    replaceLastSpan(output,
                            UnorderedListMarker.class,
                            new LeadingMarginSpan.Standard((listTypeStack.size() - 1) * indentStepPx),
                            mark
                    );
                }else if (listTypeStack.peek().toString().equalsIgnoreCase("ol")) {
                    if (output.charAt(output.length() - 1) != '\n') {
                        output.append("\n");
                    }
                    // Depth 1 gives 0 and depth 2 gives 20; from depth 3 on, the subtraction keeps
                    // it at 20, for example 40 − 20 at depth 3.
                    int margin=(listTypeStack.size()-1)*indentStepPx;
                    if (listTypeStack.size() > 2)
                        margin-=(listTypeStack.size()-2)* indentStepPx;
                    replaceLastSpan(output,
                            OrderedListMarker.class,
                            new LeadingMarginSpan.Standard(margin)
                    );
                }

               }
        }else{
            if (opening) {
                // Logging only on the opening tag reports each unsupported element once.
                Log.d("TagHandler", "Found an unsupported tag " + tag);
            }
        }


    }

    // Places a zero-length marker span at the end so that replaceLastSpan can later find where the item started
    private static void insertMarkerSpan(Editable output, Object markerSpan) {

        int len = output.length();
        // With SPAN_MARK_MARK, text appended at this point goes after the mark, so the mark stays
        // at the item's first character.
        output.setSpan(markerSpan, len, len, Spannable.SPAN_MARK_MARK);
    }

}
