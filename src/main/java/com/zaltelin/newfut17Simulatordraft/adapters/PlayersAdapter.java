/*
 * Lays out PlayerDataSync.myPlayers in rows of three cards. Row n shows players 3n to 3n+2, and
 * any cards past the end of the list are hidden.
 */
package com.zaltelin.newfut17Simulatordraft.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltelin.newfut17Simulatordraft.R;
import com.zaltelin.newfut17Simulatordraft.customViews.CustomCard;
import com.zaltelin.newfut17Simulatordraft.data.PlayerDataSync;

/**
 * The club's players, PlayerDataSync.myPlayers, three cards a row.
 */
public class PlayersAdapter extends RecyclerView.Adapter<PlayersAdapter.PlayerViewHolder> {

    @Override
    public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlayerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_players_row, parent, false));
    }

    @Override
    public void onBindViewHolder(PlayerViewHolder holder, int position) {
        // A recycled holder may have hidden cards from an earlier row, so every card's visibility
        // is set again on each bind.
        for (int i = 0; i < 3; i++) {
            CustomCard card = holder.cards[i];
            if (position * 3 + i < PlayerDataSync.myPlayers.size()) {
                card.setVisibility(View.VISIBLE);
                card.setCardFromPlayer(PlayerDataSync.myPlayers.get(position * 3 + i));
            } else {
                // Hidden with INVISIBLE rather than GONE, so a short last row keeps the same card
                // spacing.
                card.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Rounds up, so a partial last row still gets a row. For example, 7 players give 3 rows,
        // and the third shows only index 6.
        return (int) Math.ceil(PlayerDataSync.myPlayers.size() / 3.0);
    }

    public static class PlayerViewHolder extends RecyclerView.ViewHolder {

        CustomCard[] cards;

        public PlayerViewHolder(View view) {
            super(view);
            cards = new CustomCard[]{(CustomCard) view.findViewById(R.id.card_1),
                    (CustomCard) view.findViewById(R.id.card_2), (CustomCard) view.findViewById(R.id.card_3)};
        }
    }
}
