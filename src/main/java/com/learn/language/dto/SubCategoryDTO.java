/*
 * Holds one lesson of a category with its word count, its read progress and one name field per
 * language.
 */
package com.learn.language.dto;

/**
 * A row of the subCate table: total is the lesson's word count, percent its read count.
 */
public class SubCategoryDTO extends BaseData {
    public int cateId;
    public int subId;
    /**
     * Grows by the amount passed to WordDao.updatePercent, also when that call names an example's
     * word; lesson 3 given 2 and then 1 reads 3.
     */
    public int percent;
    /**
     * A category counts as complete in the statistics summary once each of its lessons has percent
     * up to total, e.g. 5 of 5.
     */
    public int total;
    public String korean;
    public String english;
    public String japan;
    public String french;
    public String german;
    public String italian;
    public String indonesian;
    public String norwegian;
    public String persian;
    public String polish;
    public String romanian;
    public String russian;
    public String turkish;
    public String swahili;
    public String afrikaans;
    public String cantonese;
    public String czech;
    public String filipino;
    public String hungarian;
    public String hebrew;
    public String finnish;
    public String vietnamese;
    public String hindi;
    public String spanish;
    public String portuguese;
    public String chinese;
    public String arabic;
    public String bulgarian;
    public String danish;
    public String dutch;
    public String greek;
    public String swedish;
    public String thailand;
    public String urdu;
}
