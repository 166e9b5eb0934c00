/*
 * A squad-builder screen that inflates its layout once and keeps it, binds eleven card views and
 * three control buttons, and builds static helper objects that other code can reach through this
 * class. Touch listeners drive every action. Tapping a card either opens the position filter
 * dialog preset to that card's position or, in swap mode, moves the helper's selected card into
 * the tapped one. The delete and swap buttons act on the card held by the swap helper. After a
 * card changes, the code calls update on the formation, squad and stats helpers in that order and
 * then refreshes the affected cards. The static usedBaseIds set and selectedCard are shared across
 * these paths, and the header values are written into MainActivity's static views.
 */
package com.zaltelin.newfut17Simulatordraft;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltelin.newfut17Simulatordraft.helpers.CardPositionManager;
import com.zaltelin.newfut17Simulatordraft.helpers.CardSwapHelper;
import com.zaltelin.newfut17Simulatordraft.helpers.FormationLayout;
import com.zaltelin.newfut17Simulatordraft.helpers.FormationSelector;
import com.zaltelin.newfut17Simulatordraft.helpers.SquadManager;
import com.zaltelin.newfut17Simulatordraft.helpers.TeamStatsUpdater;
import com.zaltelin.newfut17Simulatordraft.customViews.AutoResizeTextView;
import com.zaltelin.newfut17Simulatordraft.customViews.CustomCard;
import com.zaltelin.newfut17Simulatordraft.customViews.FiltersDialog;
import com.zaltelin.newfut17Simulatordraft.customViews.FormationButton;
import com.zaltelin.newfut17Simulatordraft.customViews.FormationDialogBuilder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SquadBuilderFragment extends android.support.v4.app.Fragment {
    /**
     * Non-null after the first onCreateView, so later calls reuse this view, and its filled cards,
     * instead of inflating again.
     */
    public View rootView;
    public ViewGroup container;
    /**
     * Base ids of players placed on cards. The delete and swap-button paths remove an id, and
     * resetSquad replaces the whole set object, so a reference to the old set keeps the old
     * contents.
     */
    public static Set<Integer> usedBaseIds = new HashSet<>();
    /**
     * These helpers are static but are rebuilt with this fragment by initControllers, so they
     * refer to whichever instance inflated its view last.
     */
    public static FormationSelector formationManager;
    public static FormationLayout positionManager;
    public static CardPositionManager cardManager;
    public static TeamStatsUpdater statsManager;
    public static SquadManager squadManager;
    public static CardSwapHelper selectionManager;

    /**
     * Card the position dialog was last opened for. A direct card tap sets it, and the swap button
     * sets it by copying the swap helper's selection.
     */
    public static CustomCard selectedCard;
    public AlertDialog formationDialog;
    public AlertDialog positionDialog;
    public ImageView swapButton;
    public ImageView deleteButton;
    public FormationButton formationButton;
    /**
     * When true, tapping a card moves the helper's selected card into it instead of opening the
     * position dialog.
     */
    public boolean swapMode = false;
    public CustomCard card1;
    public CustomCard card2;
    public CustomCard card3;
    public CustomCard card4;
    public CustomCard card5;
    public CustomCard card6;
    public CustomCard card7;
    public CustomCard card8;
    public CustomCard card9;
    public CustomCard card10;
    public CustomCard card11;
    public AutoResizeTextView bottomRightSign;
    public AutoResizeTextView bottomLeftSign;

    /**
     * Fixed-size list built in bindViews. The helpers and resetSquad rely on its card1 to card11
     * order.
     */
    public List<CustomCard> cards;
    /**
     * Rating and chemistry shown in the header by refreshHeader, and zeroed by resetSquad.
     */
    public int chemistry = 0;
    public int rating = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.sb_layout_3412, container,
                    false);
            this.container = container;

            // Runs only with the first inflation, after rootView is set, because bindViews and the
            // helpers read the views from it.
            initControllers();

        }

        ((MainActivity) getActivity()).showHeader();
        // Runs on every onCreateView, including reuse, so the header shows the stored rating and
        // chemistry each time the screen returns.
        refreshHeader();

        // The view is reused, so detach it from its previous parent first
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Detaching here lets the kept view be added to a new container the next time onCreateView
        // returns it.
        if (rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }

    }





    /**
     * Order matters: cards must be bound before assignPositions reads the list, and the formation
     * is applied and positions assigned before setupCards runs.
     */
    private void initControllers() {
        bindViews(rootView);
        formationManager = new FormationSelector((MainActivity) getActivity());
        positionManager = new FormationLayout(this);
        cardManager = new CardPositionManager((MainActivity) getActivity(), this);
        statsManager = new TeamStatsUpdater((MainActivity) getActivity(), this);
        squadManager = new SquadManager(this);
        selectionManager = new CardSwapHelper((MainActivity) getActivity(), this);
        formationDialog = new FormationDialogBuilder((MainActivity) getActivity(), this).create();
        // Both dialogs are built once here and only shown again by the listeners, so they keep
        // their field state between openings.
        positionDialog = new FiltersDialog().createDialog((MainActivity) getActivity());

        // The same formation string goes to both calls, so the card positions match the
        // arrangement just applied.
        formationManager.applyFormation(rootView, "3-4-1-2");
        positionManager.assignPositions("3-4-1-2", cards);

        cardManager.setupCards(rootView);
    }


    public void bindViews(View v) {
        swapButton = (ImageView) v.findViewById(R.id.swap_button);
        deleteButton = (ImageView) v.findViewById(R.id.delete_button);
        // Both buttons start hidden. Their touch listeners are attached at the end of bindViews.
        swapButton.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
        card1 = (CustomCard) v.findViewById(R.id.card_1);
        card2 = (CustomCard) v.findViewById(R.id.card_2);
        card3 = (CustomCard) v.findViewById(R.id.card_3);
        card4 = (CustomCard) v.findViewById(R.id.card_4);
        card5 = (CustomCard) v.findViewById(R.id.card_5);
        card6 = (CustomCard) v.findViewById(R.id.card_6);
        card7 = (CustomCard) v.findViewById(R.id.card_7);
        card8 = (CustomCard) v.findViewById(R.id.card_8);
        card9 = (CustomCard) v.findViewById(R.id.card_9);
        card10 = (CustomCard) v.findViewById(R.id.card_10);
        card11 = (CustomCard) v.findViewById(R.id.card_11);
        // The list order is card1 to card11. Arrays.asList gives a fixed-size list.
        cards = Arrays.asList(new CustomCard[]{card1, card2, card3, card4,
                card5, card6, card7, card8, card9, card10, card11});

        // Each card starts with this fragment's listener. The swap path later puts the helper's
        // listener on a card it fills.
        for (CustomCard card : cards) {
            card.setOnTouchListener(new CardTouchListener());
        }

        bottomRightSign = (AutoResizeTextView) v.findViewById(R.id.bottom_right_sign_zaltelin);
        bottomRightSign.setTypeface(MainActivity.appTypeface);

        bottomLeftSign = (AutoResizeTextView) v.findViewById(R.id.bottom_left_sign_squad);
        bottomLeftSign.setTypeface(MainActivity.appTypeface);

        formationButton = (FormationButton) v.findViewById(R.id.formation_button);
        formationButton.setOnTouchListener(new FormationTouchListener());
        swapButton.setOnTouchListener(new PositionTouchListener());
        deleteButton.setOnTouchListener(new RemoveCardTouchListener());

    }

    /**
     * The text is capped at "100", while the progress bar gets the raw value. For example, rating
     * 105 shows "100" and passes 105 to setProgress.
     */
    private void refreshHeader() {
        if (rating > 100) {
            MainActivity.ratingText.setText("100");
        } else {
            MainActivity.ratingText.setText(Integer.toString(rating));
        }
        MainActivity.ratingProgress.setProgress(rating);

        MainActivity.chemistryText.setText(String.valueOf(chemistry));

        // A separate TeamStatsUpdater built from the activity alone draws the chemistry display,
        // not the static statsManager.
        TeamStatsUpdater headerStats = new TeamStatsUpdater((MainActivity) getActivity());
        headerStats.showChemistry(chemistry);
    }

    /**
     * Press-and-release handling. DOWN stores the button's frame in parent coordinates and tints
     * it gold. MOVE switches between gold and white as the finger leaves or enters it. UP acts
     * only inside the frame. Adding getLeft and getTop turns the view-relative touch into parent
     * coordinates: a button at left 100 and top 50, touched at x 10 and y 5, tests the point (110,
     * 55).
     */
    private class RemoveCardTouchListener implements OnTouchListener {
        Rect bounds;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean status = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // MOVE and UP read these bounds, so they depend on a DOWN having reached this
                    // listener first.
                    bounds = new Rect(v.getLeft(), v.getTop(), v.getRight(),
                            v.getBottom());
                    deleteButton.setColorFilter(getActivity()
                            .getResources().getColor(R.color.gold));
                    status = true;
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    deleteButton.setColorFilter(getActivity()
                            .getResources().getColor(R.color.white_ea));

                    // Only act when the touch is released inside the button
                    if (bounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event
                            .getY())) {
                        // The base id is read before clearCard runs, so it comes from the player
                        // being removed.
                        usedBaseIds.remove(selectionManager.selectedCard
                                .getBaseId());
                        selectionManager.selectedCard.clearCard();
                        selectionManager.clearHighlight();
                        // Helpers update only after the card is cleared, so formation, squad and
                        // stats are computed without the removed player.
                        formationManager.update();
                        squadManager.update();
                        statsManager.update();
                        // selectedCard is still read after clearHighlight, so at this point the
                        // helper's field must still point at the card that was just cleared.
                        cardManager.refreshCard(selectionManager.selectedCard);

                        // The emptied card gets this fragment's listener back, replacing any
                        // listener the swap helper put on it, so a later tap opens the position
                        // dialog.
                        selectionManager.selectedCard
                                .setOnTouchListener(new CardTouchListener());

                        Runtime.getRuntime().gc();
                    }

                    status = true;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (!bounds.contains(v.getLeft() + (int) event.getX(),v.getTop() + (int) event
                            .getY())) {
                        deleteButton.setColorFilter(getActivity()
                                .getResources().getColor(R.color.white_ea));
                    }else{
                        deleteButton.setColorFilter(getActivity()
                                .getResources().getColor(R.color.gold));

                    }
                    status = true;
                    break;
                }
            }
            return status;
        }

    }

    /**
     * Same press-and-release pattern as the delete button. A release inside copies the helper's
     * selection and opens the position dialog to pick a replacement for that card.
     */
    private class PositionTouchListener implements OnTouchListener {
        Rect bounds;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean status = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    bounds = new Rect(v.getLeft(), v.getTop(), v.getRight(),
                            v.getBottom());
                    swapButton.setColorFilter(getActivity()
                            .getResources().getColor(R.color.gold));
                    status = true;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    swapButton.setColorFilter(getActivity()
                            .getResources().getColor(R.color.white_ea));

                    if (bounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event
                            .getY())) {

                        // The helper's selection is copied into the shared static field before
                        // clearHighlight runs.
                        selectedCard = selectionManager.selectedCard;
                        // The current player's id leaves usedBaseIds before a replacement is
                        // picked.
                        usedBaseIds.remove(selectedCard.getBaseId());

                        selectionManager.clearHighlight();

                        // The card's position from the layout's map feeds the text field, the icon
                        // and the "position" filter, so the dialog opens filtered to that slot.
                        String playerPosition = positionManager.cardPositions
                                .get(selectedCard);

                        FiltersDialog.positionField.setText(playerPosition);
                        updateFilterIcon(playerPosition);
                        FiltersDialog.filters.put("position", playerPosition);

                        positionDialog.show();
                        // The dialog window fills the screen width and 98% of its height. For
                        // example, a height of 1920 gives round(1881.6) = 1882.
                        positionDialog.getWindow().setLayout(AppSettings.screenWidth,
                                (int) Math.round(AppSettings.screenHeight * 0.98));

                    }
                    status = true;
                    break;
                }


                case MotionEvent.ACTION_MOVE: {

                    if (!bounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event
                            .getY())) {
                        swapButton.setColorFilter(getActivity()
                                .getResources().getColor(R.color.white_ea));
                    }else{
                         swapButton.setColorFilter(getActivity()
                                 .getResources().getColor(R.color.gold));

                     }

                    status = true;
                    break;
                }
            }


            return status;
        }
    }

    /**
     * Same press-and-release pattern, but tinted through setTint with color resource ids. A
     * release inside opens the formation dialog at the same near-full size.
     */
    private class FormationTouchListener implements OnTouchListener {
        Rect bounds;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean status = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    bounds = new Rect(v.getLeft(), v.getTop(), v.getRight(),
                            v.getBottom());
                    formationButton.setTint(R.color.gold);

                    status = true;

                    break;
                }

                case MotionEvent.ACTION_UP: {
                    formationButton.setTint(R.color.white_ea);

                    if (bounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event
                            .getY())) {
                        formationDialog.show();
                        formationDialog.getWindow().setLayout(AppSettings.screenWidth,
                                (int) Math.round(AppSettings.screenHeight * 0.98));
                    }
                    status = true;

                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (!bounds.contains(v.getLeft() + (int) event.getX(),v.getTop() + (int) event
                            .getY())) {
                    formationButton.setTint(R.color.white_ea);
                    }else{
                        formationButton.setTint(R.color.gold);


                    }
                    status = true;
                    break;
                }
            }
            return status;
        }

    }

    /**
     * Maps a position, or a group name such as "DEFENDERS", to one of five filter icons. A string
     * matching no branch leaves the current icon unchanged. The argument must be non-null, because
     * equals is called on it.
     */
    public void updateFilterIcon(String position) {
        if (position.equals("ANY")) {
            FiltersDialog.positionIcon.setImageResource(R.drawable.ic_filters_all_players);
        } else if (position.equals("GK")) {
            FiltersDialog.positionIcon.setImageResource(R.drawable.ic_filters_goalkeeper);
        } else if (position.equals("DEFENDERS") || position.equals("LWB")
                || position.equals("LB") || position.equals("CB")
                || position.equals("RB") || position.equals("RWB")) {
            FiltersDialog.positionIcon.setImageResource(R.drawable.ic_filters_defender);
        } else if (position.equals("MIDFIELDERS") || position.equals("CAM")
                || position.equals("LM") || position.equals("CM")
                || position.equals("RM") || position.equals("CDM")) {
            FiltersDialog.positionIcon
                    .setImageResource(R.drawable.ic_filters_midfielder);
        } else if (position.equals("ATTACKERS") || position.equals("ST")
                || position.equals("LF") || position.equals("RF")
                || position.equals("LW") || position.equals("RW")
                || position.equals("CF")) {
            FiltersDialog.positionIcon.setImageResource(R.drawable.ic_filters_attacker);
        }

    }

/**
 * Clears every card and gives each the default listener. It then updates the helpers once,
 * refreshes all eleven cards, and zeroes the totals and used ids.
 */
public void resetSquad(){
    for (int i = 0; i < cards.size(); i++) {

        cards.get(i).clearCard();
        cards.get(i).setOnTouchListener(
                new CardTouchListener());

    }

    // The updates run once after every card is empty, not once per card.
    formationManager.update();

    squadManager.update();

    statsManager.update();

    for (int i = 0; i < cards.size(); i++) {



        // Refreshing comes after the updates, matching the order used in the single-card paths.
        cardManager.refreshCard(cards
                .get(i));
    }

    // These zeroed values reach the header only when refreshHeader next runs from onCreateView.
    rating = 0;

    chemistry = 0;

    usedBaseIds = new HashSet<>();

    Runtime.getRuntime().gc();

}


    /**
     * Acts only on ACTION_UP and returns true only there. Other actions return false and are left
     * to the view's own handling.
     */
    public class CardTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            boolean status = false;
            switch (event.getAction()) {

                case MotionEvent.ACTION_UP: {
                    // A move, not an exchange. The tapped card takes its content from the helper's
                    // selected card, which is then cleared. For example, if player A is selected
                    // and an empty card is tapped, A ends up on the tapped card and the source is
                    // empty.
                    if (swapMode) {
                        ((CustomCard) v)
                                .setCardFromAnotherCard(selectionManager.selectedCard);
                        selectionManager.selectedCard.clearCard();

                        selectionManager.clearHighlight();
                        formationManager.update();
                        squadManager.update();
                        statsManager.update();

                        // Both cards are redrawn: the filled destination and the emptied source.
                        cardManager.refreshCard(((CustomCard) v));
                        cardManager.refreshCard(selectionManager.selectedCard);

                        ((CustomCard) v)
                                .setOnTouchListener(selectionManager.new CardTouchListener());

                        selectionManager.selectedCard
                                .setOnTouchListener(new CardTouchListener());

                        Runtime.getRuntime().gc();

                    } else {
                        // Unlike the swap-button path, a plain tap keeps the card's base id in
                        // usedBaseIds and does not call clearHighlight before opening the dialog.
                        selectedCard = (CustomCard) v;
                        String playerPosition = positionManager.cardPositions
                                .get(selectedCard);
                        FiltersDialog.positionField.setText(playerPosition);
                       updateFilterIcon(playerPosition);
                        FiltersDialog.filters.put("position", playerPosition);

                        positionDialog.show();
                        positionDialog.getWindow().setLayout(AppSettings.screenWidth,
                                (int) Math.round(AppSettings.screenHeight * 0.98));
                    }

                    status = true;
                    break;
                }

            }
            return status;

        }

    }

}
