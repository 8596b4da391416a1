package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Core.GameEngine;
import Core.Phone;
import Core.SoundManager;
import java.util.Random;
import org.junit.After;
import org.junit.Test;

/** Playing a level: running, moves, obstacles, lives, revive, pause, level pass, win and the save record. */
public class PlayTest {
    /**
     * The horse's y on the ground: 175 on a 240-high screen.
     */
    private static final int GROUND = 240 - 65;

    /**
     * A track drawn by Game.random: every obstacle 745 px after the last (the first at 1445), of the
     * given type (1 raised, 2 grid with cells at x + 50); each raised one has an invincibility item before it.
     */
    private static final class Track extends Random {
        private final int type;

        Track(int type) {
            this.type = type;
        }

        public int nextInt(int n) {
            // 3 gives the obstacle type, 50 gives 0, and any other n gives n - 1 capped at 5:
            // nextInt(10) is 5, nextInt(4) is 3. Only nextInt(int) is fixed; other draws stay
            // random.
            return n == 3 ? type : n == 50 ? 0 : Math.min(5, n - 1);
        }
    }

    @After
    public void restore() {
        // Game.random is static; without this the next test would run on the fixed track.
        Game.random = new Random();
    }

    /** From the main menu's Play row through the level select (its highest open level) into the running level. */
    private static void play(int level) throws Exception {
        Phone.mainMenu();
        Phone.save(93, level, level);
        // Kept so waitForRun waits for a new Player, not the one left by an earlier test.
        Player before = Game.player;
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(2);
        Phone.key(Phone.FIRE);
        waitForRun(before);
        assertEquals(24, Phone.screenId());
        assertEquals(level, GameState.currentLevel);
    }

    private static void waitForRun(Player before) {
        Phone.waitFor(() -> {
            Player p = Game.player;
            return p != null && p != before && p.posX > 20;
        }, "level running");
    }

    /** Setup: moves the horse to x (the level's target at 14950, level 15's at 89950), holding it there until it stays. */
    private static void runTo(Player p, int x) {
        while (p.posX < x) {
            // Written again on each pass: a game frame can set posX back, so the loop ends only
            // once the value holds.
            p.posX = x;
            Phone.sleep(30);
        }
    }

    /** Setup: a fresh track from the given type, the horse (and camera) moved to x. */
    private static void track(int type, int x) {
        Game.random = new Track(type);
        // The pool is rebuilt, so its obstacles come from the Track.
        ObstaclePool.init();
        while (Game.player.posX < x) {
            Game.player.posX = x;
            Game.camera.x = x - 20;
            Phone.sleep(30);
        }
    }

    /** Setup: the horse runs into the first grid with one life left; waits for the revive dialog. */
    private static void lastLifeLost() {
        Game.player.lives = 1;
        // From 1400 the first grid, at 1445, is 45 px ahead.
        track(2, 1400);
        Phone.waitFor(() -> Game.dialogOpen, "revive dialog");
        assertEquals(5, Game.player.state);
    }

    @Test
    public void levelFromLevelSelectRunsAndScoreGrows() throws Exception {
        play(1);
        int x = Game.player.posX;
        int gems = GameState.score;
        Phone.waitFor(() -> GameState.score > gems, "gems from the run");
        assertTrue(Game.player.posX > x);
    }

    @Test
    public void jumpKeyPutsTheHorseInTheAir() throws Exception {
        play(1);
        Phone.key(Phone.UP);
        assertEquals(1, Game.player.state);
        assertTrue(Game.player.posY < GROUND);
        Phone.waitFor(() -> Game.player.state == 0, "landing");
        assertEquals(GROUND, Game.player.posY);
    }

    @Test
    public void collisionCostsALife() throws Exception {
        play(1);
        assertEquals(2, Game.player.lives);
        track(2, 1400);
        // A level starts with two lives; with one left after the grid, no dialog opens.
        Phone.waitFor(() -> Game.player.lives == 1, "a life lost on the grid");
        Phone.waitFor(() -> Game.player.state == 0, "running again");
        assertFalse(Game.dialogOpen);
    }

    @Test
    public void reachingTheTargetOpensTheLevelMenuAndContinueSavesTheNextLevel() throws Exception {
        play(1);
        Player first = Game.player;
        // 14950 is level 1's target.
        runTo(first, 14950);
        Phone.waitFor(() -> Game.menuOpen && Game.player != first, "level menu over the next level");
        Player next = Game.player;
        Phone.key(Phone.FIRE);
        assertFalse(Game.menuOpen);
        Phone.waitFor(() -> next.posX > 60, "level 2 running");
        assertEquals(2, GameState.currentLevel);
        assertEquals(24, Phone.screenId());
        // Continuing saves level 2 at both @93 and @97.
        assertEquals(2, Phone.saved(93));
        assertEquals(2, Phone.saved(97));
    }

    @Test
    public void reviveDialogSpendsDiamonds() throws Exception {
        play(1);
        Game.goldCoins = 5;
        // Opening the revive dialog raises smsTier from 2 to 3; reviving costs 4 coins (5 to 1)
        // and gives back two lives.
        Game.smsTier = 2;
        lastLifeLost();
        assertEquals(3, Game.smsTier);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(() -> !Game.dialogOpen, "revive");
        assertEquals(1, Game.goldCoins);
        assertEquals(2, Game.player.lives);
        assertEquals(0, Game.player.state);
        assertFalse(Game.smsDialogOpen);
    }

    @Test
    public void reviveWithoutDiamondsOpensTheUnpaidSmsThenCancelLoses() throws Exception {
        play(1);
        Game.goldCoins = 0;
        lastLifeLost();
        // With no coins the left soft key opens the SMS dialog; both its cancel and its unpaid
        // send return to the revive dialog with no coins added.
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(() -> Game.smsDialogOpen, "SMS dialog");
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> Game.dialogOpen && !Game.smsDialogOpen, "revive dialog after the SMS dialog's cancel");
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(() -> Game.smsDialogOpen, "SMS dialog");
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(() -> Game.dialogOpen && !Game.smsDialogOpen, "revive dialog after the unpaid SMS");
        assertEquals(0, Game.goldCoins);
        // Giving up shows the result screen as lost and resets @97 to 1.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForScreen(12);
        assertTrue(GameState.lost);
        assertEquals(1, Phone.saved(97));
    }

    /** From the main menu's Options into a new game (screen 4) at level 1. */
    private static void newGame() throws Exception {
        Phone.mainMenu();
        Player before = Game.player;
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> MainMenuScreen.state == 3, "options");
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        waitForRun(before);
        // A new game is screen 4; a level from the level select is screen 24.
        assertEquals(4, Phone.screenId());
    }

    @Test
    public void pauseOverlayContinueKeepsTheSameGameState() throws Exception {
        newGame();
        GameState game = (GameState) Phone.screen();
        Player player = Game.player;

        // Hiding and showing the app pauses into screen 3, over the same GameState.
        Phone.hideAndShow();
        Phone.waitForScreen(3);
        assertSame(game, Phone.screen().parentScreen);
        Phone.key(Phone.FIRE);
        assertSame(game, Phone.screen());
        int x = player.posX;
        Phone.waitFor(() -> player.posX > x, "running on");

        // (305, 225) is the pause area while running.
        Phone.tap(305, 225);
        Phone.waitForScreen(3);
        boolean sound = SoundManager.instance.isEnabled();
        // Pause rows: continue, then sound, then quit two rows down.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertNotEquals(sound, SoundManager.instance.isEnabled());
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        assertSame(game, Phone.screen());
        assertSame(player, Game.player);
    }

    @Test
    public void hidingALevelFromTheLevelSelectPausesIt() throws Exception {
        play(1);
        GameState game = (GameState) Phone.screen();
        Phone.hideAndShow();
        Phone.waitForScreen(3);
        assertSame(game, Phone.screen().parentScreen);
        int x = Game.player.posX;
        game.update(); // one frame of the paused level: one tick, 4 at level 1
        assertEquals(x + 4, Game.player.posX);
    }

    /** Quitting from the pause menu over the level menu leaves no menu open in the next level. */
    @Test
    public void quitFromPauseAtTheLevelMenuLetsTheNextLevelRun() throws Exception {
        newGame();
        Player first = Game.player;
        runTo(first, 14950);
        Phone.waitFor(() -> Game.menuOpen, "level menu");
        Phone.hideAndShow();
        Phone.waitForScreen(3);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(1);
        // The next level must start running, so no level menu may stay open from the quit one.
        play(1);
    }

    @Test
    public void winningLevel15ReachesTheResultScreen() throws Exception {
        play(15);
        // 89950 is level 15's target; passing it wins the game.
        runTo(Game.player, 89950);
        Phone.waitForScreen(12);
        assertTrue(GameState.won);
        assertFalse(GameState.lost);
        assertEquals(1, Phone.saved(97));
    }

    /** The level select, the game and resetSave (quit) keep the record's fields where the layout puts them. */
    @Test
    public void saveRecordRoundTrip() throws Exception {
        Phone.mainMenu();
        // The first top score at @1 and the coins at @101, set before the level loads them.
        Phone.save(1, 321);
        Phone.save(101, 6);
        play(4);
        assertEquals(6, Game.goldCoins);
        // The right soft key pauses; down twice and fire quit.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForScreen(3);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(1);
        // Quitting resets only @97, to 1.
        assertEquals(321, Phone.saved(1));
        assertEquals(4, Phone.saved(93));
        assertEquals(1, Phone.saved(97));
        assertEquals(6, Phone.saved(101));
    }

    /** The same colour passes a grid in flight (one near miss, which scores); the other colour is hit even in flight. */
    @Test
    public void colourDecidesTheCollision() throws Exception {
        play(1);
        // The first grid is at 1445, with cells at 1495; RIGHT from 1380 puts the horse in flight
        // (state 2) before it.
        track(2, 1380);
        Phone.key(Phone.RIGHT);
        assertEquals(2, Game.player.state);
        Phone.waitFor(() -> Game.player.posX > 1560, "past the first grid");
        assertEquals(2, Game.player.lives);
        assertEquals(1, Game.player.passStreak);
        assertTrue(Game.player.passScored);

        // Fire switches the colour to variant 1.
        Phone.key(Phone.FIRE);
        assertEquals(1, Game.player.variant);
        // The rebuilt track's second grid is at 1445 + 745 = 2190, 65 px ahead.
        track(2, 2125);
        Phone.key(Phone.RIGHT);
        assertEquals(2, Game.player.state);
        Phone.waitFor(() -> Game.player.lives == 1, "the other colour's hit");
    }

    /** An invincibility item (Effect state 0) before a raised obstacle lets the horse run through it. */
    @Test
    public void invincibilityItemProtectsFromTheObstacle() throws Exception {
        play(1);
        // From 1250 the item before the raised obstacle at 1445 comes first.
        track(1, 1250);
        Phone.waitFor(() -> Game.player.invincible, "item picked up");
        assertFalse(Game.player.bonusActive);
        Phone.waitFor(() -> Game.player.posX > 1520, "past the raised obstacle");
        assertEquals(2, Game.player.lives);
    }

    /** Letters on a QWERTY phone, digits on a keypad, and the touch pad and colour buttons. */
    @Test
    public void lettersDigitsAndTouchPadMove() throws Exception {
        play(1);
        Player p = Game.player;
        Phone.key('H'); // the emulator reports letter keys, so it is a QWERTY phone
        assertEquals(2, p.state);
        // (125, 215) is the colour button.
        Phone.tap(125, 215);
        assertEquals(1, p.variant);
        Phone.waitFor(() -> p.state == 0, "landing");
        boolean qwerty = GameEngine.qwertyKeys;
        // Keypad digits only move the horse with qwertyKeys off; the finally restores it for later
        // tests.
        GameEngine.qwertyKeys = false;
        try {
            Phone.key('4');
            assertEquals(3, p.state);
            Phone.key('5');
            assertEquals(0, p.variant);
        } finally {
            GameEngine.qwertyKeys = qwerty;
        }
        Phone.waitFor(() -> p.state == 0, "up again");
        // (265, 145) on the touch pad makes the horse jump (state 1).
        Phone.tap(265, 145);
        assertEquals(1, p.state);
    }
}
