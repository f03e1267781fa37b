package com.dordavia.model.bean;

/**
 * What speech recognition found in a video: lines of text with their time (s).
 */
public class FindText {

    public static class TextInfo {
        private final float start;
        private final float end;
        private final String text;

        public TextInfo(float start, float end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }

        public float getStart() {
            return start;
        }

        public float getEnd() {
            return end;
        }

        public String getText() {
            return text;
        }
    }
}
