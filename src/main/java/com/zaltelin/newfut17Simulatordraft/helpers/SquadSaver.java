/*
 * Builds a map of the squad shown in the activity's fragment container and appends it to a list
 * that Java serialization keeps in a file of the app's private data directory. The map holds the
 * rating, chemistry, formation, name and the players of the cards. On each save the whole file is
 * read, the squad gets the list's size as its id, and the whole list is written back, so ids
 * follow the order of saving. After a successful write, rating plus chemistry goes under a
 * preference key when it beats the value stored there. The file name and the key are set per
 * instance.
 */
package com.zaltelin.newfut17Simulatordraft.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.zaltelin.newfut17Simulatordraft.DraftFragment;
import com.zaltelin.newfut17Simulatordraft.MainActivity;
import com.zaltelin.newfut17Simulatordraft.R;
import com.zaltelin.newfut17Simulatordraft.SquadBuilderFragment;
import com.zaltelin.newfut17Simulatordraft.customViews.CustomCard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Appends the squad of the draft shown to the list in the data file "saved_squads", as My Drafts
 * reads it: id, squad_name, squad_team_rating, squad_chemistry, squad_formation and the players of
 * the 11 slots (null for an empty one). It keeps DRAFTS_SCORE, the highest rating + chemistry
 * saved, as My Drafts does.
 */
public class SquadSaver {

    /**
     * Supplies the fragment manager, the private data directory and the default preferences.
     */
    MainActivity activity;
    String fileName;
    String scoreKey;

    public SquadSaver(MainActivity activity) {
        this(activity, "saved_squads", "DRAFTS_SCORE");
    }

    /**
     * Lets a subclass pick another list file and score key; both strings are used as given.
     */
    SquadSaver(MainActivity activity, String fileName, String scoreKey) {
        this.activity = activity;
        this.fileName = fileName;
        this.scoreKey = scoreKey;
    }

    @SuppressWarnings("unchecked")
    public void save(String name) {
        // The squad is read from whatever fragment fills the container. A DraftFragment is used as
        // such and anything else is cast to SquadBuilderFragment, so save must be called while one
        // of the two is shown.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        HashMap<String, Object> squad = new HashMap<>();
        List<CustomCard> cards;
        if (shown instanceof DraftFragment) {
            DraftFragment draft = (DraftFragment) shown;
            cards = draft.cards;
            squad.put("squad_team_rating", draft.rating);
            squad.put("squad_chemistry", draft.chemistry);
            // A draft takes its formation from its own layout, while the builder's comes from the
            // static positionManager.
            squad.put("squad_formation", draft.formationLayout.formation);
        } else {
            SquadBuilderFragment builder = (SquadBuilderFragment) shown;
            cards = builder.cards;
            squad.put("squad_team_rating", builder.rating);
            squad.put("squad_chemistry", builder.chemistry);
            squad.put("squad_formation", SquadBuilderFragment.positionManager.formation);
        }
        ArrayList<HashMap<String, Object>> players = new ArrayList<>();
        // Player maps are stored in the cards' order, so a reader can put them back slot by slot.
        for (CustomCard card : cards) {
            players.add(card.getPlayer());
        }
        squad.put("players", players);
        squad.put("squad_name", name);

        // getDir creates the private "data" directory when it is absent.
        File file = new File(activity.getDir("data", Context.MODE_PRIVATE), fileName);
        ArrayList<HashMap<String, Object>> squads = new ArrayList<>();
        // With no file yet the list starts empty, so the first squad gets id 0. If reading fails,
        // only a log line is written and the list stays empty, so the write below leaves this
        // squad alone in the file.
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                squads = (ArrayList<HashMap<String, Object>>) in.readObject();
                in.close();
            } catch (Exception e) {
                Log.w("blah", "Error during loading saved squads." + e.getMessage());
            }
        }
        // The id is the index the squad takes in the list: with two squads saved, the next one
        // gets 2.
        squad.put("id", squads.size());
        squads.add(squad);
        // The whole list is written over the file each time, not appended.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(squads);
            out.close();
            // Never lowered, as the list screens keep it.
            int score = (Integer) squad.get("squad_team_rating") + (Integer) squad.get("squad_chemistry");
            // This sits inside the try, so the score only changes after the list was written
            // without an exception.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // A missing key counts as 0, and only a higher total replaces the stored one. For
            // example, rating 85 and chemistry 70 give 155, which is stored only if it is above
            // the kept value.
            if (score > prefs.getInt(scoreKey, 0)) {
                prefs.edit().putInt(scoreKey, score).apply();
            }
        } catch (Exception e) {
            // A failed write or score update is only logged; the caller is not told.
            Log.w("blah", "Error during saving squads." + e.getMessage());
        }
    }
}
