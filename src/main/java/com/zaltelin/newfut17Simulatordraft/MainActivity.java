package com.zaltelin.newfut17Simulatordraft;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltelin.newfut17Simulatordraft.customViews.SquadNameDialog;
import com.zaltelin.newfut17Simulatordraft.customViews.ThreePacksDialog;
import com.zaltelin.newfut17Simulatordraft.customViews.WaitForDatabaseDialog;
import com.zaltelin.newfut17Simulatordraft.data.PlayerDataSync;
import com.zaltelin.newfut17Simulatordraft.helpers.ScreenshotHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * The app's one activity: a header over the fragment_container that shows the screens. It starts
 * the data loading, opens the screens by name and plans the sim draft's matches and rewards.
 */
public class MainActivity extends AppCompatActivity {

    public static WaitForDatabaseDialog loadingScreen;

    /**
     * The header: a title for the club screens, or the team rating and chemistry.
     */
    public static TextView headerText, ratingText, chemistryText;
    public static ProgressBar ratingProgress;

    public static Typeface appTypeface, secondaryTypeface;

    /**
     * The sim draft's plan, one entry a match: the index of the opponent in PlayerDataSync.teams,
     * whether the player wins, the winner's and loser's goals, the goal minutes (the winner's
     * first) and the scorer of each minute.
     */
    public static ArrayList<Integer> opponentTeams = new ArrayList<>();
    public static int currentMatchIndex;
    public static ArrayList<ArrayList<Integer>> goalMinutes = new ArrayList<>();
    public static ArrayList<Integer> winScores = new ArrayList<>();
    public static ArrayList<Integer> loseScores = new ArrayList<>();
    public static ArrayList<Boolean> playerWins = new ArrayList<>();
    public static ArrayList<HashMap<Integer, HashMap<String, Object>>> goalScorers = new ArrayList<>();

    /**
     * The reward packs' players, six a pack, and whether each is new to the club.
     */
    public static ArrayList<ArrayList<HashMap<String, Object>>> packPlayers = new ArrayList<>();
    public static ArrayList<ArrayList<Boolean>> packPlayerFlags = new ArrayList<>();

    static final int MATCHES = 4;
    /**
     * The qualities of the three reward packs by the number of wins, as ThreePacksDialog titles
     * them: S silver, G gold, P premium gold.
     */
    static final String[] PACK_QUALITIES = {"SSG", "SGG", "GGG", "GGP", "GPP"};

    View ratingHeader;
    DraftFragment draftFragment = new DraftFragment();
    SquadBuilderFragment squadBuilderFragment = new SquadBuilderFragment();
    MyClubFragment myClubFragment = new MyClubFragment();
    MyPlayersFragment myPlayersFragment = new MyPlayersFragment();
    SimDraftGameFragment simDraftGameFragment = new SimDraftGameFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appTypeface = Typeface.createFromAsset(getAssets(), "fonts/dinprocond.otf");
        secondaryTypeface = Typeface.create(appTypeface, Typeface.BOLD);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AppSettings.screenWidth = metrics.widthPixels;
        AppSettings.screenHeight = metrics.heightPixels;
        AppSettings.dialogWidth = (int) Math.round(metrics.widthPixels * 0.9);

        headerText = (TextView) findViewById(R.id.header_title);
        ratingHeader = findViewById(R.id.rating_header);
        ratingText = (TextView) findViewById(R.id.rating_text);
        ratingProgress = (ProgressBar) findViewById(R.id.rating_progress);
        chemistryText = (TextView) findViewById(R.id.chemistry_text);
        headerText.setTypeface(appTypeface);
        ratingText.setTypeface(appTypeface);
        chemistryText.setTypeface(appTypeface);

        openFragment("MAIN_FRAGMENT");

        loadingScreen = new WaitForDatabaseDialog(this);
        loadingScreen.show();
        new PlayerDataSync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        switch (item.getItemId()) {
            case R.id.menu_draft:
                openFragment("MAIN_FRAGMENT");
                return true;
            case R.id.menu_squad_builder:
                openFragment("SQUAD_BUILDER_FRAGMENT");
                return true;
            case R.id.menu_my_club:
                openFragment("MY_CLUB_FRAGMENT");
                return true;
            case R.id.menu_save:
                // Only the draft and the squad builder have a squad to save.
                if (shown instanceof DraftFragment || shown instanceof SquadBuilderFragment) {
                    new SquadNameDialog().show(this);
                }
                return true;
            case R.id.menu_share:
                if (shown instanceof SubsFragment) {
                    new ScreenshotHelper(this).shareSquadBenchScreenshot();
                } else if (shown instanceof ReserveFragment) {
                    new ScreenshotHelper(this).shareDraftPitchScreenshot();
                } else if (shown instanceof DraftFragment) {
                    new ScreenshotHelper(this).shareDraftScreenshot();
                } else if (shown instanceof SquadBuilderFragment) {
                    new ScreenshotHelper(this).shareSquadScreenshot();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the screen of that name in fragment_container. The draft, the squad builder, My Club,
     * My Players and the sim draft's match keep one instance each; the same one shown again builds
     * its view again.
     */
    public void openFragment(String name) {
        Fragment fragment;
        switch (name) {
            case "SQUAD_BUILDER_FRAGMENT":
                fragment = squadBuilderFragment;
                break;
            case "MY_CLUB_FRAGMENT":
                fragment = myClubFragment;
                break;
            case "MY_DRAFTS_FRAGMENT":
                fragment = new MyDraftsFragment();
                break;
            case "MY_SQUADS_FRAGMENT":
                fragment = new MySquadsFragment();
                break;
            case "MY_PLAYERS_FRAGMENT":
                fragment = myPlayersFragment;
                break;
            case "SAVED_DRAFT_FRAGMENT":
                fragment = new ReserveFragment();
                break;
            case "SAVED_SQUAD_FRAGMENT":
                fragment = new SubsFragment();
                break;
            case "SIMDRAFT_FRAGMENT":
                // After a loss or the last match the sim draft ends with its rewards.
                if (currentMatchIndex > 0 && (!playerWins.get(currentMatchIndex - 1) || currentMatchIndex == MATCHES)) {
                    finishSimDraft();
                    return;
                }
                fragment = simDraftGameFragment;
                break;
            default:
                fragment = draftFragment;
                break;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment == getSupportFragmentManager().findFragmentById(R.id.fragment_container)) {
            transaction.detach(fragment).attach(fragment);
        } else {
            transaction.replace(R.id.fragment_container, fragment);
        }
        transaction.commit();
    }

    /**
     * Shows the team rating and chemistry in the header.
     */
    public void showHeader() {
        headerText.setVisibility(View.GONE);
        ratingHeader.setVisibility(View.VISIBLE);
    }

    private void showTitle(String title) {
        headerText.setText(title);
        headerText.setVisibility(View.VISIBLE);
        ratingHeader.setVisibility(View.GONE);
    }

    public void onMyClubOpened() {
        showTitle("MY CLUB");
    }

    public void onMyPlayersOpened() {
        showTitle("MY PLAYERS");
    }

    public void onMySquadsOpened() {
        showTitle("SAVED SQUADS");
    }

    /**
     * Called before the match starts, so currentMatchIndex is still that match's index.
     */
    public void onSimDraftGameShown() {
        showTitle("SIM DRAFT: MATCH " + (currentMatchIndex + 1));
    }

    /**
     * Plans the matches of the draft's squad and shows the first one.
     */
    public void startSimDraft(List<HashMap<String, Object>> squad, int rating, int chemistry) {
        planMatches(squad, rating, chemistry, new Random());
        openFragment("SIMDRAFT_FRAGMENT");
    }

    /**
     * Plans MATCHES knockout matches against different teams. SIM_LOGIC holds the win chance in
     * percent at a given team rating, the percent a rating point above it adds, the chemistry
     * points that add one percent, and the most goals a winner scores (at most 4, so a match has
     * at most 7 goals).
     */
    public static void planMatches(List<HashMap<String, Object>> squad, int rating, int chemistry, Random random) {
        opponentTeams.clear();
        goalMinutes.clear();
        winScores.clear();
        loseScores.clear();
        playerWins.clear();
        goalScorers.clear();
        currentMatchIndex = 0;

        ArrayList<Long> logic = PlayerDataSync.simLogicValues;
        long winChance = logic.get(0) + (rating - logic.get(1)) * logic.get(2) + chemistry / logic.get(3);
        int mostGoals = (int) Math.min(4, logic.get(4));

        ArrayList<Integer> teamIndexes = new ArrayList<>();
        for (int i = 0; i < PlayerDataSync.teams.size(); i++) {
            teamIndexes.add(i);
        }
        Collections.shuffle(teamIndexes, random);
        List<HashMap<String, Object>> everyone = new ArrayList<>();
        for (ArrayList<HashMap<String, Object>> list : PlayerDataSync.allPlayers.values()) {
            everyone.addAll(list);
        }

        for (int match = 0; match < MATCHES; match++) {
            int team = teamIndexes.get(match % teamIndexes.size());
            boolean win = random.nextInt(100) < winChance;
            int winScore = 1 + random.nextInt(mostGoals);
            int loseScore = random.nextInt(winScore);

            int clubId = ((Number) PlayerDataSync.teams.get(team).get("id")).intValue();
            List<HashMap<String, Object>> opponents = new ArrayList<>();
            for (HashMap<String, Object> player : everyone) {
                if (((Number) player.get("clubId")).intValue() == clubId) {
                    opponents.add(player);
                }
            }
            if (opponents.isEmpty()) {
                opponents = everyone;
            }

            ArrayList<Integer> minutes = new ArrayList<>();
            HashMap<Integer, HashMap<String, Object>> scorers = new HashMap<>();
            while (minutes.size() < winScore + loseScore) {
                int minute = 1 + random.nextInt(90);
                if (minutes.contains(minute)) {
                    continue;
                }
                boolean playersGoal = (minutes.size() < winScore) == win;
                List<HashMap<String, Object>> side = playersGoal ? squad : opponents;
                minutes.add(minute);
                scorers.put(minute, side.get(random.nextInt(side.size())));
            }

            opponentTeams.add(team);
            playerWins.add(win);
            winScores.add(winScore);
            loseScores.add(loseScore);
            goalMinutes.add(minutes);
            goalScorers.add(scorers);
        }
    }

    /**
     * The rewards: the packs for the wins so far, shown over the main screen.
     */
    private void finishSimDraft() {
        int wins = 0;
        for (int i = 0; i < currentMatchIndex; i++) {
            if (playerWins.get(i)) {
                wins++;
            }
        }
        currentMatchIndex = 0;
        fillPacks(wins, new Random());
        openFragment("MAIN_FRAGMENT");
        new ThreePacksDialog(this).show(wins);
    }

    /**
     * Six different players a pack, of the pack's quality: silver, gold, or gold rated 80 or more
     * for a premium pack; flagged where the club does not own them yet.
     */
    public static void fillPacks(int type, Random random) {
        packPlayers.clear();
        packPlayerFlags.clear();
        Set<String> drawn = new HashSet<>();
        for (char quality : PACK_QUALITIES[type].toCharArray()) {
            ArrayList<HashMap<String, Object>> pool = new ArrayList<>();
            for (ArrayList<HashMap<String, Object>> list : PlayerDataSync.allPlayers.values()) {
                for (HashMap<String, Object> player : list) {
                    String color = player.get("color").toString();
                    boolean silver = color.equals("silver") || color.equals("rare_silver");
                    boolean gold = color.equals("gold") || color.equals("rare_gold");
                    boolean fits = quality == 'S' ? silver : gold && (quality == 'G' || ((Number) player.get("rating")).intValue() >= 80);
                    if (fits && !drawn.contains(player.get("id").toString())) {
                        drawn.add(player.get("id").toString());
                        pool.add(player);
                    }
                }
            }
            Collections.shuffle(pool, random);
            ArrayList<HashMap<String, Object>> pack = new ArrayList<>(pool.subList(0, 6));
            ArrayList<Boolean> flags = new ArrayList<>();
            for (HashMap<String, Object> player : pack) {
                flags.add(!PlayerDataSync.myPlayerIds.contains(player.get("id").toString()));
            }
            // The players not taken go back for the next pack.
            for (HashMap<String, Object> player : pool.subList(6, pool.size())) {
                drawn.remove(player.get("id").toString());
            }
            packPlayers.add(pack);
            packPlayerFlags.add(flags);
        }
    }

    /**
     * Keeps the back key from closing the app's dialogs; their own buttons close them.
     */
    public class DialogKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
    }
}
