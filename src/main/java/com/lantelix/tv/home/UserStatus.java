/*
 * Holder of display strings; value starts as "n" until setValue replaces it.
 */
package com.lantelix.tv.home;

public class UserStatus {

    public String title;
    public String subtitle;
    public String label;
    public String imageUrl;
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String value = "n";

}
