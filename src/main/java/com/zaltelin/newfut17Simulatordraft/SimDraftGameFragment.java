/*
 * Plays a pre-decided match as a ten-second animation of minutes 0 to 90, showing each goal as a
 * player card and a text row on the scoring side while the score updates. onCreateView binds the
 * views, hides all cards, notifies the activity and then starts the match. The animator's listener
 * reads goal minutes, scorers, win scores and winner flags from static MainActivity lists, indexed
 * by the match index captured at start. Only at minute 90 does the finish button get a touch
 * listener, and a release inside it asks the activity to open the draft fragment.
 */
package com.zaltelin.newfut17Simulatordraft;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zaltelin.newfut17Simulatordraft.data.PlayerDataSync;
import com.zaltelin.newfut17Simulatordraft.utils.ImageLoader;
import com.zaltelin.newfut17Simulatordraft.customViews.AutoResizeTextView;
import com.zaltelin.newfut17Simulatordraft.customViews.CustomCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimDraftGameFragment extends Fragment {
    /**
     * Inflated once and kept across view recreation, so widgets keep their state from the previous
     * match until hideCards and startMatch reset it.
     */
    View rootView;

    /**
     * Seven slots on each side, indexed by eventIndex, so a match can show at most seven goals in
     * total.
     */
    List<CustomCard> leftCards;
    List<CustomCard> rightCards;

    List<AutoResizeTextView> rowTexts;

    ValueAnimator matchAnimator;

    ImageView playerTeamLogo;
    ImageView opponentTeamLogo;
    /**
     * Next free row, shared by both sides, so goals stack top to bottom in the order they are
     * shown.
     */
    int eventIndex;
    /**
     * Snapshot of MainActivity.currentMatchIndex taken before startMatch advances the shared
     * counter; every lookup during the match uses this copy.
     */
    int matchIndex;
    int currentMinute;
    /**
     * Left side (player) and right side (opponent) goal counts shown in scoreText.
     */
    int homeScore;
    int awayScore;

    AutoResizeTextView row5Text;
    AutoResizeTextView row6Text;
    AutoResizeTextView row7Text;

    CustomCard leftCard1;
    CustomCard leftCard2;
    CustomCard leftCard3;
    CustomCard leftCard4;
    CustomCard leftCard5;
    CustomCard leftCard6;
    CustomCard leftCard7;
    CustomCard rightCard1;
    CustomCard rightCard2;
    CustomCard rightCard3;
    CustomCard rightCard4;
    CustomCard rightCard5;
    CustomCard rightCard6;
    CustomCard rightCard7;

    PercentRelativeLayout finishButton;

    AutoResizeTextView scoreText;
    AutoResizeTextView minuteText;
    AutoResizeTextView finishButtonText;
    AutoResizeTextView row1Text;
    AutoResizeTextView row2Text;
    AutoResizeTextView row3Text;
    AutoResizeTextView row4Text;

    public SimDraftGameFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused root view skips inflation, which is why onDestroyView detaches it from its old
        // parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_simdraft_game, container, false);
        }

        // Order matters: bindViews fills the lists that hideCards walks, and it reads
        // MainActivity.currentMatchIndex for the opponent logo before startMatch increments it.
        bindViews();
        hideCards();
        ((MainActivity) getActivity()).onSimDraftGameShown();
        startMatch();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A match left mid-way stops here, so it adds no goals to the next match on this view.
        matchAnimator.cancel();
        // The cached root view is taken off its old parent so it can be added to a container again
        // on the next onCreateView(...) call.
        if(rootView.getParent() != null){
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    private void bindViews(){
        opponentTeamLogo = (ImageView) rootView.findViewById(R.id.opponent_team_logo);
        playerTeamLogo =  (ImageView) rootView.findViewById(R.id.player_team_logo);

        finishButton = (PercentRelativeLayout) rootView.findViewById(R.id.simdraft_finish_button);
        finishButtonText = (AutoResizeTextView) rootView.findViewById(R.id.simdraft_finish_button_text);
        scoreText = (AutoResizeTextView) rootView.findViewById(R.id.score);
        minuteText = (AutoResizeTextView) rootView.findViewById(R.id.minute);
        row1Text = (AutoResizeTextView) rootView.findViewById(R.id.row_1_text);
        row2Text = (AutoResizeTextView) rootView.findViewById(R.id.row_2_text);
        row3Text = (AutoResizeTextView) rootView.findViewById(R.id.row_3_text);
        row4Text = (AutoResizeTextView) rootView.findViewById(R.id.row_4_text);
        row5Text = (AutoResizeTextView) rootView.findViewById(R.id.row_5_text);
        row6Text = (AutoResizeTextView) rootView.findViewById(R.id.row_6_text);
        row7Text = (AutoResizeTextView) rootView.findViewById(R.id.row_7_text);

        finishButtonText.setTypeface(MainActivity.appTypeface);

        scoreText.setTypeface(MainActivity.secondaryTypeface);

        minuteText.setTypeface(MainActivity.appTypeface);
        row1Text.setTypeface(MainActivity.appTypeface);
        row2Text.setTypeface(MainActivity.appTypeface);
        row3Text.setTypeface(MainActivity.appTypeface);
        row4Text.setTypeface(MainActivity.appTypeface);
        row5Text.setTypeface(MainActivity.appTypeface);
        row6Text.setTypeface(MainActivity.appTypeface);
        row7Text.setTypeface(MainActivity.appTypeface);
        rowTexts = Arrays.asList(row1Text,row2Text,row3Text,row4Text,row5Text,row6Text,row7Text);

        // Loads the opponent crest for the match at the current index, keyed as "club_" plus the
        // team's id, so it must run before startMatch moves the index on.
        Bitmap opponentLogo = new ImageLoader((MainActivity) getActivity()).loadBitmap("", "club_" + PlayerDataSync.teams.get(MainActivity.opponentTeams.get(MainActivity.currentMatchIndex).intValue()).get("id").toString(), "Large_Clubs");
        opponentTeamLogo.setImageBitmap(opponentLogo);

        // The finish button stays inert until the animation reaches minute 90.
        finishButton.setOnTouchListener(null);

        leftCard1 = (CustomCard) rootView.findViewById(R.id.card_left_1);
        leftCard2= (CustomCard) rootView.findViewById(R.id.card_left_2);
        leftCard3 = (CustomCard) rootView.findViewById(R.id.card_left_3);
        leftCard4= (CustomCard) rootView.findViewById(R.id.card_left_4);
        leftCard5 = (CustomCard) rootView.findViewById(R.id.card_left_5);
        leftCard6 = (CustomCard) rootView.findViewById(R.id.card_left_6);
        leftCard7 = (CustomCard) rootView.findViewById(R.id.card_left_7);

        rightCard1 = (CustomCard) rootView.findViewById(R.id.card_right_1);
        rightCard2= (CustomCard) rootView.findViewById(R.id.card_right_2);
        rightCard3= (CustomCard) rootView.findViewById(R.id.card_right_3);
        rightCard4= (CustomCard) rootView.findViewById(R.id.card_right_4);
        rightCard5= (CustomCard) rootView.findViewById(R.id.card_right_5);
        rightCard6= (CustomCard) rootView.findViewById(R.id.card_right_6);
        rightCard7= (CustomCard) rootView.findViewById(R.id.card_right_7);

        leftCards = Arrays.asList(leftCard1,leftCard2,leftCard3,leftCard4,leftCard5,leftCard6,leftCard7);
        rightCards = Arrays.asList(rightCard1,rightCard2,rightCard3,rightCard4,rightCard5,rightCard6,rightCard7);
    }

    private void hideCards(){
        // Undoes the half-alpha dimming that the previous match's result left on the cached logos.
        playerTeamLogo.setAlpha(1.0f);
        opponentTeamLogo.setAlpha(1.0f);
        for (int i = 0; i < 7 ; i++) {
            leftCards.get(i).setVisibility(View.INVISIBLE);
            rightCards.get(i).setVisibility(View.INVISIBLE);
            rowTexts.get(i).setVisibility(View.INVISIBLE);
        }
    }

    private void startMatch(){

        // Resets everything a previous run on the same view may have changed, starting at a 0-0
        // score.
        scoreText.setText("0  -  0");

        homeScore = 0;
        awayScore = 0;
        eventIndex = 0;
        matchIndex = MainActivity.currentMatchIndex;
        MainActivity.currentMatchIndex++;

        // The animator fires several frames per minute (90 minutes over 10000 ms is about 111 ms
        // each), so this list makes sure each minute's goal and end check run only once.
        final ArrayList<Integer> shownMinutes = new ArrayList<Integer>();

        Log.i("blah", "Goals:");
        for(Integer i : MainActivity.goalMinutes.get(matchIndex)){
            Log.i("blah", String.valueOf(i));
        }
        Log.i("blah", "winScore = " + String.valueOf(MainActivity.winScores.get(matchIndex)) + ", loseScore = " + String.valueOf(MainActivity.loseScores.get(matchIndex)));


        finishButton.setOnTouchListener(null);
        matchAnimator = new ValueAnimator();
        matchAnimator.setInterpolator(new LinearInterpolator());
        // Integer start and end values make the animated value a whole minute, which the cast in
        // the listener depends on.
        matchAnimator.setObjectValues(0, 90);
        matchAnimator.setDuration(10000);
        matchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                currentMinute = (Integer) animation.getAnimatedValue();
                minuteText.setText(currentMinute + "'");

                if(!shownMinutes.contains(currentMinute)) {
                    shownMinutes.add(currentMinute);
                    // Scorers are looked up by minute, so each minute can show at most one goal.
                    if(MainActivity.goalMinutes.get(matchIndex).contains(currentMinute)) {
                        // The first winScore goals belong to the winning side; pick the player's side accordingly
                        if ((MainActivity.goalMinutes.get(matchIndex).indexOf(currentMinute) < MainActivity.winScores.get(matchIndex)) && MainActivity.playerWins.get(matchIndex) || ((MainActivity.goalMinutes.get(matchIndex).indexOf(currentMinute) >= MainActivity.winScores.get(matchIndex)) && !MainActivity.playerWins.get(matchIndex))) {
                            // Side is chosen by the goal's position in the list, not by time; e.g.
                            // goalMinutes [12, 40, 77], winScore 2, playerWins true puts 12 and 40
                            // on the left and 77 on the right, and with playerWins false 12 and 40
                            // go right and 77 left.
                            leftCards.get(eventIndex).setCardFromPlayer(MainActivity.goalScorers.get(matchIndex).get(currentMinute));
                            leftCards.get(eventIndex).setVisibility(View.VISIBLE);
                            // The row is aligned to the scoring side, with the minute before the
                            // name on the left and after it on the right.
                            rowTexts.get(eventIndex).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            rowTexts.get(eventIndex).setText(String.valueOf(currentMinute) + "' " + MainActivity.goalScorers.get(matchIndex).get(currentMinute).get("name"));
                            homeScore++;
                        } else {
                            rightCards.get(eventIndex).setCardFromPlayer(MainActivity.goalScorers.get(matchIndex).get(currentMinute));
                            rightCards.get(eventIndex).setVisibility(View.VISIBLE);
                            rowTexts.get(eventIndex).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            rowTexts.get(eventIndex).setText(MainActivity.goalScorers.get(matchIndex).get(currentMinute).get("name") + " " + String.valueOf(currentMinute) + "'");
                            awayScore++;
                        }
                        scoreText.setText(String.valueOf(homeScore) + "  -  " + String.valueOf(awayScore));
                        rowTexts.get(eventIndex).setVisibility(View.VISIBLE);
                        // Moves on for either side, so rows and cards on both sides share one
                        // running position.
                        eventIndex++;
                    }

                    // Runs at minute 90 whether or not a goal fell then, ending the match.
                    if (currentMinute == 90) {
                        finishButton.setOnTouchListener(new FinishButtonTouchListener());
                        // A draw takes the else branch and dims the player's logo as for a loss.
                        if(homeScore > awayScore){
                            opponentTeamLogo.animate().alpha(0.5f).setDuration(500).start();
                        }else{
                            playerTeamLogo.animate().alpha(0.5f).setDuration(500).start();
                        }
                    }
                }

            }
        });
        matchAnimator.start();

    }

    /**
     * Makes the finish area act like a button: it shows a pressed colour while the finger is
     * inside and acts only on a release inside.
     */
    private class FinishButtonTouchListener implements View.OnTouchListener {
        Rect bounds;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // Bounds in the parent's coordinates, recorded on press; touch X and Y are
                    // relative to the view, so the later checks add the view's left and top.
                    bounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    // A semi-transparent grey shows the pressed state.
                    finishButtonText.setTextColor(Color.parseColor("#7Fbdbec0"));
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Dragging out restores the normal colour and dragging back in shows the
                    // pressed colour again, so the colour always shows whether a release would
                    // count.
                    if (!bounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                        finishButtonText.setTextColor(getResources().getColor(R.color.simdraft_finish_button_text_color));
                    } else {
                        finishButtonText.setTextColor(Color.parseColor("#7Fbdbec0"));
                    }
                    return true;

                case MotionEvent.ACTION_UP:
                    finishButtonText.setTextColor(getResources().getColor(R.color.simdraft_finish_button_text_color));
                    // A release outside the bounds only restores the colour and does not navigate.
                    if (bounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                        ((MainActivity) getActivity()).openFragment("SIMDRAFT_FRAGMENT");
                    }
                    return true;
            }
            // Any other action is not consumed.
            return false;
        }
    }

}
