/*
 * Given a formation name and 11 cards in the order of its position list, records each card's slot
 * position and builds the pairs of cards counted as linked. lines() turns the name into line sizes
 * with the goalkeeper first, and assignPositions walks the cards line by line using those sizes,
 * so each position array must match its name in count and order. After rebuilding, it pushes each
 * slot position to its card; the stored links are read by the code that draws and scores links.
 */
package com.zaltelin.newfut17Simulatordraft.helpers;

import com.zaltelin.newfut17Simulatordraft.DraftFragment;
import com.zaltelin.newfut17Simulatordraft.SquadBuilderFragment;
import com.zaltelin.newfut17Simulatordraft.customViews.CustomCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Maps the 11 cards to the positions of a formation, and knows which cards are linked for
 * chemistry: neighbours in a line, and each card to the nearest card(s) of the line behind it.
 */
public class FormationLayout {

    /**
     * The formations, each with its 11 positions: the goalkeeper, then line by line from the
     * back, each line from left to right.
     */
    public static final LinkedHashMap<String, String[]> FORMATIONS = new LinkedHashMap<>();

    static {
        // Because the map is a LinkedHashMap, this insertion order is the order in which pickers
        // list the formations.
        FORMATIONS.put("3-4-1-2", new String[]{"GK", "CB", "CB", "CB", "LM", "CM", "CM", "RM", "CAM", "ST", "ST"});
        FORMATIONS.put("3-5-2", new String[]{"GK", "CB", "CB", "CB", "LM", "CDM", "CAM", "CDM", "RM", "ST", "ST"});
        FORMATIONS.put("4-4-2", new String[]{"GK", "LB", "CB", "CB", "RB", "LM", "CM", "CM", "RM", "ST", "ST"});
        FORMATIONS.put("4-3-3", new String[]{"GK", "LB", "CB", "CB", "RB", "CM", "CM", "CM", "LW", "ST", "RW"});
        FORMATIONS.put("4-2-3-1", new String[]{"GK", "LB", "CB", "CB", "RB", "CDM", "CDM", "CAM", "CAM", "CAM", "ST"});
        FORMATIONS.put("4-1-2-1-2", new String[]{"GK", "LB", "CB", "CB", "RB", "CDM", "CM", "CM", "CAM", "ST", "ST"});
        FORMATIONS.put("5-3-2", new String[]{"GK", "LB", "CB", "CB", "CB", "RB", "CM", "CM", "CM", "ST", "ST"});
    }

    DraftFragment draftFragment;
    SquadBuilderFragment squadFragment;

    public String formation;
    public HashMap<CustomCard, String> cardPositions = new HashMap<>();
    /**
     * Pairs of linked cards.
     */
    public List<CustomCard[]> links = new ArrayList<>();

    public FormationLayout(DraftFragment draftFragment) {
        this.draftFragment = draftFragment;
    }

    public FormationLayout(SquadBuilderFragment squadFragment) {
        this.squadFragment = squadFragment;
    }

    /**
     * The lines of a formation, the goalkeeper's first: "3-4-1-2" gives 1, 3, 4, 1, 2.
     */
    public static int[] lines(String formation) {
        String[] parts = formation.split("-");
        // One slot more than the parts, for the goalkeeper; a part that is not a number throws
        // NumberFormatException.
        int[] lines = new int[parts.length + 1];
        lines[0] = 1;
        for (int i = 0; i < parts.length; i++) {
            lines[i + 1] = Integer.parseInt(parts[i]);
        }
        return lines;
    }

    public void assignPositions(String formation, List<CustomCard> cards) {
        this.formation = formation;
        // Cleared first, so calling again with another formation replaces the old positions and
        // links rather than adding to them.
        cardPositions.clear();
        links.clear();
        String[] positions = FORMATIONS.get(formation);
        for (int i = 0; i < cards.size(); i++) {
            cardPositions.put(cards.get(i), positions[i]);
        }

        int[] lines = lines(formation);
        int first = 0;
        for (int line = 0; line < lines.length; line++) {
            for (int k = first; k < first + lines[line]; k++) {
                // Neighbours in a line link left to right: a back four at indexes 1 to 4 gives
                // 1-2, 2-3 and 3-4.
                if (k + 1 < first + lines[line]) {
                    links.add(new CustomCard[]{cards.get(k), cards.get(k + 1)});
                }
                if (line > 0) {
                    int back = first - lines[line - 1];
                    // Each card sits at its centre fraction of the line's width, (k - first + 0.5)
                    // / size. The card behind at the smallest distance is linked, and ties within
                    // 0.01 link both. In 4-4-2 the strikers sit at 0.25 and 0.75 and the midfield
                    // at 0.125, 0.375, 0.625 and 0.875, so each striker is 0.125 from two
                    // midfielders and links to both.
                    double x = (k - first + 0.5) / lines[line];
                    // 2 exceeds any distance between two fractions in 0 to 1, so the first card
                    // behind always lowers it.
                    double nearest = 2;
                    for (int j = back; j < first; j++) {
                        nearest = Math.min(nearest, Math.abs((j - back + 0.5) / lines[line - 1] - x));
                    }
                    for (int j = back; j < first; j++) {
                        if (Math.abs((j - back + 0.5) / lines[line - 1] - x) < nearest + 0.01) {
                            links.add(new CustomCard[]{cards.get(j), cards.get(k)});
                        }
                    }
                }
            }
            first += lines[line];
        }
        // Slot positions reach the cards only here, after both the positions and the links are
        // rebuilt.
        update();
    }

    /**
     * Tells each card the position of its slot.
     */
    public void update() {
        for (HashMap.Entry<CustomCard, String> entry : cardPositions.entrySet()) {
            entry.getKey().setSlotPosition(entry.getValue());
        }
    }
}
