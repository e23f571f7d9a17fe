package app.core.letters.loader;

import app.wordgame.letters.LetterNode;
import java.util.ArrayList;

/**
 * Loads sounds for a key; resolveKey maps a key and sound name to an int.
 */
public interface SoundLoader {
    void loadSounds(String key, ArrayList<LetterNode> nodes, ArrayList<String> soundNames);

    int resolveKey(String key, String soundName);
}
