package com.learn.language.dto;

/**
 * A letter of the alphabet screen; audio is the name of its raw sound.
 */
public class HangulDTO {
    public int id;
    public String letter;
    public String name;
    public String audio;

    /**
     * All four values are kept as passed; nothing is checked.
     */
    public HangulDTO(int id, String letter, String name, String audio) {
        this.id = id;
        this.letter = letter;
        this.name = name;
        this.audio = audio;
    }
}
