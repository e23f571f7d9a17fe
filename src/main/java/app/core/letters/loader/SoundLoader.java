/*
 * Contract for turning a word and its syllables into letter nodes and for finding the resource
 * that holds a letter's path data; DefaultSoundLoader implements it.
 */
package app.core.letters.loader;

import app.wordgame.letters.LetterNode;
import java.util.ArrayList;

/**
 * Splits a word into its letter nodes by syllable; resolveKey gives the string resource id of a
 * letter's path data.
 */
public interface SoundLoader {
    void loadSounds(String word, ArrayList<LetterNode> nodes, ArrayList<String> syllables);

    int resolveKey(String letter, String pathName);
}
