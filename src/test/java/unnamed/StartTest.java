package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Core.GameEngine;
import Core.Phone;
import Core.SoundManager;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void test1SplashThenSoundQuestionThenMenuRows() {
        Phone.waitFor(() -> Phone.screenId() == 1, "main menu");
        assertEquals(0, (int) Phone.startScreens.get(0));
        assertEquals(0, MainMenuScreen.state);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> MainMenuScreen.state == 2, "menu rows");
        assertTrue(SoundManager.instance.isEnabled());
        // the game info reply arrived, so the store row is shown
        assertTrue(MainMenuScreen.fullVersion);
    }

    @Test
    public void test2LeftAnswerTurnsSoundOff() {
        MainMenuScreen.state = 0;
        Phone.setScreen(1);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(() -> MainMenuScreen.state == 2, "menu rows");
        assertFalse(SoundManager.instance.isEnabled());
        assertEquals(1, GameEngine.instance.currentScreen.screenId);
    }
}
