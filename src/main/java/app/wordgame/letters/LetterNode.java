/*
 * Holds one letter with its drawable id, label, index and links to parent and child nodes;
 * pathResId asks the GameStore strategy to resolve a key from the letter and a path.
 */
package app.wordgame.letters;

import app.core.cache.GameStore;

import kotlin.jvm.internal.Intrinsics;

public final class LetterNode {
    public LetterNode child;
    public final char letter;
    public String label;
    public int drawableId;
    public int index;
    public LetterNode parent;

    public LetterNode(char c, int i) {
        this.letter = c;
        this.drawableId = i;
    }

    public final int pathResId(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        return GameStore.instance.strategy.resolveKey(String.valueOf(this.letter), path);
    }
}
