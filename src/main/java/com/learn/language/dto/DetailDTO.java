/*
 * Holds one word or example row with its ids, sound name, favourite and read flags, and one text
 * field per language; PracticeBaseView reads these texts through AppUtils.getLocalizedText with a
 * language key.
 */
package com.learn.language.dto;

/**
 * A word (korean table) or an example (example table, where subId holds the parent word id).
 */
public class DetailDTO extends BaseData {
    public int id;
    public int cateId;
    public int subId;
    public String pinyin;
    /**
     * Name of the row's sound, such as w_1_1 for the first word in WordDaoTest.
     */
    public String audio;
    /**
     * 1 after WordDao.setFavorite(1, id) and 0 after setFavorite(0, id); getFavorites leaves out
     * rows set back to 0.
     */
    public int favorite;
    /**
     * Set to 1 by WordDao.setRead, on a word or an example depending on the table named.
     */
    public int isRead;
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
    public String vietnamese1;
    public String italian1;
    public String polish1;
    public String romanian1;
    public String hungarian1;
    public String finnish1;
    public String portuguese1;
    public String turkish1;
    public String norwegian1;
}
