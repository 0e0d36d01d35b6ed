/*
 * Builds the Czech alphabet as an ordered list of HangulDTO entries for code 0, and returns an
 * empty list for any other code. Each entry holds its index, the letter, the letter's Czech name
 * and a short lowercase ASCII key.
 */
package app.alphabet;

import com.learn.language.dto.HangulDTO;

import java.util.ArrayList;

public class CzechAlphabet {

    /**
     * Builds a fresh list of 42 entries on every call, so callers may change the result without
     * affecting later calls. Indexes run 0 to 41 and match list positions. Each ASCII key is
     * unique: a letter with a diacritic or a long mark repeats its base letter, as in "c" for C
     * and "cc" for Č, and a third variant repeats it three times.
     */
    private ArrayList<HangulDTO> europeanList() {
        ArrayList<HangulDTO> items = new ArrayList<>();

        // Czech alphabet (standard Latin + Czech-specific letters)
        items.add(new HangulDTO(0, "A", "á", "a"));
        items.add(new HangulDTO(1, "Á", "dlouhé á", "aa"));
        items.add(new HangulDTO(2, "B", "bé", "b"));
        items.add(new HangulDTO(3, "C", "cé", "c"));
        items.add(new HangulDTO(4, "Č", "čé", "cc"));
        // CH is stored as a single two-character letter between Č and D, so it gets its own index
        // rather than being split into C and H.
        items.add(new HangulDTO(5, "CH", "chá", "ch"));
        items.add(new HangulDTO(6, "D", "dé", "d"));
        items.add(new HangulDTO(7, "Ď", "ďé", "dd"));
        items.add(new HangulDTO(8, "E", "é", "e"));
        items.add(new HangulDTO(9, "É", "dlouhé é", "ee"));
        // Ě takes "eee" because "e" and "ee" are already used by E and É. Ů follows the same rule
        // with "uuu".
        items.add(new HangulDTO(10, "Ě", "ije", "eee"));
        items.add(new HangulDTO(11, "F", "ef", "f"));
        items.add(new HangulDTO(12, "G", "gé", "g"));
        items.add(new HangulDTO(13, "H", "há", "h"));
        items.add(new HangulDTO(14, "I", "í", "i"));
        items.add(new HangulDTO(15, "Í", "dlouhé í", "ii"));
        items.add(new HangulDTO(16, "J", "jé", "j"));
        items.add(new HangulDTO(17, "K", "ká", "k"));
        items.add(new HangulDTO(18, "L", "el", "l"));
        items.add(new HangulDTO(19, "M", "em", "m"));
        items.add(new HangulDTO(20, "N", "en", "n"));
        items.add(new HangulDTO(21, "Ň", "eň", "nn"));
        items.add(new HangulDTO(22, "O", "ó", "o"));
        items.add(new HangulDTO(23, "Ó", "dlouhé ó", "oo"));
        items.add(new HangulDTO(24, "P", "pé", "p"));
        items.add(new HangulDTO(25, "Q", "kvé", "q"));
        items.add(new HangulDTO(26, "R", "er", "r"));
        items.add(new HangulDTO(27, "Ř", "eř", "rr"));
        items.add(new HangulDTO(28, "S", "es", "s"));
        items.add(new HangulDTO(29, "Š", "eš", "ss"));
        items.add(new HangulDTO(30, "T", "té", "t"));
        items.add(new HangulDTO(31, "Ť", "ťé", "tt"));
        items.add(new HangulDTO(32, "U", "ú", "u"));
        items.add(new HangulDTO(33, "Ú", "dlouhé ú", "uu"));
        items.add(new HangulDTO(34, "Ů", "ů s kroužekem", "uuu"));
        items.add(new HangulDTO(35, "V", "vé", "v"));
        items.add(new HangulDTO(36, "W", "dvojité vé", "w"));
        items.add(new HangulDTO(37, "X", "iks", "x"));
        items.add(new HangulDTO(38, "Y", "ypsilon", "y"));
        items.add(new HangulDTO(39, "Ý", "dlouhé ypsilon", "yy"));
        items.add(new HangulDTO(40, "Z", "zet", "z"));
        items.add(new HangulDTO(41, "Ž", "žet", "zz"));

        return items;
    }

    /**
     * Only code 0 selects the Czech list. Any other value returns the empty list created above,
     * never null.
     */
    public ArrayList<HangulDTO> getAlphabetFor(int code) {
        ArrayList<HangulDTO> returnValues = new ArrayList<>();
        if (code == 0)
            returnValues = europeanList();
        return returnValues;
    }
}
