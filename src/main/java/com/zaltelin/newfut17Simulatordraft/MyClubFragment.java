/*
 * Shows the club menu with three boxes (drafts, squads, players) and a back button, each opening
 * another fragment through MainActivity.openFragment when a touch both starts and ends inside it.
 * The root view is inflated once and kept in a field, so later onCreateView calls reuse it;
 * onDestroyView detaches it from its old parent so it can be attached again. Each time the view is
 * created, the menu is reported to MainActivity and the stored best scores are read from default
 * SharedPreferences and shown. The touch listeners share the fragment's text and icon fields to
 * switch between pressed and normal colours.
 */
package com.zaltelin.newfut17Simulatordraft;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltelin.newfut17Simulatordraft.data.PlayerDataSync;
import com.zaltelin.newfut17Simulatordraft.customViews.AutoResizeTextView;

public class MyClubFragment extends android.support.v4.app.Fragment {

    /**
     * Kept across view recreation; a non-null value means the views and listeners below already
     * exist and must not be set up again.
     */
    View rootView;
    PercentRelativeLayout backButton, boxDrafts, boxSquads, boxPlayers;
    ImageView backButtonIcon;
    AutoResizeTextView boxDraftsText, boxSquadsText, boxPlayersText, draftsScoreText, squadsScoreText, playersScoreText;
    Typeface typeface;

    /**
     * Returns the cached root view, building it only on the first call, but refreshes the scores
     * on every call so values written by the other club fragments show up when the user returns
     * here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The font and listeners are set only here, so any new view that needs them must be set up
        // inside this block.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_club, container, false);
            // initViews reads this field, so the typeface has to be loaded before it is called.
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/dinprocond.otf");
            initViews();
            boxDrafts.setOnTouchListener(new DraftsBoxTouchListener());
            boxSquads.setOnTouchListener(new SquadsBoxTouchListener());
            boxPlayers.setOnTouchListener(new PlayersBoxTouchListener());
        }
        ((MainActivity) getActivity()).onMyClubOpened();
        showScores();
        return rootView;
    }

    /**
     * The root view outlives the fragment's view, so it is removed from the container here;
     * otherwise the next onCreateView would return a view that still has a parent and adding it
     * again would fail.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
    }
    /**
     * Looks up every menu view in the cached root view, applies the shared typeface to all six
     * text views and attaches the back button listener; the three box listeners are attached by
     * onCreateView.
     */
    private void initViews() {
        boxDrafts = (PercentRelativeLayout) rootView.findViewById(R.id.box_drafts);
        boxSquads = (PercentRelativeLayout) rootView.findViewById(R.id.box_squads);
        boxPlayers = (PercentRelativeLayout) rootView.findViewById(R.id.box_players);
        boxDraftsText = (AutoResizeTextView) rootView.findViewById(R.id.box_drafts_text);
        boxSquadsText = (AutoResizeTextView) rootView.findViewById(R.id.box_squads_text);
        boxPlayersText = (AutoResizeTextView) rootView.findViewById(R.id.box_players_text);
        draftsScoreText = (AutoResizeTextView) rootView.findViewById(R.id.drafts_score_text);
        squadsScoreText = (AutoResizeTextView) rootView.findViewById(R.id.squads_score_text);
        playersScoreText = (AutoResizeTextView) rootView.findViewById(R.id.players_score_text);
        boxDraftsText.setTypeface(typeface);
        boxSquadsText.setTypeface(typeface);
        boxPlayersText.setTypeface(typeface);
        draftsScoreText.setTypeface(typeface);
        squadsScoreText.setTypeface(typeface);
        playersScoreText.setTypeface(typeface);
        backButton = (PercentRelativeLayout) rootView.findViewById(R.id.back_button);
        backButtonIcon = (ImageView) rootView.findViewById(R.id.back_button_icon);
        backButton.setOnTouchListener(new MyClubFragment.BackButtonTouchListener());
    }
    /**
     * Reads the three scores that MyDraftsFragment, MySquadsFragment and MyPlayersFragment write,
     * each defaulting to 0 when absent.
     */
    private void showScores() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        int draftsScore = prefs.getInt("DRAFTS_SCORE", 0);
        int squadsScore = prefs.getInt("SQUADS_SCORE", 0);
        int playersScore = prefs.getInt("PLAYERS_SCORE", 0);

        // A score of 0 leaves the text as the layout sets it, so an empty club shows no "HIGHEST:
        // 0"; for example a stored DRAFTS_SCORE of 175 shows "HIGHEST: 175".
        if(draftsScore != 0) {
            draftsScoreText.setText("HIGHEST: " + String.valueOf(draftsScore));
        }
        if(squadsScore != 0) {
            squadsScoreText.setText("HIGHEST: " + String.valueOf(squadsScore));
        }
        if(playersScore != 0) {
            playersScoreText.setText("TOTAL: " + String.valueOf(playersScore));
        }
    }
    /**
     * Gives the drafts box a pressed look while the finger stays on it and opens the drafts list
     * only on release inside the box.
     */
    private class DraftsBoxTouchListener implements View.OnTouchListener {
        /**
         * The box's bounds in its parent's coordinates, taken on ACTION_DOWN and used by the later
         * MOVE and UP events of the same gesture.
         */
        Rect bounds;

        public boolean onTouch(View view, MotionEvent ev) {
            // Returning true for DOWN is what makes the view keep receiving the MOVE and UP events
            // of this gesture; other actions, such as cancel, fall through and return false.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    bounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_club_menu_box_drafts_pressed));
                    boxDraftsText.setTextColor(getResources().getColor(R.color.black_ea));
                    draftsScoreText.setTextColor(getResources().getColor(R.color.black_ea));
                    return true;
                case MotionEvent.ACTION_UP:
                    // Event coordinates are relative to the view, so adding its left and top turns
                    // them into parent coordinates to match bounds; for a box at left 100, top
                    // 200, right 300, bottom 260, a touch at (50, 30) maps to (150, 230), which is
                    // inside.
                    if (bounds.contains(view.getLeft() + (int) ev.getX(), view.getTop() + (int) ev.getY())) {
                        ((MainActivity) getActivity()).openFragment("MY_DRAFTS_FRAGMENT");
                    }
                    // The normal look is restored whether or not the release opened a fragment.
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_club_menu_box_drafts));
                    boxDraftsText.setTextColor(getResources().getColor(R.color.white_ea));
                    draftsScoreText.setTextColor(getResources().getColor(R.color.my_club_gold));
                    return true;
                // Switches the look as the finger leaves or comes back over the box, so the user
                // can see whether releasing will open it.
                case MotionEvent.ACTION_MOVE:
                    if (!bounds.contains(view.getLeft() + (int) ev.getX(), view.getTop() + (int) ev.getY())) {
                        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_club_menu_box_drafts));
                        boxDraftsText.setTextColor(getResources().getColor(R.color.white_ea));
                        draftsScoreText.setTextColor(getResources().getColor(R.color.my_club_gold));
                    } else {
                        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_club_menu_box_drafts_pressed));
                        boxDraftsText.setTextColor(getResources().getColor(R.color.black_ea));
                        draftsScoreText.setTextColor(getResources().getColor(R.color.black_ea));
                    }
                    return true;
            }
            return false;
        }
    }
    /**
     * Same press, move and release handling as the drafts box, but for the squads box, opening the
     * squads list.
     */
    private class SquadsBoxTouchListener implements View.OnTouchListener {
        Rect bounds;

        public boolean onTouch(View view, MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    bounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_club_menu_box_squads_pressed));
                    boxSquadsText.setTextColor(getResources().getColor(R.color.black_ea));
                    squadsScoreText.setTextColor(getResources().getColor(R.color.black_ea));
                    return true;
                case MotionEvent.ACTION_UP:
                    // Opens the squads list only when the release point, turned into parent
                    // coordinates, is still within the box captured on DOWN.
                    if (bounds.contains(view.getLeft() + (int) ev.getX(), view.getTop() + (int) ev.getY())) {
                        ((MainActivity) getActivity()).openFragment("MY_SQUADS_FRAGMENT");
                    }
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_club_menu_box_squads));
                    boxSquadsText.setTextColor(getResources().getColor(R.color.white_ea));
                    squadsScoreText.setTextColor(getResources().getColor(R.color.my_club_gold));
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!bounds.contains(view.getLeft() + (int) ev.getX(), view.getTop() + (int) ev.getY())) {
                        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_club_menu_box_squads));
                        boxSquadsText.setTextColor(getResources().getColor(R.color.white_ea));
                        squadsScoreText.setTextColor(getResources().getColor(R.color.my_club_gold));
                    } else {
                        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_club_menu_box_squads_pressed));
                        boxSquadsText.setTextColor(getResources().getColor(R.color.black_ea));
                        squadsScoreText.setTextColor(getResources().getColor(R.color.black_ea));
                    }
                    return true;
            }
            return false;
        }
    }
    /**
     * Same handling as the other boxes, but opening the players list has an extra condition on
     * loaded player data.
     */
    private class PlayersBoxTouchListener implements View.OnTouchListener {
        Rect bounds;

        public boolean onTouch(View view, MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    bounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_club_menu_box_players_pressed));
                    boxPlayersText.setTextColor(getResources().getColor(R.color.black_ea));
                    playersScoreText.setTextColor(getResources().getColor(R.color.black_ea));
                    return true;
                case MotionEvent.ACTION_UP:
                    // Besides the release being inside the box, PlayerDataSync.playersLoaded must
                    // be true; if it is not, the tap only restores the normal look and nothing
                    // opens.
                    if (bounds.contains(view.getLeft() + (int) ev.getX(), view.getTop() + (int) ev.getY()) && PlayerDataSync.playersLoaded) {
                        ((MainActivity) getActivity()).openFragment("MY_PLAYERS_FRAGMENT");
                    }
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_club_menu_box_players));
                    boxPlayersText.setTextColor(getResources().getColor(R.color.white_ea));
                    playersScoreText.setTextColor(getResources().getColor(R.color.my_club_gold));
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!bounds.contains(view.getLeft() + (int) ev.getX(), view.getTop() + (int) ev.getY())) {
                        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_club_menu_box_players));
                        boxPlayersText.setTextColor(getResources().getColor(R.color.white_ea));
                        playersScoreText.setTextColor(getResources().getColor(R.color.my_club_gold));
                    } else {
                        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_club_menu_box_players_pressed));
                        boxPlayersText.setTextColor(getResources().getColor(R.color.black_ea));
                        playersScoreText.setTextColor(getResources().getColor(R.color.black_ea));
                    }
                    return true;
            }
            return false;
        }
    }
    /**
     * Tints the back icon gold while pressed and black_ea otherwise, and returns to the main
     * fragment on a release inside the button.
     */
    private class BackButtonTouchListener implements View.OnTouchListener {
        Rect bounds;

        public boolean onTouch(View view, MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    bounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    backButtonIcon.setColorFilter(getActivity().getResources().getColor(R.color.gold));
                    return true;
                case MotionEvent.ACTION_UP:
                    // The icon is reset before the bounds check so it ends up black_ea whether or
                    // not the release opens the main fragment.
                    backButtonIcon.setColorFilter(getActivity().getResources().getColor(R.color.black_ea));
                    if (bounds.contains(view.getLeft() + (int)ev.getX(), view.getTop() + (int)ev.getY())) {
                        ((MainActivity) getActivity()).openFragment("MAIN_FRAGMENT");
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!bounds.contains(view.getLeft() + (int)ev.getX(), view.getTop() + (int)ev.getY())) {
                        backButtonIcon.setColorFilter(getActivity().getResources().getColor(R.color.black_ea));
                    } else {
                        backButtonIcon.setColorFilter(getActivity().getResources().getColor(R.color.gold));
                    }
                    return true;
            }
            return false;
        }
    }
}
