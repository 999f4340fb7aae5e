import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the screen of a module from outside the game (a catalogue or portal), which state
 * 28 hands its paint, taps and keys to. This plain version shows an empty screen; a key or a tap
 * leaves it for the main menu.
 */
public class SubScreen {
    private boolean leave = false;

    public SubScreen(GameMidlet game) {
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    public void handlePointer(int x, int y) {
        this.leave = true;
    }

    public void processInput() {
        if (this.leave || GameScreen.isKeyPressed(75) || GameScreen.isKeyPressed(80) || GameScreen.isKeyPressed(85)) {
            this.leave = false;
            GameMidlet.canvas.changeState(4);
            // Command 14 with argument 0: back in menu mode, the stack cleared, the main menu.
            GameMidlet.handleCommand(14);
        }
    }
}
