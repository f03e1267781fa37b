package com.lantelix.tv;

/** One option of a reaction poll: its text, its share of the votes in percent, and whether the user chose it. */
public class PollOption {
    private final String optionText;
    private final int percentage;
    private final boolean voted;

    public PollOption(String optionText, int percentage, boolean voted) {
        this.optionText = optionText;
        this.percentage = percentage;
        this.voted = voted;
    }

    public String getOptionText() {
        return optionText;
    }

    public int getPercentage() {
        return percentage;
    }

    public boolean isVoted() {
        return voted;
    }
}
