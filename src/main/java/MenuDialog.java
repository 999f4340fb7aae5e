/**
 * The loading screen. State 5 paints it from style and progress while a thread of its own runs
 * GameScreen.loadResources(0); when loading is done, the command handed to the constructor runs
 * through GameMidlet.handleCommand, unless it is -1.
 */
public class MenuDialog implements Runnable {
    /**
     * Selects the look of the loading screen; 0 is the logo, text 53 and the progress bar.
     */
    int style;
    /**
     * 0 to 100; loadResources and loadImages raise it from the loading thread.
     */
    volatile int progress = 0;
    private GameScreen canvas;
    private int nextCommand;

    public MenuDialog(GameScreen canvas, int style, int nextCommand) {
        this.canvas = canvas;
        this.style = style;
        this.nextCommand = nextCommand;
        GameScreen.menuDialog = this;
        canvas.changeState(5);
        new Thread(this).start();
    }

    public void run() {
        this.canvas.loadResources(0);
        this.progress = 100;
        if (this.nextCommand != -1) {
            GameMidlet.handleCommand(this.nextCommand);
        }
    }
}
