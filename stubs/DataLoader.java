import javax.microedition.lcdui.Image;

/**
 * Stand-in for a module from outside the game that would bring a list of links into the main
 * menu (rows whose value is 0xFFnn, opened by command 204). This plain version has no catalogue:
 * nothing is loaded, no row gets an icon and nothing is launched.
 */
public class DataLoader {
    static void load(GameMidlet game) {
    }

    static Image getIcon(int n) {
        return null;
    }

    static String resolve(int value) {
        return null;
    }

    static void launch(String target) {
    }
}
