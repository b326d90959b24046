/*
 * Pairs a text with an integer count; the constructor overwrites the "" and 0 defaults, so a null
 * text passed in is stored as null.
 */
package com.app.readyvax.model;

public class CountedText {
    int count = 0;
    String text = "";

    public CountedText(String text, int count) {
        setText(text);
        setCount(count);
    }

    public String getText() {
        return text;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getCount() {
        return count;
    }

}
