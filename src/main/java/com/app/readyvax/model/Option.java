/*
 * Holds one choice with an integer code, a label, a hint and a value, all set by the constructor
 * through the setters. Only code and label can be read back through getters.
 */
package com.app.readyvax.model;

public class Option {
    int code = -1;
    String label = "";
    String hint = "";
    String value = "";

    public Option(int code, String label, String hint, String value) {
        this.setCode(code);
        this.setLabel(label);
        this.setHint(hint);
        this.setValue(value);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
