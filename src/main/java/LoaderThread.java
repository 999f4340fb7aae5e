/**
 * The phone's move. State 26 starts one each time; while it runs, move() swings the cursor from
 * edge to edge, and once it has ended the cursor goes to aiMoveX, the x of the column that
 * chooseMove picked.
 */
public class LoaderThread extends Thread {
    private GameScreen canvas;

    public LoaderThread(GameScreen canvas) {
        this.canvas = canvas;
    }

    public void run() {
        try {
            this.canvas.game.aiMoveX = this.canvas.game.chooseMove();
        }
        catch (Exception e) {
            // empty catch block
        }
    }
}
