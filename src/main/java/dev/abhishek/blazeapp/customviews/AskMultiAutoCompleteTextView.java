package dev.abhishek.blazeapp.customviews;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

/**
 * The tweet and direct message box: completes mentions and searches, and draws emoji at the
 * emoji size the user chose instead of the text size.
 */
public class AskMultiAutoCompleteTextView extends MultiAutoCompleteTextView {

    int emojiconSize;

    public AskMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emojiconSize = (int) getTextSize();
    }

    /**
     * Sets the size, in pixels, of the emoji in the box, and resizes those already typed.
     */
    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        sizeEmojis(getText(), 0, length());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (text instanceof Spannable)
            sizeEmojis((Spannable) text, start, start + lengthAfter);
    }

    private void sizeEmojis(Spannable text, int start, int end) {
        if (text == null || emojiconSize <= 0)
            return;
        end = Math.min(end, text.length());
        for (AbsoluteSizeSpan old : text.getSpans(start, end, AbsoluteSizeSpan.class))
            text.removeSpan(old);
        int i = Math.max(start, 0);
        while (i < end) {
            int cp = Character.codePointAt(text, i);
            int n = Character.charCount(cp);
            if (isEmoji(cp))
                text.setSpan(new AbsoluteSizeSpan(emojiconSize), i, i + n, Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
            i += n;
        }
    }

    private static boolean isEmoji(int cp) {
        return cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF);
    }
}
