package com.zaltelin.newfut17Simulatordraft.helpers;

import com.zaltelin.newfut17Simulatordraft.MainActivity;

/**
 * Saves the squad builder's squad as SquadSaver saves a draft, in "saved_squads_not_drafts", the
 * file My Squads reads, keeping SQUADS_SCORE.
 */
public class SquadSaverAlt extends SquadSaver {

    public SquadSaverAlt(MainActivity activity) {
        super(activity, "saved_squads_not_drafts", "SQUADS_SCORE");
    }
}
