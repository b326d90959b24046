/*
 * Menu entry holding an identifier, label, title, subtitle and order. The constructor overwrites
 * every default. Here identifier, label and order have getters, while title and subtitle can only
 * be set.
 */
package com.app.readyvax.model;

public class MenuOption {

    int identifier = -1 ;
    String label = "";
    String title = "";
    String subtitle = "";
    int order = 0 ;


    public MenuOption(int identifier, String label, String title,
                      String subtitle, int order) {

        setIdentifier(identifier);
        setLabel(label);
        setTitle(title);
        setSubtitle(subtitle);
        setOrder(order);

    }

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabel() {
        return label;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getOrder() {
        return order;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
