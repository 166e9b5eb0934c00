/*
 * Draws a player card entirely in onDraw, from fields that setCardFromPlayer fills from a player
 * map, that setCardFromAnotherCard copies from another card, and that clearCard resets to the
 * empty look. Each setter of a drawn value calls invalidate so the view repaints; the id setters
 * do not, since ids are never drawn. The card's own slotPosition, set from outside, is shown on an
 * empty card and compared with the player's position by getPositionChem.
 */
package com.zaltelin.newfut17Simulatordraft.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltelin.newfut17Simulatordraft.AppSettings;
import com.zaltelin.newfut17Simulatordraft.MainActivity;
import com.zaltelin.newfut17Simulatordraft.R;
import com.zaltelin.newfut17Simulatordraft.utils.ImageLoader;

import java.util.HashMap;

/**
 * A player card: rating and position at the top, the face (a picture where there is one, else a
 * silhouette in the face colour; none without AppSettings.enoughMemory) with club and nation
 * badges, and the name at the bottom, on the colour of the card's quality. An empty card shows the
 * position of its slot.
 */
public class CustomCard extends View {

    /**
     * Kept non-null ("" when empty) because onDraw measures the name's length and draws these
     * texts directly.
     */
    String rating = "";
    String position = "";
    String name = "";
    Bitmap clubBitmap, nationBitmap, faceBitmap;
    int cardColor, cardTopTextColor, cardBottomTextColor, faceColor;
    /**
     * -1 when there is no player; these are never drawn but decide link strength.
     */
    int clubId = -1, leagueId = -1, nationId = -1;
    HashMap<String, Object> player;
    /**
     * The position of the slot this card stands in, set by FormationLayout.
     */
    String slotPosition;

    /**
     * Paint and bounds are reused by every onDraw call instead of being created per frame.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF bounds = new RectF();

    public CustomCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts in the empty look, so a card with no player set already has its colours.
        clearCard();
    }

    /**
     * Shows the player of the map, with its art where the app has it.
     */
    public void setCardFromPlayer(HashMap<String, Object> player) {
        // A null player clears the card instead of failing on the map lookups below.
        if (player == null) {
            clearCard();
            return;
        }
        this.player = player;
        // The map must hold rating, position, name and color, plus numeric clubId, leagueId,
        // nationId and baseId; a missing key throws on toString or toInt.
        rating = player.get("rating").toString();
        position = player.get("position").toString();
        name = player.get("name").toString();
        clubId = toInt(player.get("clubId"));
        leagueId = toInt(player.get("leagueId"));
        nationId = toInt(player.get("nationId"));

        // Silver and rare_silver share the silver colour, and gold and rare_gold share the gold
        // one; every other value gets the special colour.
        String color = player.get("color").toString();
        if (color.equals("silver") || color.equals("rare_silver")) {
            cardColor = getResources().getColor(R.color.card_silver);
        } else if (color.equals("gold") || color.equals("rare_gold")) {
            cardColor = getResources().getColor(R.color.card_gold);
        } else {
            cardColor = getResources().getColor(R.color.card_special);
        }
        // Text, and with it the silhouette, is white on the special colour and black_ea on silver
        // or gold; the test compares colour values, so it follows the colour chosen just above.
        cardTopTextColor = cardColor == getResources().getColor(R.color.card_special) ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black_ea);
        cardBottomTextColor = cardTopTextColor;
        faceColor = cardTopTextColor;

        // Images load only through a MainActivity context, and the face only when
        // AppSettings.enoughMemory is set, so a low-memory card keeps a null face.
        if (getContext() instanceof MainActivity) {
            ImageLoader loader = new ImageLoader((MainActivity) getContext());
            clubBitmap = loader.loadBitmap("", "club_" + clubId, "Clubs");
            nationBitmap = loader.loadBitmap("", "nation_" + nationId, "Nations");
            faceBitmap = AppSettings.enoughMemory ? loader.loadBitmap("", "player_" + player.get("baseId"), "Faces") : null;
        }
        invalidate();
    }

    public void setCardFromAnotherCard(CustomCard card) {
        // References are shared, not copied: both cards then point to the same map and bitmaps.
        // slotPosition is left alone, so the copied player is judged against this card's own slot.
        player = card.player;
        rating = card.rating;
        position = card.position;
        name = card.name;
        clubBitmap = card.clubBitmap;
        nationBitmap = card.nationBitmap;
        faceBitmap = card.faceBitmap;
        cardColor = card.cardColor;
        cardTopTextColor = card.cardTopTextColor;
        cardBottomTextColor = card.cardBottomTextColor;
        faceColor = card.faceColor;
        clubId = card.clubId;
        leagueId = card.leagueId;
        nationId = card.nationId;
        invalidate();
    }

    public void clearCard() {
        player = null;
        rating = "";
        position = "";
        name = "";
        clubBitmap = null;
        nationBitmap = null;
        faceBitmap = null;
        cardColor = getResources().getColor(R.color.card_empty);
        cardTopTextColor = getResources().getColor(R.color.white_ea);
        cardBottomTextColor = cardTopTextColor;
        faceColor = cardTopTextColor;
        clubId = -1;
        leagueId = -1;
        nationId = -1;
        invalidate();
    }

    /**
     * -1 when the card is empty.
     */
    public int getBaseId() {
        return player == null ? -1 : toInt(player.get("baseId"));
    }

    /**
     * 3 for a player in his own position, 1 for one of the same group (defenders, midfielders,
     * attackers), 0 otherwise and for an empty card or one outside the formation.
     */
    public int getPositionChem() {
        if (player == null || slotPosition == null) {
            return 0;
        }
        if (position.equals(slotPosition)) {
            return 3;
        }
        // For example, a CB in an LB slot gives 1 (both are DEFENDERS), and a GK in a CB slot
        // gives 0.
        return group(position).equals(group(slotPosition)) ? 1 : 0;
    }

    /**
     * Any position not listed, such as LW, ST or an unknown string, counts as ATTACKERS.
     */
    private static String group(String position) {
        switch (position) {
            case "GK":
                return "GK";
            case "LWB": case "LB": case "CB": case "RB": case "RWB":
                return "DEFENDERS";
            case "CAM": case "LM": case "CM": case "RM": case "CDM":
                return "MIDFIELDERS";
            default:
                return "ATTACKERS";
        }
    }

    public void setSlotPosition(String slotPosition) {
        this.slotPosition = slotPosition;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        bounds.set(0, 0, w, h);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(cardColor);
        // The corner radius is a tenth of the width.
        canvas.drawRoundRect(bounds, w / 10, w / 10, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        if (player == null) {
            paint.setColor(cardTopTextColor);
            paint.setTextSize(h / 5);
            // An empty card shows only its slot's position. Adding h/14 to the middle lowers the
            // baseline, so text of size h/5 sits roughly centred.
            canvas.drawText(slotPosition == null ? "" : slotPosition, w / 2, h / 2 + h / 14, paint);
            return;
        }
        paint.setColor(cardTopTextColor);
        paint.setTextSize(h / 5);
        // Rating and position share a column at a fifth of the width: the rating large (h/5), with
        // the position (h/9) below it.
        canvas.drawText(rating, w / 5, h / 4, paint);
        paint.setTextSize(h / 9);
        canvas.drawText(position, w / 5, h * 0.38f, paint);

        // Faces only where memory allows them.
        if (AppSettings.enoughMemory) {
            if (faceBitmap != null) {
                // The face fills the box from 40% to 90% of the width and from 10% to 65% of the
                // height. Without a picture, a head circle and a shoulder rectangle in faceColor
                // fill the same area.
                canvas.drawBitmap(faceBitmap, null, new Rect((int) (w * 0.4), (int) (h * 0.1), (int) (w * 0.9), (int) (h * 0.65)), null);
            } else {
                paint.setColor(faceColor);
                canvas.drawCircle(w * 0.65f, h * 0.3f, w * 0.15f, paint);
                canvas.drawRect(w * 0.45f, h * 0.47f, w * 0.85f, h * 0.65f, paint);
            }
        }
        if (nationBitmap != null) {
            // The nation and club badges stack on the left, with the nation above the club.
            canvas.drawBitmap(nationBitmap, null, new Rect((int) (w * 0.1), (int) (h * 0.45), (int) (w * 0.3), (int) (h * 0.55)), null);
        }
        if (clubBitmap != null) {
            canvas.drawBitmap(clubBitmap, null, new Rect((int) (w * 0.1), (int) (h * 0.58), (int) (w * 0.3), (int) (h * 0.68)), null);
        }

        paint.setColor(cardBottomTextColor);
        // The name size is the smaller of h/8 and 1.6w divided by the name's length, so long names
        // shrink to fit. For example, w = 200, h = 300 and a ten-letter name give min(37.5, 32) =
        // 32; max(..., 1) keeps an empty name from dividing by zero.
        paint.setTextSize(Math.min(h / 8, w * 1.6f / Math.max(name.length(), 1)));
        canvas.drawText(name, w / 2, h * 0.85f, paint);
    }

    /**
     * Any Number type is accepted; a null value or a non-Number throws here.
     */
    private static int toInt(Object value) {
        return ((Number) value).intValue();
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
        invalidate();
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
        invalidate();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        invalidate();
    }

    public Bitmap getClubBitmap() {
        return clubBitmap;
    }

    public void setClubBitmap(Bitmap clubBitmap) {
        this.clubBitmap = clubBitmap;
        invalidate();
    }

    public Bitmap getNationBitmap() {
        return nationBitmap;
    }

    public void setNationBitmap(Bitmap nationBitmap) {
        this.nationBitmap = nationBitmap;
        invalidate();
    }

    public Bitmap getFaceBitmap() {
        return faceBitmap;
    }

    public void setFaceBitmap(Bitmap faceBitmap) {
        this.faceBitmap = faceBitmap;
        invalidate();
    }

    public int getCardColor() {
        return cardColor;
    }

    public void setCardColor(int cardColor) {
        this.cardColor = cardColor;
        invalidate();
    }

    public int getCardTopTextColor() {
        return cardTopTextColor;
    }

    /**
     * The face follows the top text colour when AppSettings.faceColorFollowsText is set.
     */
    public void setCardTopTextColor(int cardTopTextColor) {
        this.cardTopTextColor = cardTopTextColor;
        if (AppSettings.faceColorFollowsText) {
            faceColor = cardTopTextColor;
        }
        invalidate();
    }

    public int getCardBottomTextColor() {
        return cardBottomTextColor;
    }

    public void setCardBottomTextColor(int cardBottomTextColor) {
        this.cardBottomTextColor = cardBottomTextColor;
        invalidate();
    }

    public void setFaceColor(int faceColor) {
        this.faceColor = faceColor;
        invalidate();
    }

    public int getClubId() {
        return clubId;
    }

    /**
     * Ids are not drawn, so their setters do not invalidate, though they still change linkStrength
     * results.
     */
    public void setClubId(int clubId) {
        this.clubId = clubId;
    }

    public int getLeagueId() {
        return leagueId;
    }

    public void setLeagueId(int leagueId) {
        this.leagueId = leagueId;
    }

    public int getNationId() {
        return nationId;
    }

    public void setNationId(int nationId) {
        this.nationId = nationId;
    }

    public HashMap<String, Object> getPlayer() {
        return player;
    }

    public void setPlayer(HashMap<String, Object> player) {
        // Only the map changes: the shown texts, colours and bitmaps stay, while getBaseId,
        // getPositionChem and onDraw's empty check follow the new map.
        this.player = player;
    }
}
