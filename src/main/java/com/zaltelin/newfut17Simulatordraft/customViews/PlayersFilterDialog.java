/*
 * Shows a nearly full-screen dialog that lists FiltersDialog.results three cards per row and
 * places a chosen player into SquadBuilderFragment's selected card slot. A tap copies the card
 * into the slot, refreshes the fragment's managers, adds the base id to usedBaseIds, and dismisses
 * both this dialog and FiltersDialog.dialog. A long press makes the same placement but only hides
 * both dialogs and sets isDragging. The next ACTION_UP seen by the card listener then shows both
 * dialogs again, clears the slot and removes the base id. touchedCard is shared between the card
 * listener and the list's scroll listener.
 */
package com.zaltelin.newfut17Simulatordraft.customViews;

import android.content.Context;
import android.graphics.Rect;
import android.os.Vibrator;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltelin.newfut17Simulatordraft.AppSettings;
import com.zaltelin.newfut17Simulatordraft.MainActivity;
import com.zaltelin.newfut17Simulatordraft.R;
import com.zaltelin.newfut17Simulatordraft.SquadBuilderFragment;
import com.zaltelin.newfut17Simulatordraft.utils.ImageLoader;

public class PlayersFilterDialog {
    AutoResizeTextView headerText;
    AlertDialog dialog;
    View dialogView;
    LayoutInflater inflater;
    ImageLoader helper;
    /**
     * Card pressed most recently; the scroll listener restores its alpha when the gesture turns
     * into a scroll.
     */
    CustomCard touchedCard;
    AlertDialog.Builder builder;
    MainActivity activity;
    /**
     * Set by a long click and cleared by the next ACTION_UP in CardTouchListener.
     */
    boolean isDragging = false;
    PercentRelativeLayout backButton;
    ImageView backButtonIcon;
    private RecyclerView recyclerView;
    private PlayersAdapter adapter;


    public void show(MainActivity activity) {

        this.activity = activity;
        this.builder = new AlertDialog.Builder(activity);
        this.inflater = activity.getLayoutInflater();
        this.dialogView = inflater.inflate(R.layout.dialog_filters_players_scroll, null);
        initViews();

        this.helper = new ImageLoader(activity);

        builder.setView(dialogView);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        Runtime.getRuntime().gc();
        dialog.show();

        // The window is set to full width and 98% of screen height, rounded. A height of 1920
        // gives 1881.6, which rounds to 1882.
        dialog.getWindow().setLayout(AppSettings.screenWidth, (int) Math.round(AppSettings.screenHeight * 0.98));
    }


    private void initViews() {

        headerText = (AutoResizeTextView) dialogView.findViewById(R.id.header_text);
        headerText.setTypeface(MainActivity.appTypeface);

        backButton = (PercentRelativeLayout) dialogView.findViewById(R.id.back_button);
        backButtonIcon = (ImageView) dialogView.findViewById(R.id.back_button_icon);
        backButton.setOnTouchListener(new BackButtonTouchListener());

        recyclerView = (RecyclerView) dialogView.findViewById(R.id.recycler_view);
        recyclerView.setOnTouchListener(new RecyclerScrollTouchListener());

        adapter = new PlayersAdapter();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity.getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

    }

    /**
     * Copies the chosen card into the slot, then updates formation, squad, card view and stats in
     * that order, and hands the slot's touches to selectionManager's CardTouchListener.
     */
    private void onPlayerSelected(CustomCard card) {

        SquadBuilderFragment.selectedCard.setCardFromAnotherCard(card);
        SquadBuilderFragment.formationManager.update();
        SquadBuilderFragment.squadManager.update();
        SquadBuilderFragment.cardManager.refreshCard(SquadBuilderFragment.selectedCard);
        SquadBuilderFragment.statsManager.update();
        SquadBuilderFragment.selectedCard.setOnTouchListener(SquadBuilderFragment.selectionManager.new CardTouchListener());
    }

    /**
     * Undoes a placement: it empties the slot, runs the same updates, and gives the slot the
     * CardTouchListener of the fragment in fragment_container, which the cast requires to be a
     * SquadBuilderFragment.
     */
    private void bindFragmentListener() {

        SquadBuilderFragment.selectedCard.clearCard();
        SquadBuilderFragment.formationManager.update();
        SquadBuilderFragment.squadManager.update();
        SquadBuilderFragment.cardManager.refreshCard(SquadBuilderFragment.selectedCard);
        SquadBuilderFragment.statsManager.update();
        SquadBuilderFragment.selectedCard.setOnTouchListener(((SquadBuilderFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).new CardTouchListener());
    }


    public class PlayersAdapter extends RecyclerView.Adapter {

        public PlayersAdapter() {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRow(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow((PlayerViewHolder) holder, position);
        }

        public PlayerViewHolder createRow(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_players_row, parent, false);
            return new PlayerViewHolder(v);
        }

        /**
         * Row p shows results p*3 to p*3+2. Cards two and three become INVISIBLE past the end, so
         * they keep their space in the layout. Card one has no hiding branch, because getItemCount
         * makes p*3 smaller than the size for every row. With 7 results, row 2 shows only index 6.
         */
        public void bindRow(PlayerViewHolder holder, int position) {

            if (position * 3 < FiltersDialog.results.size()) {
                holder.cardOne.setVisibility(View.VISIBLE);
                holder.cardOne.setCardFromPlayer(FiltersDialog.results.get((position * 3)));
            }

            if (position * 3 + 1 < FiltersDialog.results.size()) {
                holder.cardTwo.setVisibility(View.VISIBLE);
                holder.cardTwo.setCardFromPlayer(FiltersDialog.results.get((position * 3) + 1));
            } else {
                holder.cardTwo.setVisibility(View.INVISIBLE);
            }

            if (position * 3 + 2 < FiltersDialog.results.size()) {
                holder.cardThree.setVisibility(View.VISIBLE);
                holder.cardThree.setCardFromPlayer(FiltersDialog.results.get((position * 3) + 2));
            } else {
                holder.cardThree.setVisibility(View.INVISIBLE);
            }
        }


        @Override
        public int getItemCount() {
            // Rounds up so a final partial row is still listed: 7 results give ceil(7/3.0) = 3
            // rows, and 0 results give none.
            return (int) Math.ceil(FiltersDialog.results.size() / 3.0);
        }

        public class PlayerViewHolder extends RecyclerView.ViewHolder {

            public CustomCard cardOne, cardTwo, cardThree;


            /**
             * Each of the three cards gets its own touch, click and long-click listeners. The
             * touch listener returns false, so clicks and long clicks still fire.
             */
            public PlayerViewHolder(View view) {

                super(view);

                cardOne = (CustomCard) view.findViewById(R.id.card_1);
                cardTwo = (CustomCard) view.findViewById(R.id.card_2);
                cardThree = (CustomCard) view.findViewById(R.id.card_3);

                cardOne.setOnTouchListener(new CardTouchListener());
                cardTwo.setOnTouchListener(new CardTouchListener());
                cardThree.setOnTouchListener(new CardTouchListener());

                cardOne.setOnClickListener(new CardClickListener());
                cardTwo.setOnClickListener(new CardClickListener());
                cardThree.setOnClickListener(new CardClickListener());

                cardOne.setOnLongClickListener(new CardLongClickListener());
                cardTwo.setOnLongClickListener(new CardLongClickListener());
                cardThree.setOnLongClickListener(new CardLongClickListener());
            }
        }

        /**
         * Only dims the card on press and restores it on release. It always returns false, so the
         * view's own click and long-click detection still sees the events.
         */
        private class CardTouchListener implements View.OnTouchListener {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        touchedCard = (CustomCard) v; //This is used to set selected card bckg alpha
                        v.setAlpha(0.7f);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1f);

                        // Released after a long press: bring both dialogs back
                        if (isDragging) {
                            isDragging = false;
                            FiltersDialog.dialog.show();
                            PlayersFilterDialog.this.dialog.show();

                            bindFragmentListener();

                            // Removes the base id that the long click added, undoing the
                            // placement's record.
                            SquadBuilderFragment.usedBaseIds.remove(((CustomCard) v).getBaseId());
                        }

                }
                return false;
            }

        }

        /**
         * A normal tap commits the placement and closes both this dialog and the filters dialog.
         */
        private class CardClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {

                onPlayerSelected((CustomCard) v);
                SquadBuilderFragment.usedBaseIds.add(((CustomCard) v).getBaseId());
                FiltersDialog.dialog.dismiss();
                dialog.dismiss();
            }

        }

        /**
         * Returning true marks the long click as handled, so no click follows on release. The
         * dialogs are hidden rather than dismissed, so the release handler can show them again.
         */
        private class CardLongClickListener implements View.OnLongClickListener {
            @Override
            public boolean onLongClick(View v) {

                isDragging = true;
                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrates for 50 ms to signal the long press.
                vibrator.vibrate(50);

                onPlayerSelected((CustomCard) v);
                SquadBuilderFragment.usedBaseIds.add(((CustomCard) v).getBaseId());
                FiltersDialog.dialog.hide();
                dialog.hide();

                return true;
            }
        }

    }

    /**
     * Records the press point. On a move more than 50 units from it along either axis, it restores
     * the pressed card's alpha. A press at (100,100) and a move to (130,170) differs by 70 in Y,
     * which is enough.
     */
    public class RecyclerScrollTouchListener implements View.OnTouchListener {

        float startY;
        float startX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            boolean isConsumed = false;

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    startY = event.getY();
                    startX = event.getX();
                    isConsumed = true;
                    break;

                case MotionEvent.ACTION_MOVE:

                    if ((Math.abs(startY - event.getY()) > 50.0f)
                            || (Math.abs(startX - event.getX()) > 50.0f)) {

                        if (touchedCard != null) {
                            touchedCard.setAlpha(1.0f);
                        }
                    }
                    break;
            }

            return isConsumed;
        }
    }

    /**
     * Tints the icon gold while the finger is inside the bounds recorded on press, and light gray
     * otherwise. Only a release inside dismisses this dialog; FiltersDialog stays open.
     */
    private class BackButtonTouchListener implements View.OnTouchListener {
        Rect bounds;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            boolean isConsumed = false;

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    bounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    backButtonIcon.setColorFilter(activity.getResources().getColor(R.color.gold));
                    isConsumed = true;
                    break;

                case MotionEvent.ACTION_UP:

                    backButtonIcon.setColorFilter(activity.getResources().getColor(R.color.filters_light_gray));
                    if (bounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) dialog.dismiss();

                    isConsumed = true;
                    break;

                case MotionEvent.ACTION_MOVE:

                    if (!bounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {

                        backButtonIcon.setColorFilter(activity.getResources().getColor(R.color.filters_light_gray));
                    } else {

                        backButtonIcon.setColorFilter(activity.getResources().getColor(R.color.gold));
                    }
                    isConsumed = true;
                    break;
            }

            return isConsumed;
        }
    }
}
