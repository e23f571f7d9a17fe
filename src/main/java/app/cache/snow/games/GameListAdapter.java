/*
 * Shows the games from GameStore as pages of a RecyclerView, each page a hand-built grid of
 * rowCount rows by spanCount columns made of LinearLayouts. getItemCount counts pages, and
 * onBindViewHolder slices that page's games and inflates one card per game, styled by status and
 * stars, with the Chapter kept as the view tag. Every card uses this adapter as its click
 * listener; onClick debounces taps, fades the activity's animation view, plays a sound, then opens
 * a mode, purchase or error dialog from the game's state and billing flags.
 */
package app.cache.snow.games;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ActivityHelper;
import app.core.animation.AnimationView;
import app.core.cache.GameStore;
import app.wordgame.letters.Chapter;
import app.sound.player.SoundManager;
import app.ui.dialog.BaseDialog;
import app.ui.dialog.GameModeDialog;
import app.ui.dialog.PurchaseDialog;

import com.quamenix.kids.reader.GameApp;
import com.quamenix.kids.reader.R;
import com.quamenix.kids.reader.game.HomeActivity;

import java.util.ArrayList;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class GameListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    public int spanCount;
    public int rowCount;
    /**
     * Set once in the constructor as spanCount times rowCount; changing either field later leaves
     * it stale.
     */
    public int itemsPerPage;
    public HomeActivity activity;
    /**
     * Starts at 0, so the first click always passes the 1000 ms check.
     */
    public long lastClickTime;
    /**
     * Holds the same list object as GameStore.games, not a copy.
     */
    public ArrayList<Chapter> games;

    public int getItemCount() {
        // Rounds up so a partial last page still counts, for example 13 games at 6 per page gives
        // ceil(2.17) = 3 pages, and 0 games gives 0.
        return (int) Math.ceil((double)games.size() / itemsPerPage);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder pageholder, int position) {
        RowHolder holder = (RowHolder) pageholder;
        Intrinsics.checkNotNullParameter(holder, "holder");
        int offset;
        ArrayList page = new ArrayList();
        // Example: page 2, 6 per page, 13 games gives offset 12; 12 + 6 is not below 13, so
        // endRange is 13 and the page holds one game.
        offset = position * itemsPerPage;
        int startRange = offset;
        int endRange;
        if (offset + itemsPerPage < games.size()) {
            endRange = offset + itemsPerPage;
        } else {
            endRange = games.size();
        }
        // The copy loop runs its body before testing, so this guard keeps an empty range from
        // reading past the list.
        if (startRange < endRange) {
            while ( true ) {
                int i = startRange++;
                page.add(games.get(i));
                if (startRange >= endRange) {
                    break;
                }
            }
        }

        Intrinsics.checkNotNullParameter(page, "list");
         // Holders are recycled, so old rows are cleared first or they would pile up under the new
         // ones.
         holder.rowContainer.removeAllViews();
        // Exactly rowCount rows are always added, even on a short last page, so rows keep the same
        // height on every page.
        if (rowCount > 0) {
            int r = 0;
            while(true) {
                int row = r++;
                LinearLayout rowLayout = new LinearLayout(holder.itemView.getContext());
                // Row r covers page indexes r*spanCount up to r*spanCount+spanCount-1, for example
                // row 1 with 3 columns covers 3 to 5.
                int col = row * spanCount;
                int colEnd = spanCount + col;
                if (col < colEnd) {
                   while(true){
                        int j = col++;
                        // Indexes past the end of a short page are skipped, so that row gets fewer
                        // cards, which share its width by weight.
                        if (j < page.size()) {
                            Chapter game =   (Chapter) page.get(j);
                            Context context = holder.itemView.getContext();
                            Intrinsics.checkNotNullExpressionValue(context, "itemView.context");

                            Objects.requireNonNull(game);
                            Intrinsics.checkNotNullParameter(context, "context");
                            View v = LayoutInflater.from(context).inflate(R.layout.layout_game_holder, null);

                            ImageView bg = (ImageView) v.findViewById(R.id.background);
                            ImageView stars = (ImageView) v.findViewById(R.id.game_stars);
                            ImageView locked = (ImageView) v.findViewById(R.id.game_locked);
                            ImageView animal = (ImageView) v.findViewById(R.id.game_animal);
                            String value = game.thumb;
                            Intrinsics.checkNotNullParameter(value, "value");
                            // The drawable is found by the name "ic_" plus thumb; getIdentifier
                            // returns 0 when no such drawable exists.
                            animal.setImageResource(GameApp.getInstance2().getResources().getIdentifier("ic_" +  value, "drawable",  GameApp.getInstance2().getPackageName()));
                             // Status 1 is a ready card with stars by count (3 uses active_2, 1 or
                             // 2 use active_1, otherwise inactive), 2 is completed with three
                             // stars, and 3 is locked with the lock shown and stars hidden. Any
                             // other status keeps the layout's defaults.
                             int i = game.status;
                            if (i != 1) {
                                if (i != 2) {
                                    if (i == 3) {
                                        bg.setImageResource(R.drawable.ic_game_card_locked);
                                        locked.setVisibility(View.VISIBLE);
                                        stars.setVisibility(View.GONE);
                                    }
                                } else {
                                    bg.setImageResource(R.drawable.ic_game_card_completed2);
                                    stars.setImageResource(R.drawable.ic_stars_active_3);
                                }
                            } else {
                                bg.setImageResource(R.drawable.ic_game_card_ready);
                                i = game.stars;
                                if (i == 3) {
                                    stars.setImageResource(R.drawable.ic_stars_active_2);
                                } else if (i >= 1) {
                                    stars.setImageResource(R.drawable.ic_stars_active_1);
                                } else {
                                    stars.setImageResource(R.drawable.ic_stars_inactive);
                                }

                            }

                            // onClick reads this tag back to find which game was tapped.
                            v.setTag(game);
                            Intrinsics.checkNotNullExpressionValue(v, "view");
                            v.setOnClickListener(this);
                            // Zero width with weight 1 makes the cards split the row's width.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
                            rowLayout.addView(v, params);
                        }
                        if (col >= colEnd) {
                            break;
                        }
                    }
                }


                // Zero height with weight 1 makes the rows split the page's height equally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F);
                holder.rowContainer.addView(rowLayout, params);
                // r was already incremented, so this stops after rowCount rows.
                if (r >= rowCount) {
                    return;
                }
            }
        }
    }
    public void onClick(View view) {

        // An ignored tap does not move lastClickTime, so the window counts from the last accepted
        // tap: taps at 0, 600 and 1200 ms pass, are dropped and pass.
        if (System.currentTimeMillis() - lastClickTime < 1000){
            return;
        } else
            lastClickTime = System.currentTimeMillis();


        // The fade and sound happen before the tag is checked, so they run even when the view
        // holds no game.
        if (activity.animView != null) {
            AnimationView animationView = activity.animView;
            animationView.fadeOut(true);
        }

        SoundManager.playEffect(0);
        Object obj;
        if (view == null) {
            obj = null;
        } else {
            obj = view.getTag();
        }
        // A null view or a tag that is not a Chapter gives null, and the click ends after the
        // sound.
        Chapter game = (Chapter) ((obj instanceof Chapter) ? obj : null);

        if (game != null) {
            // A playable game opens the mode dialog; a locked one shows the purchase dialog only
            // when billing is on and the user is not pro, otherwise an error dialog about the next
            // level.
            if (game.isCompleted() || game.isUnlocked()) {
                GameModeDialog dlg = new GameModeDialog(activity, game);
                dlg.show();
            } else {

                if (GameApp.getInstance2().billingMode != 0 && !GameApp.getInstance2().userPro) {
                    PurchaseDialog dialog = new PurchaseDialog(activity, ActivityHelper.getString(activity, R.string.dlg_purchase_title),
                                                        ActivityHelper.getString(activity, R.string.dlg_purchase_msg) );
                    dialog.show();
                } else {
                    Log.e("<<<<<<<<", ">>>>>> USER IS PRO  ZZZ");
                    BaseDialog dialog = new BaseDialog(activity, ActivityHelper.getString(activity, R.string.dlg_next_lvl_eror_title),
                                                        ActivityHelper.getString(activity, R.string.dlg_next_lvl_error_msg) );
                    dialog.show();
                }
            }
        }

    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int pViewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Passing parent with false applies the parent's layout params without attaching;
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_game_list, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "from(context).inflate(R.layout.layout_game_list, parent, false)");
        return new RowHolder(view);
    }


    /**
     * Mask bit 2 forces 3 columns and bit 4 forces 2 rows, overriding the arguments; mask 6 gives
     * a 3 by 2 grid, 6 games per page.
     */
    public GameListAdapter(HomeActivity activity, int colCount, int rCount, int mask) {
        super();
        colCount = (mask & 2) != 0 ? 3 : colCount;
        rCount = (mask & 4) != 0 ? 2 : rCount;
        Intrinsics.checkNotNullParameter(activity, "context");
        this.activity = activity;
        this.spanCount = colCount;
        this.rowCount = rCount;
        this.games = GameStore.games;
        this.itemsPerPage = spanCount * rCount;
    }

    /**
     * Caches the LinearLayout with id parent that onBindViewHolder empties and refills for each
     * page.
     */
    public final class RowHolder extends RecyclerView.ViewHolder{


        public LinearLayout rowContainer;

        public RowHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(GameListAdapter.this, "this$0");
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            View findViewById = itemView.findViewById(R.id.parent);
            Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.parent)");
            this.rowContainer = (LinearLayout) findViewById;
        }

    }
}
