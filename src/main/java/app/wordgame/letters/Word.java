/*
 * Describes one word of a chapter built from a JSON level: its id, spelling, drawable name and an
 * optional syllable list. It finds where each syllable sits in the spelling and plays word and
 * syllable audio from a folder named by the chapter thumb. It also resolves the word picture with
 * a fallback drawable. fontSize and syllableBounds are the saved fields that
 * Chapter.updateFromSave copies, and a Word built from null JSON has no spelling or drawable name,
 * so getWord and getImageResId throw on it.
 */
package app.wordgame.letters;

import app.sound.player.SoundManager;

import com.google.gson.annotations.Expose;
import com.quamenix.kids.reader.GameApp;
import com.quamenix.kids.reader.R;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Word implements Serializable {
    @Expose
    public int id;
    @Expose
    public float fontSize;
    @Expose
    public int[] syllableBounds;

    public String res;
    public String word;
    public final String thumb;


    public ArrayList<String> syllables;


    // Returns {start offset in the word, length} of the syllable, or {-1, -1} for an invalid index.
    public final int[] getSyllableBounds(int index) {
        // Both slots start at -1; that array is returned for any out-of-range index, including
        // every index when syllables is empty.
        int[] syllableBounds = new int[2];
        int i = 0;
        int value = -1;
        int last = syllableBounds.length - 1;
        if (last >= 0) {
            do {
                syllableBounds[i] = value;
            } while(i++ != last);
        }

        if (index >= 0 && index < this.syllables.size()) {
            Object item = this.syllables.get(index);
            Intrinsics.checkNotNullExpressionValue(item, "syllables[index]");
            String syllable = (String)item;
            int[] array = new int[2];
            byte j = 0;
            int lastIndex = array.length - 1;

            for (int i1 = j; i1 <= lastIndex; i1++) {
                if (i1 == 0) {
                    // range is the total length of the syllables before index. For "ca", "sa",
                    // "do" and index 2 it is 4, and it is passed to indexOf with the syllable to get
                    // the start.
                    int range = 0;
                    // Adds up the lengths of syllables 0 through index-1; for index 1 the loop
                    // runs once.
                    if (index > 0) {
                        int i2 = 0;
                        do {
                            range += ((String)this.syllables.get(i2)).length();
                        } while(i2++ != index - 1);
                    }

                    // The search starts at range, so a repeated syllable is found in its own
                    // place: for "pa", "pa" and index 1 the result is 2, not 0. A syllable absent
                    // from that point on gives -1.
                    value = StringsKt.indexOf(this.getWord(), syllable, range, false);
                } else {
                    // The second slot is the syllable length, so "do" in "casado" yields {4, 2}.
                    value = syllable.length();
                }

                array[i1] = value;

            }

            return array;
        } else {
            return syllableBounds;
        }
    }

    public final String getWord() {
        String word = this.word;
        if (word == null) {
            Intrinsics.throwUninitializedPropertyAccessException("word");
            throw null;
        }

        return word;
    }

    public final void playSyllable(int position) {
        // A single-syllable word plays the whole-word audio instead of a syllable file.
        if (this.syllables.size() == 1) {
            this.playWord();
        } else {
            try {
                SoundManager soundManager = SoundManager.instance;
                String folder = this.thumb;
                // The parts are joined as text: id 12, position 0 and syllable "ca" give "120-ca".
                // An out-of-range position throws inside the try and is printed rather than
                // thrown.
                String name = "" + this.id + position + "-" + (String)this.syllables.get(position);
                Intrinsics.checkNotNullParameter(name, "s");
                String s = "es/audio/" + folder + "/" + name;
                soundManager.playFile(300, s);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public final void playWord() {
        SoundManager soundManager = SoundManager.instance;
        String folder = "es/audio/" + this.thumb + '/';
        // The file is named from the id, "w-" and the spelling: id 12 and "casa" give "12w-casa".
        // Unlike playSyllable, failures here reach the caller.
        String name = this.id + "w-" + this.getWord();
        Intrinsics.checkNotNullParameter(name, "s");
        String s = folder + name;
        soundManager.playFile(300, s);

    }
    public final int getImageResId() {
        String res = this.res;
        if (res == null) {
            Intrinsics.throwUninitializedPropertyAccessException("res");
            throw null;
        }
        Intrinsics.checkNotNullParameter(res, "s");
        // getIdentifier returns 0 when no drawable has that name; that case becomes null and then
        // falls back to card_thumb.
        Integer identifier = GameApp.getInstance2().getResources().getIdentifier(res, "drawable", GameApp.getInstance2().getPackageName());
        boolean found = identifier.intValue() != 0;
        if (!found) {
            identifier = null;
        }

        Integer result = identifier != null ? identifier : R.drawable.card_thumb;
        return result.intValue();
    }

    public Word(JSONObject glevels, String thumb) throws JSONException {
            Intrinsics.checkNotNullParameter(thumb, "thumb");
            this.thumb = thumb;
            // syllables is always a non-null list, left empty for null JSON or a missing
            // "syllable" array.
            this.syllables = new ArrayList();
            if (glevels != null) {
                // "id", "word" and "res" are required: a missing key throws JSONException, unlike
                // "syllable", whose failure is caught below.
                this.id = glevels.getInt("id");
                String value = glevels.getString("word");
                Intrinsics.checkNotNullExpressionValue(value, "it.getString(Constants.JSON_WORD)");
                Intrinsics.checkNotNullParameter(value, "<set-?>");
                this.word = value;
                value = glevels.getString("res");
                Intrinsics.checkNotNullExpressionValue(value, "it.getString(Constants.JSON_RES)");
                Intrinsics.checkNotNullParameter(value, "<set-?>");
                this.res = value;

                try{

                    JSONArray  syllableArray = glevels.getJSONArray("syllable");
                    int i=0;
                    int length = syllableArray.length();
                    if (0<length){
                        do{
                            // Each element is stored through toString, so numeric entries become
                            // text.
                            String syllable = syllableArray.get(i).toString();
                            this.syllables.add(syllable);
                            ++i;
                        }while(i<length);

                    }

                }catch(Exception e){
                    // Syllables are optional; the word is kept without them.
                }

            }



    }
}
