package app.wordgame.letters;

import app.core.cache.GameStore;

public final class LetterNode {
    public LetterNode child;
    public final char letter;
    public String label;
    public int order;
    public int index;
    public LetterNode parent;

    public LetterNode(char c, int i) {
        this.letter = c;
        this.order = i;
    }

    /**
     * Passes the letter to the shared store's strategy as a one-character string.
     */
    public final int countIn(String path) {
        e.j.b.d_2.d(path, "path");
        return GameStore.instance.strategy.count(String.valueOf(this.letter), path);
    }
}
