/*
 * Pairs a text label with an Integer count, and the constructor sets both through the setters.
 * Because count is boxed, a null passed in is kept as null.
 */
package com.app.readyvax.model;

public class LabeledCount {
    private String label = "";
    private Integer count = 0;

    public LabeledCount(String label, Integer count) {
        this.setLabel(label);
        this.setCount(count);
    }

    public String getLabel() {
        return label;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public Integer getCount() {
        return count;
    }

}
