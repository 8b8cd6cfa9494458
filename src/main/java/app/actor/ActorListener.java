/*
 * Declares the calls the game logic makes on its drawing side: one paint method per screen, and
 * control over image lifetimes for a whole group, a list of groups or chosen frames. It also has
 * queries for whether a group or frame is unloaded, and a few hooks that take no arguments.
 */
package app.actor;

/**
 * What GameState asks of the canvas: painting each screen, loading and releasing image groups,
 * and the platform requests.
 */
public interface ActorListener {

    void paintSplash();

    void paintLoading();

    void paintMainMenu();

    void paintPrologue();

    void paintBriefing();

    void paintGame();

    void paintPauseMenu();

    void paintPressAnyKey();

    void paintStory();

    void paintLogos();

    void paintGameOver();

    void paintMissionResult();

    void paintSoundPrompt();

    void paintRestartConfirm();

    void paintCityMap();

    void paintTitle();

    void paintCredits();

    void paintSettings();

    void paintStatus();

    void paintSkillUpgrade();

    void paintTaskBoard();

    void paintRestaurant();

    void paintCutscene();

    void paintHelp();

    void paintBlackjack();

    void paintItemShop();

    void paintNightclub();

    void paintLifeUpgrade();

    void onJump();

    void paintChapterList();

    void paintMessage();

    void paintTrainingBoard();

    void paintExpertUpgrade();

    void paintVersion();

    void advanceTransition();

    void openMoreGames();

    void openArena();

    void paintMissionScores();

    void paintScoreUpload();

    void paintPointsPages();

    void loadImageGroup(int group);

    void releaseImageGroup(int group);

    void releaseImageGroups(int[] groups);

    void releaseImageFrames(int group, int[] frames);

    /**
     * Unlike the void calls above, these two report state back, so a caller can check a whole
     * group or a single frame.
     */
    boolean isGroupUnloaded(int group);

    boolean isFrameUnloaded(int group, int frame);

    void collectGarbage();

    void onByte();

    void paintPurchaseMenu();

    void paintOfferDetail();

    void paintSmsStatus();
}
