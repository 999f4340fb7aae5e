/*
 * Starts the game with sound off and checks the main menu: a 240 by 320 canvas on screen 0 whose
 * saved screenshot holds more than one colour.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class StartTest {
    @Test
    public void startsToTheMainMenuWithSoundOff() {
        GameHarness game = GameHarness.startToMenu(false);
        try {
            Canvas canvas = (Canvas) game.get("canvas");
            assertEquals(240, canvas.getWidth());
            assertEquals(320, canvas.getHeight());
            assertEquals(0, game.screen());
            BufferedImage shot = game.screenshot();
            game.save("start-menu");
            // other counts pixels that differ from the top-left one, so zero means a blank frame.
            int first = shot.getRGB(0, 0), other = 0;
            for (int y = 0; y < shot.getHeight(); y++)
                for (int x = 0; x < shot.getWidth(); x++)
                    if (shot.getRGB(x, y) != first) other++;
            assertTrue("the menu screenshot is a single colour", other > 0);
        } finally {
            // Runs in finally so the game stops even when an assertion fails.
            game.stop();
        }
    }
}
