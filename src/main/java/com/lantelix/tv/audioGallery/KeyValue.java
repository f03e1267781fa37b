/*
 * Serializable pair of strings. Both fields are package-private, so classes in this package can
 * set them without the setters.
 */
package com.lantelix.tv.audioGallery;

import java.io.Serializable;

public class KeyValue implements Serializable {

        String key;
        String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(String value) {
            this.value = value;
        }
}
