// Stand-in for the emojicon library's EmojiconTextView (not served by any registry): a TextView that draws emoji at a set size.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Emoji in the text are drawn at the emojicon size (pixels) once one is set; other text keeps
 * the text size.
 */
public class EmojiconTextView extends TextView {
    private int emojiconSize;

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (emojiconSize > 0 && text != null) {
            SpannableStringBuilder sized = null;
            for (int i = 0; i < text.length(); ) {
                int codePoint = Character.codePointAt(text, i);
                int next = i + Character.charCount(codePoint);
                if (codePoint >= 0x1F000 || (codePoint >= 0x2600 && codePoint < 0x2800) || codePoint == 0x2B50) {
                    if (sized == null) {
                        sized = new SpannableStringBuilder(text);
                        for (EmojiSizeSpan old : sized.getSpans(0, sized.length(), EmojiSizeSpan.class)) {
                            sized.removeSpan(old);
                        }
                    }
                    sized.setSpan(new EmojiSizeSpan(emojiconSize), i, next, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                i = next;
            }
            if (sized != null) {
                text = sized;
            }
        }
        super.setText(text, type);
    }

    private static class EmojiSizeSpan extends AbsoluteSizeSpan {
        EmojiSizeSpan(int pixels) {
            super(pixels);
        }
    }
}
