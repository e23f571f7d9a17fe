/*
 * Implements SoundLoader for Spanish words through resource names. Each letter becomes a
 * resource-safe name, which is looked up as a drawable for loadSounds or as a string for
 * resolveKey; getIdentifier gives 0 when no such resource exists. loadSounds walks the word once.
 * It advances the syllable index as the letter count passes each syllable's length, and it links a
 * letter to the one before it when soundsTogether says they form one sound.
 */
package app.core.letters.loader;

import android.content.Context;

import app.wordgame.letters.LetterNode;

import com.quamenix.kids.reader.GameApp;

import java.util.ArrayList;

/**
 * Splits a Spanish word into one LetterNode per letter: its glyph drawable (letter_<name>), its
 * syllable index, and for two letters that sound together (ch, ll, rr, and qu or gu before e or i)
 * the link between them and their phonetic label, the pair itself. The glyph's path data are the
 * string resources <pathName>_<name>, e.g. path_a, path_1_a, path_2_a.
 */
public final class DefaultSoundLoader implements SoundLoader {

    @Override
    public void loadSounds(String word, ArrayList<LetterNode> nodes, ArrayList<String> syllables) {
        int syllable = 0;
        // Letters past the end of a syllable belong to the next one; without syllables all are 0.
        int syllableEnd = syllables.isEmpty() ? word.length() : syllables.get(0).length();
        for (int i = 0; i < word.length(); i++) {
            // For example, carro with syllables ca and rro gives indexes 0, 0, 1, 1, 1; letters
            // beyond the last syllable keep its index.
            while (i >= syllableEnd && syllable < syllables.size() - 1) {
                syllable++;
                syllableEnd += syllables.get(syllable).length();
            }
            char c = word.charAt(i);
            LetterNode node = new LetterNode(c, resId("letter_" + resName(c), "drawable"));
            node.index = syllable;
            LetterNode previous = i > 0 ? nodes.get(i - 1) : null;
            // A letter that is already second in a pair cannot start another, so in rrr only the
            // first two are linked.
            if (previous != null && previous.parent == null && soundsTogether(word, i - 1)) {
                previous.child = node;
                node.parent = previous;
                previous.label = node.label = word.substring(i - 1, i + 1).toLowerCase();
            }
            nodes.add(node);
        }
    }

    @Override
    public int resolveKey(String letter, String pathName) {
        return resId(pathName + "_" + resName(letter.charAt(0)), "string");
    }

    /** Whether the letters at i and i + 1 make one sound. */
    private static boolean soundsTogether(String word, int i) {
        String pair = word.substring(i, i + 2).toLowerCase();
        // Case-insensitive, so Ch and QU count; qu or gu at the end of the word does not.
        boolean beforeEorI = i + 2 < word.length() && "eiéí".indexOf(Character.toLowerCase(word.charAt(i + 2))) >= 0;
        return pair.equals("ch") || pair.equals("ll") || pair.equals("rr")
                || ((pair.equals("qu") || pair.equals("gu")) && beforeEorI);
    }

    /** Resource-name form of a letter: lower case, with ASCII names for ñ and accented vowels. */
    private static String resName(char c) {
        switch (Character.toLowerCase(c)) {
            case 'á': return "a_acute";
            case 'é': return "e_acute";
            case 'í': return "i_acute";
            case 'ó': return "o_acute";
            case 'ú': return "u_acute";
            case 'ü': return "u_uml";
            case 'ñ': return "n_tilde";
            default: return String.valueOf(Character.toLowerCase(c));
        }
    }

    private static int resId(String name, String type) {
        Context context = GameApp.getInstance2();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
