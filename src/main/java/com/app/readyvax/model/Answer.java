/*
 * Holds one answer as an integer id, its text and a note. The constructor sets all three through
 * the setters; before that, id is -1.
 */
package com.app.readyvax.model;

public class Answer {
    int id = -1;
    String text = "";
    String note = "";

    public Answer(int id, String text, String note) {
        this.setId(id);
        this.setText(text);
        this.setNote(note);
    }

    public String getText() {
        return text;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }
}
