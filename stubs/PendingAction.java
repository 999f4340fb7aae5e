/**
 * Stand-in for the hook of a module from outside the game: an outside module would set
 * GameScreen.pendingAction, and command 5 (screens 4 and 6, which the game's own menus never
 * open) runs it after entering state 28. Nothing in the game sets it.
 */
public interface PendingAction {
    void execute();
}
