/*
 * Keeps the shared list of chapters, finds one by id, and keeps the number of playable chapters in
 * line with a free limit read from preferences. adjustGames counts unlocked and completed
 * chapters, then unlocks from the front or locks from the back. saveGames writes the list as JSON
 * to the preferences under gmscnf. All state is static, so every caller sees the same list.
 */
package app.core.cache;

import app.wordgame.letters.Chapter;
import app.core.letters.loader.DefaultSoundLoader;
import app.core.letters.loader.SoundLoader;

import com.google.gson.GsonBuilder;
import com.quamenix.kids.reader.GameApp;
import com.quamenix.kids.reader.R;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class GameStore {
    public static final GameStore instance = new GameStore();
    /**
     * Second name for the same object.
     */
    public static final GameStore INSTANCE = instance;
    /**
     * findGameById needs at least one entry here, because its fallback reads index 0.
     */
    public static final ArrayList<Chapter> games = new ArrayList<>();
    public static final SoundLoader strategy;
    public static int freeLimit;

    /**
     * A linear scan returns the first chapter whose id matches; an unknown id returns the first
     * chapter instead of null.
     */
    public final Chapter findGameById(int id) {
        Chapter found = null;
        for (Chapter game : games) {
            if (game.id == id) {
                found = game;
                break;
            }
        }
        Chapter chapter = found;
        if (chapter == null) {
            Chapter first = games.get(0);
            Intrinsics.checkNotNullExpressionValue(first, "games[0]");
            chapter = first;
        }
        return chapter;
    }

    // Locks or unlocks games so that the number of open games matches the free limit
    public final void adjustGames() {
        int toLock;
        // With this flag set, chapters with status 0 or 3 become 1 and other statuses stay.
        // Nothing is counted or saved.
        if (SettingsPrefs.offlineAdsAllowed) {
            for (Chapter game : games) {
                game.status = (game.status == 3 || game.status == 0) ? 1 : game.status;
            }
            return;
        }
        int unlockedTotal = 0;
        for (Chapter game : games) {
            if (game.isUnlocked()) {
                unlockedTotal++;
            }
        }
        int completedCount = 0;
        for (Chapter game : games) {
            if (game.isCompleted()) {
                completedCount++;
            }
        }
        // In this branch completed chapters do not count against the limit. With 5 unlocked, 2
        // completed and a limit of 3, nothing changes; with a limit of 4, one more chapter is
        // unlocked.
        if (GameApp.getInstance2().billingMode == 0 || GameApp.getInstance2().userPro) {
            int openCount = unlockedTotal - completedCount;
            int limit = freeLimit;
            if (openCount < limit) {
                int missing = limit - openCount;
                for (Chapter game : games) {
                    // Unlocks the first locked chapters in list order until the gap is filled.
                    if (!game.isUnlocked() && missing > 0) {
                        game.markUnlocked();
                        missing--;
                    }
                }
                saveGames();
            } else if (openCount > limit) {
                toLock = openCount - limit;
                // Walking from the end locks the latest chapters first. Completed or starred
                // chapters are never locked, so fewer than toLock may end up locked.
                for (Chapter game : CollectionsKt.reversed(games)) {
                    if (game.isUnlocked() && !game.isCompleted() && game.stars <= 0) {
                        if (toLock <= 0) {
                            break;
                        } else {
                            game.status = 3;
                            toLock--;
                        }
                    }
                }
                saveGames();
                return;
            }
        } else if (unlockedTotal != freeLimit) {
            if (unlockedTotal < freeLimit) {
                int freeLeft = freeLimit - unlockedTotal;
                for (Chapter game : games) {
                    if (!game.isUnlocked() && freeLeft > 0) {
                        game.markUnlocked();
                        freeLeft--;
                    }
                }
                saveGames();
                return;
            }
            toLock = unlockedTotal - freeLimit;
            for (Chapter game : CollectionsKt.reversed(games)) {
                if (!game.isUnlocked()) {
                    continue;
                }
                if (game.isCompleted() || game.stars > 0) {
                    continue;
                }
                if (toLock <= 0) {
                    break;
                } else {
                    game.status = 3;
                    toLock--;
                }
            }
            saveGames();
        }
    }

    // Serializes the games list to JSON and stores it in the preferences
    public final void saveGames() {
        // Only the @Expose fields are written.
        String res = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(games);
        // apply() writes asynchronously.
        SettingsPrefs.prefs.edit().putString("gmscnf", res).apply();
    }

    static {
        String locale = app.util.ActivityHelper.getString(GameApp.getInstance2(), R.string.lang_es);
        Intrinsics.checkNotNullParameter(locale, "locale");
        strategy = Intrinsics.areEqual(locale, app.util.ActivityHelper.getString(GameApp.getInstance2(), R.string.lang_es)) ? new DefaultSoundLoader() : new DefaultSoundLoader();
        // Touching SettingsPrefs runs its static setup first, which fills prefs before it is read.
        SettingsPrefs settingsPrefs = SettingsPrefs.INSTANCE;
        // Defaults to 3 when the key was never stored.
        freeLimit = SettingsPrefs.prefs.getInt("flc", 3);
    }
}
