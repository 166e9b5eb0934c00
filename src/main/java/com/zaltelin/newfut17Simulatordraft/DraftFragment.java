/*
 * Drafts a squad of players at random into the pitch cards and the 12 bench cards, with no base id
 * used twice, and keeps one view for the fragment's whole life. onCreateView builds the view and
 * its helpers once. It sets the 4-3-3 formation before any draft runs, because newDraft looks up
 * each pitch card's position in formationLayout.cardPositions. newDraft starts over: it drafts the
 * pitch cards first, then the bench. It counts the players in AppSettings.squadSize, then
 * refreshes the squad, the stats and every card. The footer hands the pitch players to
 * MainActivity for the sim draft.
 */
package com.zaltelin.newfut17Simulatordraft;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltelin.newfut17Simulatordraft.customViews.AutoResizeTextView;
import com.zaltelin.newfut17Simulatordraft.customViews.CustomCard;
import com.zaltelin.newfut17Simulatordraft.customViews.SubAndResScrollView;
import com.zaltelin.newfut17Simulatordraft.data.PlayerDataSync;
import com.zaltelin.newfut17Simulatordraft.helpers.CardPositionManager;
import com.zaltelin.newfut17Simulatordraft.helpers.CardSwapHelper;
import com.zaltelin.newfut17Simulatordraft.helpers.FormationLayout;
import com.zaltelin.newfut17Simulatordraft.helpers.FormationSelector;
import com.zaltelin.newfut17Simulatordraft.helpers.SquadManager;
import com.zaltelin.newfut17Simulatordraft.helpers.TeamStatsUpdater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * The main screen: a draft of 11 starters, each a random player of his slot's position, and a
 * bench of 7 substitutes and 5 reserves, no base id twice. The view is built once and reused.
 */
public class DraftFragment extends Fragment {

    /**
     * Used both to lay out the cards and to give each pitch card the position it drafts from.
     */
    static final String FORMATION = "4-3-3";
    /**
     * Drafted after the pitch cards. Each bench card takes a player of any position.
     */
    static final int[] BENCH_IDS = {R.id.bench_1, R.id.bench_2, R.id.bench_3, R.id.bench_4, R.id.bench_5, R.id.bench_6,
            R.id.bench_7, R.id.bench_8, R.id.bench_9, R.id.bench_10, R.id.bench_11, R.id.bench_12};

    /**
     * Kept across onCreateView calls, so the drafted cards and their state survive the screen
     * being opened again.
     */
    View rootView;
    public boolean swapMode = false;

    public SquadManager squadManager;
    public FormationLayout formationLayout;
    /**
     * Works out the team rating and chemistry.
     */
    public TeamStatsUpdater statsManager;
    public CardPositionManager cardManager;
    CardSwapHelper swapHelper;

    public AutoResizeTextView topLeftButton, topRightButton, footerButton, bottomRightSign, bottomLeftSign;
    SubAndResScrollView bench;
    boolean benchShown = false;

    /**
     * In FormationSelector.CARD_IDS order, which is also the order of the squad handed to the sim
     * draft.
     */
    public List<CustomCard> cards;
    List<CustomCard> benchCards = new ArrayList<>();
    /**
     * The base ids drafted so far in the current draft. newDraft clears it, and draftInto adds
     * each one it uses.
     */
    Set<Integer> usedBaseIds = new HashSet<>();
    public int rating = 0;
    public int chemistry = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds. Later calls reuse the view and only refresh the header and
        // stats.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_draft, container, false);
            MainActivity activity = (MainActivity) getActivity();
            cards = new ArrayList<>();
            for (int id : FormationSelector.CARD_IDS) {
                cards.add((CustomCard) rootView.findViewById(id));
            }
            for (int id : BENCH_IDS) {
                benchCards.add((CustomCard) rootView.findViewById(id));
            }
            bindButtons();

            squadManager = new SquadManager(this);
            formationLayout = new FormationLayout(this);
            statsManager = new TeamStatsUpdater(activity, this);
            cardManager = new CardPositionManager(activity, this);
            swapHelper = new CardSwapHelper(activity, this);

            // The formation comes first, and assignPositions must follow it, because newDraft
            // reads the positions it stores.
            new FormationSelector(activity).applyFormation(rootView, FORMATION);
            formationLayout.assignPositions(FORMATION, cards);
            cardManager.setupCards(rootView);
            for (CustomCard card : cards) {
                // Each card gets its own instance of the listener class, bound to swapHelper.
                card.setOnTouchListener(swapHelper.new CardTouchListener());
            }
            for (CustomCard card : benchCards) {
                card.setOnTouchListener(swapHelper.new CardTouchListener());
            }
        }

        ((MainActivity) getActivity()).showHeader();
        // Runs on every show, so the header matches the current draft after another screen has
        // replaced it.
        statsManager.update();

        // The reused view may still be attached to an earlier container, and Android will not add
        // a view that already has a parent.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the view so the next onCreateView can return it again.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    private void bindButtons() {
        topLeftButton = (AutoResizeTextView) rootView.findViewById(R.id.top_left_button);
        topRightButton = (AutoResizeTextView) rootView.findViewById(R.id.top_right_button);
        footerButton = (AutoResizeTextView) rootView.findViewById(R.id.footer_button);
        bottomRightSign = (AutoResizeTextView) rootView.findViewById(R.id.bottom_right_sign_zaltelin);
        bottomLeftSign = (AutoResizeTextView) rootView.findViewById(R.id.bottom_left_sign_squad);
        bench = (SubAndResScrollView) rootView.findViewById(R.id.bench);
        for (AutoResizeTextView text : Arrays.asList(topLeftButton, topRightButton, footerButton, bottomRightSign, bottomLeftSign)) {
            text.setTypeface(MainActivity.appTypeface);
        }

        // BENCH slides the bench in over the pitch and out again.
        topLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slides by the bench's own height, upwards to show it and downwards to hide it.
                // The flag flips as the animation starts.
                bench.animate().translationYBy(benchShown ? bench.getViewHeight() : -bench.getViewHeight()).start();
                benchShown = !benchShown;
            }
        });
        topRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newDraft();
            }
        });
        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the players from the pitch cards only, not the bench, together with the
                // fragment's current rating and chemistry.
                List<HashMap<String, Object>> squad = new ArrayList<>();
                for (CustomCard card : cards) {
                    squad.add(card.getPlayer());
                }
                ((MainActivity) getActivity()).startSimDraft(squad, rating, chemistry);
            }
        });
    }

    /**
     * Called by PlayerDataSync once the players are loaded: the empty draft is filled.
     */
    public void onDataLoaded() {
        // Fills the draft only while it is empty, so a draft already in place is not replaced.
        if (AppSettings.squadSize == 0) {
            newDraft();
        }
    }

    /**
     * Drafts all 23 players again. A full draft is counted in FULL_DRAFTS_COUNT and can start the
     * sim draft.
     */
    public void newDraft() {
        // Clears a pending swap highlight first, so it does not stay on a card that is about to
        // change.
        if (swapMode) {
            swapHelper.clearHighlight();
        }
        usedBaseIds.clear();
        Random random = new Random();
        // Reset here because draftInto adds one for each card it fills.
        AppSettings.squadSize = 0;
        for (CustomCard card : cards) {
            // A pitch card tries only its own slot's position. If that position has no unused
            // player, the card stays empty.
            draftInto(card, Collections.singletonList(formationLayout.cardPositions.get(card)), random);
        }
        for (CustomCard card : benchCards) {
            List<String> positions = new ArrayList<>(PlayerDataSync.positions);
            // Shuffling the positions makes the bench player's position random. For example, if
            // the order is ST, GK, CB and every ST is used, the card takes a GK.
            Collections.shuffle(positions, random);
            draftInto(card, positions, random);
        }

        // 23 is reached only when the 12 bench cards and every pitch card were filled. Any empty
        // card hides the footer.
        if (AppSettings.squadSize == 23) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Reads the stored count, default 0, adds one and writes it back.
            prefs.edit().putInt("FULL_DRAFTS_COUNT", prefs.getInt("FULL_DRAFTS_COUNT", 0) + 1).apply();
            footerButton.setVisibility(View.VISIBLE);
        } else {
            footerButton.setVisibility(View.INVISIBLE);
        }

        squadManager.update();
        statsManager.update();
        for (CustomCard card : cards) {
            cardManager.refreshCard(card);
        }
        for (CustomCard card : benchCards) {
            cardManager.refreshCard(card);
        }
    }

    /**
     * Puts a random player of the first of the positions that has one whose base id is not in the
     * draft yet.
     */
    private void draftInto(CustomCard card, List<String> positions, Random random) {
        // Cleared first, so a card that finds no candidate is left empty rather than keeping its
        // old player.
        card.clearCard();
        for (String position : positions) {
            List<HashMap<String, Object>> candidates = new ArrayList<>();
            // A position with no list in allPlayers gives no candidates, and the next position is
            // tried.
            if (PlayerDataSync.allPlayers.get(position) != null) {
                for (HashMap<String, Object> player : PlayerDataSync.allPlayers.get(position)) {
                    if (!usedBaseIds.contains(((Number) player.get("baseId")).intValue())) {
                        candidates.add(player);
                    }
                }
            }
            if (!candidates.isEmpty()) {
                card.setCardFromPlayer(candidates.get(random.nextInt(candidates.size())));
                // Records the id from the card after it is set, so later cards skip every player
                // with this base id.
                usedBaseIds.add(card.getBaseId());
                AppSettings.squadSize++;
                return;
            }
        }
    }
}
