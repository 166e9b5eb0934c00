/*
 * Offers three packs whose silver, gold and premium mix is chosen by a type code from 0 to 4, and
 * lets the user open each pack once. show resets the press count, builds and sizes the dialog, and
 * updatePackViews sets each pack's label and cover. A release inside a pack darkens its cover,
 * removes its listener, runs PackOpener for that index and starts a PlayersSaveTask. The task
 * copies the flagged players from MainActivity.packPlayers into PlayerDataSync's id and player
 * lists, writes the ids to a private file, sorts the players by rating and refreshes the players
 * adapter. After the third pack opens, the close button reads CLOSE.
 */
package com.zaltelin.newfut17Simulatordraft.customViews;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zaltelin.newfut17Simulatordraft.AppSettings;
import com.zaltelin.newfut17Simulatordraft.MainActivity;
import com.zaltelin.newfut17Simulatordraft.MyPlayersFragment;
import com.zaltelin.newfut17Simulatordraft.R;
import com.zaltelin.newfut17Simulatordraft.data.PlayerDataSync;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ThreePacksDialog {

    MainActivity activity;
    AlertDialog dialog;
    AlertDialog.Builder builder;
    LayoutInflater inflater;
    View dialogView;

    //0 SSG, 1 SGG, 2 GGG, 3 GGP, 4 GPP
    int packType;

    /**
     * Counts the packs opened during the current showing. show resets it, and it is compared with
     * 3 to relabel the close button.
     */
    int pressCount;

    AutoResizeTextView title, noThanksText, pack1Text, pack2Text, pack3Text;
    PercentRelativeLayout noThanksButton, pack1, pack2, pack3;
    ImageView cover1, cover2, cover3;


    /**
     * Only stores the activity; the dialog itself is built again on each show.
     */
    public ThreePacksDialog(MainActivity thisActivity) {
        activity = thisActivity;
    }

    /**
     * A type outside 0 to 4 falls to the default branch in updatePackViews, which leaves the
     * layout's own labels and covers.
     */
    public void show(int type) {

        packType = type;
        pressCount = 0;

        builder = new AlertDialog.Builder(activity);
        inflater = activity.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_three_packs, null);
        initViews();
        updatePackViews();

        builder.setView(dialogView);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(activity.new DialogKeyListener());
        dialog.show();

        //size the dialog: full dialog width, 50% of the screen height
        dialog.getWindow().setLayout(AppSettings.dialogWidth, (int) Math.round(AppSettings.screenHeight * 0.50));
        Runtime.getRuntime().gc();
    }

    private void initViews() {

        noThanksButton = (PercentRelativeLayout) dialogView.findViewById(R.id.no_thanks_button);
        title = (AutoResizeTextView) dialogView.findViewById(R.id.three_packs_title);
        noThanksText = (AutoResizeTextView) dialogView.findViewById(R.id.no_thanks_text);
        pack1 = (PercentRelativeLayout) dialogView.findViewById(R.id.pack_1);
        pack2 = (PercentRelativeLayout) dialogView.findViewById(R.id.pack_2);
        pack3 = (PercentRelativeLayout) dialogView.findViewById(R.id.pack_3);
        pack1Text = (AutoResizeTextView) dialogView.findViewById(R.id.pack_1_text);
        pack2Text = (AutoResizeTextView) dialogView.findViewById(R.id.pack_2_text);
        pack3Text = (AutoResizeTextView) dialogView.findViewById(R.id.pack_3_text);
        cover1 = (ImageView) dialogView.findViewById(R.id.pack_cover_1);
        cover2 = (ImageView) dialogView.findViewById(R.id.pack_cover_2);
        cover3 = (ImageView) dialogView.findViewById(R.id.pack_cover_3);

        title.setTypeface(MainActivity.appTypeface);
        noThanksText.setTypeface(MainActivity.appTypeface);
        pack1Text.setTypeface(MainActivity.appTypeface);
        pack2Text.setTypeface(MainActivity.appTypeface);
        pack3Text.setTypeface(MainActivity.appTypeface);

        noThanksButton.setOnTouchListener(new CloseTouchListener());
        // Each pack listener gets its own cover and an index of 0, 1 or 2. PlayersSaveTask uses
        // that index to pick the pack's entry in MainActivity's pack lists.
        pack1.setOnTouchListener(new PackTouchListener(cover1, 0));
        pack2.setOnTouchListener(new PackTouchListener(cover2, 1));
        pack3.setOnTouchListener(new PackTouchListener(cover3, 2));

    }

    /**
     * Each type lists its three packs from lowest to highest tier, left to right, and the covers
     * follow the labels. For example, type 3 gives gold, gold, premium gold.
     */
    private void updatePackViews() {

        switch (packType) {
            case 0:
                pack1Text.setText("SILVER PACK");
                pack2Text.setText("SILVER PACK");
                pack3Text.setText("GOLD PACK");

                cover1.setImageResource(R.drawable.pack_cover_silver);
                cover2.setImageResource(R.drawable.pack_cover_silver);
                cover3.setImageResource(R.drawable.pack_cover_gold);
                break;
            case 1:
                pack1Text.setText("SILVER PACK");
                pack2Text.setText("GOLD PACK");
                pack3Text.setText("GOLD PACK");

                cover1.setImageResource(R.drawable.pack_cover_silver);
                cover2.setImageResource(R.drawable.pack_cover_gold);
                cover3.setImageResource(R.drawable.pack_cover_gold);
                break;
            case 2:
                pack1Text.setText("GOLD PACK");
                pack2Text.setText("GOLD PACK");
                pack3Text.setText("GOLD PACK");

                cover1.setImageResource(R.drawable.pack_cover_gold);
                cover2.setImageResource(R.drawable.pack_cover_gold);
                cover3.setImageResource(R.drawable.pack_cover_gold);
                break;
            case 3:
                pack1Text.setText("GOLD PACK");
                pack2Text.setText("GOLD PACK");
                pack3Text.setText("PREMIUM GOLD PACK");

                cover1.setImageResource(R.drawable.pack_cover_gold);
                cover2.setImageResource(R.drawable.pack_cover_gold);
                cover3.setImageResource(R.drawable.pack_cover_premium);
                break;
            case 4:
                pack1Text.setText("GOLD PACK");
                pack2Text.setText("PREMIUM GOLD PACK");
                pack3Text.setText("PREMIUM GOLD PACK");

                cover1.setImageResource(R.drawable.pack_cover_gold);
                cover2.setImageResource(R.drawable.pack_cover_premium);
                cover3.setImageResource(R.drawable.pack_cover_premium);
                break;
            default:
                break;
        }
    }


    /**
     * Tracks a press the same way as the pack listeners but only recolours the text. A release
     * inside dismisses the dialog whether or not any pack was opened.
     */
    private class CloseTouchListener implements View.OnTouchListener {

        Rect bounds;

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            boolean handled = false;

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    bounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

                    noThanksText.setTextColor(Color.parseColor("#7FE3CF80"));

                    handled = true;
                    break;

                case MotionEvent.ACTION_UP:

                    // UP restores the colour before checking the position, so the text resets even
                    // when the dialog stays open.
                    noThanksText.setTextColor(activity.getResources().getColor(R.color.choose_player_title_color_best));

                    if (bounds.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {

                        dialog.dismiss();
                    }

                    handled = true;
                    break;

                case MotionEvent.ACTION_MOVE:

                    if (!bounds.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {

                        noThanksText.setTextColor(activity.getResources().getColor(R.color.choose_player_title_color_best));

                    } else {

                        noThanksText.setTextColor(Color.parseColor("#7FE3CF80"));
                    }

                    handled = true;
                    break;

                default:
                    break;
            }

            return handled;
        }
    }

    /**
     * Holds the cover to tint and the pack index to pass on; bounds is set again on each
     * ACTION_DOWN.
     */
    private class PackTouchListener implements View.OnTouchListener {

        ImageView cover;
        Rect bounds;
        int packIndex;

        public PackTouchListener(ImageView cover, int position) {
            this.cover = cover;
            packIndex = position;
        }


        @Override
        public boolean onTouch(View view, MotionEvent event) {


            boolean handled = false;

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    bounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

                    handled = true;

                    // Multiplying by rgb(123,123,123) scales each colour channel by 123/255, about
                    // 48%, which darkens the cover.
                    cover.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);
                    break;

                case MotionEvent.ACTION_UP:

                    if (bounds.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {


                        // The darkening is applied again on release and never cleared, so an
                        // opened pack stays dark.
                        cover.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);

                        //each pack can be opened only once
                        view.setOnTouchListener(null);

                        // PackOpener runs on the UI thread before the save task starts. The task
                        // then reads this pack's index in MainActivity.packPlayers and
                        // packPlayerFlags.
                        new PackOpener(activity).open(packIndex);
                        new PlayersSaveTask().execute(packIndex);
                        // Only releases inside a pack are counted. Each listener removes itself
                        // after its release, so the count reaches 3 only once all three packs are
                        // open.
                        pressCount++;

                        //all three packs are opened
                        if (pressCount == 3) {

                            // The relabel is posted to run 100 ms later through a Handler made on
                            // the UI thread, instead of being set at once.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    noThanksText.setText("CLOSE");
                                }
                            }, 100);
                        }
                    }

                    handled = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (!bounds.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {

                        handled = true;
                        // Color.WHITE under MULTIPLY leaves the cover's colours unchanged, which
                        // undoes the press darkening while the finger is outside.
                        cover.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
                    } else {

                        handled = true;
                        cover.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                    break;

                default:
                    break;
            }

            return handled;
        }
    }

    /**
     * Takes one pack index. The id work runs on a background thread and the player-list work on
     * the UI thread.
     */
    private class PlayersSaveTask extends AsyncTask<Integer, Integer, String> {


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // Runs on the AsyncTask background thread.
            return collectPlayers(integers);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            onProgressTick(progress);
        }

        @Override
        protected void onPostExecute(String result) {

            logResult(result);
        }


        /**
         * Only the first index is used. Each pack is read as six slots, and slot i's player is
         * added when its flag is true. For example, flags true,false,true,false,false,false add
         * two ids.
         */
        protected String collectPlayers(Integer... packIndexes) {

            final int packIndex = packIndexes[0];

            for (int i = 0; i < 6; i++) {

                if (MainActivity.packPlayerFlags.get(packIndex).get(i)) {
                    // The id is converted with toString, so whatever type is stored under "id"
                    // becomes its string form.
                    PlayerDataSync.myPlayerIds.add(MainActivity.packPlayers.get(packIndex).get(i).get("id").toString());
                }
            }
            saveIds();

            // The players list is extended on the UI thread, where the players screen reads it.
            // This runs before logResult, which is posted after it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int j = 0; j < 6; j++) {
                        if (MainActivity.packPlayerFlags.get(packIndex).get(j)) {
                            PlayerDataSync.myPlayers.add(MainActivity.packPlayers.get(packIndex).get(j));
                        }
                    }

                    // The sort runs over the whole list after the new players are appended, so
                    // they take their place among the existing players by rating instead of
                    // staying at the end.
                    Collections.sort(PlayerDataSync.myPlayers, new RatingComparator());

                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor editor = sp.edit();
                    // PLAYERS_SCORE is stored as the list size after this pack's players have been
                    // added.
                    editor.putInt("PLAYERS_SCORE", PlayerDataSync.myPlayers.size());
                    editor.apply();
                }
            });


            // The result string only reaches logResult, which does not use it.
            return "Done";
        }

        protected void onProgressTick(Integer... progress) {
        }

        protected void logResult(String result) {

            // The static adapter is notified only when it is not null; the size log below runs
            // either way.
            if (MyPlayersFragment.playersAdapter != null) {
                // New players add rows and the sort moves players between rows, so every row is
                // refreshed.
                MyPlayersFragment.playersAdapter.notifyDataSetChanged();
            }

            Log.i("blah", "MY_PLAYERS SIZE: " + PlayerDataSync.myPlayers.size() +
                    ",    IDS SIZE: " + PlayerDataSync.myPlayerIds.size());
        }


        /**
         * Serialises the whole id collection and overwrites the file in the app's private "data"
         * directory each time. The file therefore holds the full set as of this call, not only
         * this pack's ids.
         */
        private void saveIds() {
            File file = new File(activity.getDir("data", Context.MODE_PRIVATE), "my_players_ids");
            try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file))) {
                oos.writeObject(PlayerDataSync.myPlayerIds);
                oos.flush();
                oos.close();

                Runtime.getRuntime().gc();

            } catch (Exception e) {

                //write errors are ignored
            }
        }


        //sorts the players by rating, highest first
        private class RatingComparator implements Comparator {

            @Override
            public int compare(Object map1, Object map2) {

                return compareRatings((HashMap<String, Object>) map1, (HashMap<String, Object>) map2);
            }

            public int compareRatings(HashMap<String, Object> left, HashMap<String, Object> right) {
                // Comparing right with left gives a descending order. Example: left 85 and right
                // 90 give 90 compareTo 85, which is positive, so the 85 map sorts after the 90
                // map.
                return Integer.valueOf(toInt(right.get("rating"))).compareTo(Integer.valueOf(toInt(left.get("rating"))));
            }

            public int toInt(Object rating) {
                // Ratings must be stored as Long; any other type throws ClassCastException during
                // the sort.
                return ((Long) rating).intValue();
            }
        }
    }
}
