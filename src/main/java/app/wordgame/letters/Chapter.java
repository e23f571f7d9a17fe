/*
 * Builds a group of words from JSON: its id, thumb, theme, border color and a "levels" array whose
 * entries each become a Word sharing the chapter's thumb. A null JSON object yields a placeholder
 * chapter of ten empty words. The fields marked @Expose (status, stars, current word) hold
 * progress, and updateFromSave copies them from a saved chapter onto a freshly built one. Status 1
 * means unlocked and 2 completed; the default 3 passes neither check.
 */
package app.wordgame.letters;

import android.graphics.Color;

import com.google.gson.annotations.Expose;
import com.quamenix.kids.reader.GameApp;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Chapter implements Serializable {
    public ArrayList<Word> words;
    @Expose
    public int id;
    @Expose
    public int status = 3;
    @Expose
    public Word currentWord;
    @Expose
    public int stars;
    /**
     * Set only when the chapter is built from JSON; the placeholder chapter keeps 0.
     */
    public int borderColor;
    public String thumb = "";
    public String theme = "";

    /**
     * Looks up the theme string as a drawable name; getIdentifier returns 0 when there is no such
     * drawable, which triggers the fallback to "ic_background".
     */
    public final int getThemeDrawableId() {
        int id = GameApp.getInstance2().getResources().getIdentifier(this.theme, "drawable", GameApp.getInstance2().getPackageName());
        if (id == 0) {
            Intrinsics.checkNotNullParameter("ic_background", "s");
            id = GameApp.getInstance2().getResources().getIdentifier("ic_background", "drawable", GameApp.getInstance2().getPackageName());
        }
        return id;
    }
    public Chapter(JSONObject glevels) throws JSONException {
        // Null input gives ten placeholder words, each built with null JSON and an empty thumb;
        // id, thumb and theme keep their defaults.
        if(glevels==null){
            this.words = new ArrayList<Word>();
            int i=0;
            do{
                Word word = new Word(null, "");
                this.words.add(word);
                ++i;
            }while(i<10);

        }else{

            // getInt, getString and getJSONArray throw JSONException for a missing key, so "id",
            // "thumb", "theme", "levels" and "border" are all required.
            this.id = glevels.getInt("id");
            String value = glevels.getString("thumb");
            Intrinsics.checkNotNullExpressionValue(value, "jsonObject.getString(Constants.JSON_THUMB)");
            this.thumb = value;
            value = glevels.getString("theme");
            Intrinsics.checkNotNullExpressionValue(value, "jsonObject.getString(Constants.JSON_THEME)");
            this.theme = value;
            JSONArray levels = glevels.getJSONArray("levels");
            int length =  levels.length();
            this.words = new ArrayList<Word>(length);
            int i = 0;
            // An empty "levels" array leaves words empty, so getWordCount returns 0.
            if (0 < length) {
                do {
                    JSONObject level = levels.getJSONObject(i);
                    // Each word receives the chapter thumb, which Word uses as its audio folder
                    // name.
                    Word word = new Word(level, this.thumb);
                    this.words.add(word);
                    ++i;
                } while(i < length);
            }

            // Color.parseColor throws IllegalArgumentException for text it cannot parse; "#FF8800"
            // gives an opaque orange.
            int color = Color.parseColor(glevels.getString("border"));
            this.borderColor = color;

        }
    }
    public final int getWordCount() {
            return this.words.size();
        }


    /**
     * One drawable id per word, in list order; a word whose res names no drawable contributes the
     * card_thumb fallback.
     */
    public final Integer[] getWordIds() {
        int count = this.getWordCount();
        Integer[] Ids= new Integer[count];

        for(int ea = 0; ea < count; ea = ea + 1) {
            Ids[ea] = Integer.valueOf(((Word)this.words.get(ea)).getImageResId());
        }

        return Ids;
    }

    /**
     * Copies the saved progress (status, stars, current word) into this chapter. The saved current
     * word is matched by id to one of this chapter's words, which takes its font size and bounds.
     */
    public final void updateFromSave(Chapter save) {
        this.status = save.status;
        this.stars = save.stars;
        // Cleared first so that a saved word with no matching id leaves null rather than an
        // earlier value.
        this.currentWord = null;
        if (save.currentWord != null) {
            for (Word word : this.words) {
                // Matched by id only; the saved font size and bounds are copied onto this
                // chapter's own Word, so the saved Word object is not kept.
                if (word.id == save.currentWord.id) {
                    word.fontSize = save.currentWord.fontSize;
                    word.syllableBounds = save.currentWord.syllableBounds;
                    this.currentWord = word;
                    break;
                }
            }
        }
    }

    public final boolean isUnlocked() {
        return this.status == 1 || this.status == 2;
    }

    public final boolean isCompleted() {
        return this.status == 2;
    }

    /**
     * A completed chapter (status 2) is never lowered; any other status becomes 1.
     */
    public final void markUnlocked() {
        if (!this.isCompleted()) {
                this.status = 1;
            }
        }
    }
