package app.core.cache;

import c.c.c.a;
import c.c.c.a0;
import c.c.c.b0;
import c.c.c.d0.o;
import c.c.c.d0.z.p;
import c.c.c.e_2;
import c.c.c.k;
import c.c.c.q;
import c.c.c.r;
import c.c.c.y;

import app.wordgame.letters.Chapter;
import app.core.letters.loader.DefaultSoundLoader;
import c.d.a.a.h.loader.SoundLoaderListener;

import com.quamenix.kids.reader.GameApp;
import com.quamenix.kids.reader.R;

import e.j.b.d_2;

import java.io.IOException;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GameStore {
    public static final GameStore instance = new GameStore();
    public static final ArrayList<Chapter> games = new ArrayList<>();
    public static final SoundLoaderListener strategy;
    public static int freeLimit;

    /**
     * Returns the first game with a matching id, or games[0] if none matches. An empty list
     * throws.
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
            Object first = games.get(0);
            d_2.c(first, "games[0]");
            chapter = (Chapter) first;
        }
        return chapter;
    }

    // Locks or unlocks games so that the number of open games matches the free limit
    public final void adjustGames() {
        int toLock;
        // With offline ads allowed, statuses 3 and 0 become 1 and other statuses are kept. Nothing
        // is saved in this branch.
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
        // In billing mode 0, or for pro users, completed games don't count against the limit.
        // Otherwise every unlocked game counts.
        if (GameApp.getInstance().billingMode == 0 || GameApp.getInstance().userPro) {
            int openCount = unlockedTotal - completedCount;
            int limit = freeLimit;
            if (openCount < limit) {
                // Unlocks the first locked games in list order. Open 1 with a limit of 3 unlocks
                // 2.
                int missing = limit - openCount;
                for (Chapter game : games) {
                    if (!game.isUnlocked() && missing > 0) {
                        game.markUnlocked();
                        missing--;
                    }
                }
                saveGames();
            } else if (openCount > limit) {
                toLock = openCount - limit;
                for (Chapter game : e.h.b_2.e(games)) {
                    // Completed games and games with rewards are never locked here.
                    if (!game.isCompleted() && game.rewardCount <= 0) {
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
            // 5 unlocked with a limit of 3 locks 2 games. Only unlocked, uncompleted games with no
            // rewards are eligible.
            toLock = unlockedTotal - freeLimit;
            for (Chapter game : e.h.b_2.e(games)) {
                if (!game.isUnlocked()) {
                    continue;
                }
                if (game.isCompleted() || game.rewardCount > 0) {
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
        // Copies every setting of a default k so an equivalent instance can be built with the date
        // factories added.
        k instance = new k();
        o defaultExcluder = o.m;
        Map instanceCreators = new HashMap();
        List<b0> factories = new ArrayList<>();
        List hierarchyFactories = new ArrayList();
        o excluder = instance.f;
        e_2 fieldNamingStrategy = instance.g;
        instanceCreators.putAll(instance.h_2);
        boolean serializeNulls = instance.i;
        boolean complexMapKeySerialization = instance.j;
        boolean escapeHtml = instance.k_2;
        boolean generateNonExecutableJson = instance.l_2;
        boolean prettyPrinting = instance.m;
        boolean lenient = instance.n;
        boolean serializeSpecialFloats = instance.o_2;
        y longSerializationPolicy = instance.s;
        String datePattern = instance.p;
        int dateStyle = instance.q;
        int timeStyle = instance.r;
        factories.addAll(instance.t);
        hierarchyFactories.addAll(instance.u);
        o excluderCopy = excluder.c();
        int factoriesSize = factories.size();
        int totalSize = hierarchyFactories.size() + factoriesSize;
        // The extra 3 slots leave room for the three date factories.
        ArrayList allFactories = new ArrayList(totalSize + 3);
        allFactories.addAll(factories);
        // Plain factories go in reversed, then hierarchy factories reversed after them. Changing
        // this order changes which factory is tried first.
        Collections.reverse(allFactories);
        ArrayList reversedHierarchy = new ArrayList(hierarchyFactories);
        Collections.reverse(reversedHierarchy);
        allFactories.addAll(reversedHierarchy);
        addDateAdapters:
        {
            a dateTypeAdapter;
            a timestampAdapter;
            a sqlDateAdapter;
            if (datePattern != null && !"".equals(datePattern.trim())) {
                dateTypeAdapter = new a(Date.class, datePattern);
                timestampAdapter = new a(Timestamp.class, datePattern);
                sqlDateAdapter = new a(java.sql.Date.class, datePattern);
            } else {
                // With no pattern and a date or time style of 2, no date factories are added.
                if (dateStyle == 2 || timeStyle == 2) {
                    break addDateAdapters;
                }
                dateTypeAdapter = new a(Date.class, dateStyle, timeStyle);
                timestampAdapter = new a(Timestamp.class, dateStyle, timeStyle);
                sqlDateAdapter = new a(java.sql.Date.class, dateStyle, timeStyle);
            }
            a0<Class> classAdapter = c.c.c.d0.z.o.a_4;
            allFactories.add(new p(Date.class, dateTypeAdapter));
            allFactories.add(new p(Timestamp.class, timestampAdapter));
            allFactories.add(new p(java.sql.Date.class, sqlDateAdapter));
        }
        k gson = new k(excluderCopy, fieldNamingStrategy, instanceCreators, serializeNulls, complexMapKeySerialization, escapeHtml, generateNonExecutableJson, prettyPrinting, lenient, serializeSpecialFloats, longSerializationPolicy, datePattern, dateStyle, timeStyle, factories, hierarchyFactories, allFactories);
        ArrayList<Chapter> gamesList = games;
        String res = null;
        if (gamesList != null) {
            Class cls = gamesList.getClass();
            StringWriter stringWriter = new StringWriter();
            try {
                gson.g(gamesList, cls, gson.e(stringWriter));
                res = stringWriter.toString();
            } catch (IOException e) {
                // q must be unchecked, because saveGames declares no checked exceptions.
                throw new q(e);
            }
        } else {
            r jsonNull = r.a;
            StringWriter stringWriter2 = new StringWriter();
            try {
                gson.f(jsonNull, gson.e(stringWriter2));
                res = stringWriter2.toString();
            } catch (IOException e2) {
                throw new q(e2);
            }
        }
        if (res == null) {
            res = "";
        }
        // apply() writes asynchronously. A null result is stored as an empty string.
        SettingsPrefs.prefs.edit().putString("gmscnf", res).apply();
    }

    static {
        String locale = c.c.a.c.a.s(GameApp.getInstance(), R.string.lang_es);
        d_2.d(locale, "locale");
        // strategy is a DefaultSoundLoader in either branch.
        strategy = d_2.a(locale, c.c.a.c.a.s(GameApp.getInstance(), R.string.lang_es)) ? new DefaultSoundLoader() : new DefaultSoundLoader();
        // Touching SettingsPrefs runs its static initializer, so prefs is set before it is read
        // below.
        SettingsPrefs settingsPrefs = SettingsPrefs.INSTANCE;
        // freeLimit is 3 until "flc" is stored.
        freeLimit = SettingsPrefs.prefs.getInt("flc", 3);
    }
}
