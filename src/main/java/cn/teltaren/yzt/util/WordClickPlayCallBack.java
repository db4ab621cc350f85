/*
 * Completion callback that removes a word's highlight once playback reports a status.
 */
package cn.teltaren.yzt.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;

public class WordClickPlayCallBack implements CompletionCallBack {
    private Spannable span = null;
    private int start;
    private int end;

    public WordClickPlayCallBack(Spannable sp, int start, int end) {
        super();
        this.span = sp;
        this.start = start;
        this.end = end;
    }

    public void changePosition(int position, int max, int curr) {
    }

    /**
     * Any call, whatever its progress or status, lays a transparent background span over [start,
     * end); with a null span it does nothing.
     */
    public void callPlayStatus(int progress, int status) {
        if (span != null) {
            span.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), start,
                    end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
