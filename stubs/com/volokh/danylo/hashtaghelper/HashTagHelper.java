// Replacement for the HashTagHelper library (not served): colours the #tags of a text view as it changes, reports
// a tapped tag to the listener and returns the tags it finds.
package com.volokh.danylo.hashtaghelper;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HashTagHelper {
    public final int color;
    /** characters besides letters, digits and '_' that a tag may hold */
    public final char[] extraChars;
    /** the character that starts a tag */
    public final char prefix;
    public TextView mTextView;
    public final OnHashTagClickListener mOnHashTagClickListener;
    /** colours the tags again after every change; the caller adds it to the text view */
    public final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            setColorsToAllHashTags(s);
        }
    };
    /** extraChars and prefix may be null: no extra characters, '#'. */
    public HashTagHelper(int color, OnHashTagClickListener listener, char[] extraChars, Character prefix) {
        this.color = color;
        mOnHashTagClickListener = listener;
        this.extraChars = extraChars != null ? extraChars : new char[0];
        this.prefix = prefix != null ? prefix : '#';
    }

    /** Colours every tag of text (a Spannable), and makes it clickable when there is a listener. */
    public void setColorsToAllHashTags(CharSequence text) {
        Spannable s = (Spannable) text;
        for (CharacterStyle span : s.getSpans(0, s.length(), CharacterStyle.class)) {
            if (span instanceof ForegroundColorSpan || span instanceof Tag) {
                s.removeSpan(span);
            }
        }
        for (int[] range : find(s)) {
            s.setSpan(new ForegroundColorSpan(color), range[0], range[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (mOnHashTagClickListener != null) {
                s.setSpan(new Tag(), range[0], range[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** The tags of the text view, with or without the leading '#'. */
    public List<String> getAllHashTags(boolean withHashes) {
        List<String> tags = new ArrayList<>();
        CharSequence text = mTextView.getText();
        for (int[] range : find(text)) {
            tags.add(text.subSequence(withHashes ? range[0] : range[0] + 1, range[1]).toString());
        }
        return tags;
    }

    /** {start, end} of each tag: the prefix followed by at least one tag character. */
    private List<int[]> find(CharSequence text) {
        List<int[]> ranges = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == prefix) {
                int end = i + 1;
                while (end < text.length() && isTagChar(text.charAt(end))) {
                    end++;
                }
                if (end > i + 1) {
                    ranges.add(new int[]{i, end});
                }
                i = end - 1;
            }
        }
        return ranges;
    }

    private boolean isTagChar(char ch) {
        if (Character.isLetterOrDigit(ch) || ch == '_') {
            return true;
        }
        for (char extra : extraChars) {
            if (extra == ch) {
                return true;
            }
        }
        return false;
    }

    /** Reports a tapped tag, with its '#' and its {start, end} in the text. */
    private class Tag extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            Spannable s = (Spannable) ((TextView) widget).getText();
            int start = s.getSpanStart(this), end = s.getSpanEnd(this);
            mOnHashTagClickListener.onClickHashTag(s.subSequence(start, end).toString(), new int[]{start, end});
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    public interface OnHashTagClickListener {
        void onClickHashTag(String hashTag, int[] range);

        /** not called: this helper finds no hyperlinks */
        void onClickHyperlink(TextView textView);
    }
}
