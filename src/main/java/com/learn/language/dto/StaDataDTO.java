package com.learn.language.dto;

/**
 * A row of the statistics list: curAmount out of amount, or done when isComplete.
 */
public class StaDataDTO {
    public String title;
    /**
     * Shown against amount; when isComplete the row is done whatever the counts.
     */
    public int curAmount;
    public int amount;
    public boolean isComplete;
}
