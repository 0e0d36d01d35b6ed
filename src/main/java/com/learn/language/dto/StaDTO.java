package com.learn.language.dto;

/**
 * Practice points of a statistic row or of a sum over rows; in the summary, percent counts the
 * completed categories.
 */
public class StaDTO extends BaseData {
    public int listening;
    public int speaking;
    public int reading;
    public int writing;
    /**
     * updateStatistic with -1 keeps the stored mistakes.
     */
    public int mistake;
    /**
     * Filled only in the summary.
     */
    public int percent;
}
