import java.util.Stack;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class HG extends MIDlet implements CommandListener, PlayerListener {
    static boolean running = false;
    public short animY = 0;
    public int[][] animData = new int[2][9];
    public short borderY = 0;
    static int drawY = 0;
    static int killCount = 0;
    static int clipX2 = 0;
    static int clipY2 = 0;
    static int contentWidth = 0;
    static int viewHeight = 0;
    static int currentScreen = -1;
    static int selectedIndex = 0;
    static Stack screenStack = new Stack();
    static String[] labels = null;
    static String[][] labelWords = (String[][]) null;
    static int entryTotal = 0;
    static byte[] checkStates;
    static int leftKey = -1;
    static int rightKey = -1;
    static int leftIcon = -1;
    static int downKey = -1;
    static boolean hasBelowSelection = false;
    static boolean hasAboveSelection = false;
    static boolean fireHeld = false;
    static int fireCooldown = 0;
    static int firstHiddenBelow = -1;
    static int firstHiddenAbove = -1;
    static boolean screenLoading = false;
    private static byte[] flags = new byte[7];
    public static int[][] imgTable = (int[][]) null;
    public static int[] indices = new int[3];
    public short[][] displayData = new short[2][4];
    public static int[] costs;
    public static byte difficulty = 0;
    public static int lastHit = -1;
    static HG app = null;

    public static void clearState() {
    }

    public static byte readKeyState(int k) {
        int a = 2;
        switch (k) {
            case 0:
                if (isFlagSet(0)) {
                    a = 1;
                }
                break;
            case 1:
                if (isFlagSet(1)) {
                    a = 1;
                }
                break;
            case 2:
                if (isFlagSet(2)) {
                    a = 1;
                }
                break;
            case 7:
                if (isFlagSet(5)) {
                    a = 1;
                }
                break;
            case 8:
                if (isFlagSet(6)) {
                    a = 1;
                }
                break;
            case 9:
                if (!isFlagSet(6)) {
                    a = 1;
                }
        }
        return (byte) a;
    }

    public static void setKeyState(int k, int status) {
        if (k != 0) {
            if (k != 1) {
                if (k != 2) {
                    if (k != 7) {
                        if (k != 8) {
                            if (k == 9) {
                                if (status == 1) {
                                    setFlag(6, 0);
                                }
                            }
                        } else if (status == 1) {
                            setFlag(6, 1);
                        }
                    } else if (status == 1) {
                        setFlag(5, 1);
                    }
                } else if (status == 1) {
                    setFlag(2, 1);
                }
            } else if (status == 1) {
                setFlag(1, 1);
            }
        } else if (status == 1) {
            setFlag(0, 1);
        }
    }

    static int countEntries(int screen) {
        int result = 0;
        // Each screen's script is a flat int array of 4-int rows: word 0 is a message id, word 1
        // and word 3 are arguments, word 2 is the row type. Any trailing partial row is ignored
        // because rows are counted as length / 4.
        int[] entriesArr = scriptTable[screen];
        int rows = entriesArr.length / 4;
        int pos = 0;
        for (int i = 0; i < rows; i++) {
            pos += 4;
            result++;
        }
        return result;
    }

    static int countChoices(int screen) {
        int count = 0;
        int[] entries = scriptTable[screen];
        int ans = entries.length / 4;
        int offset = 0;
        for (int i = 0; i < ans; i++) {
            int type = entries[offset + 2];
            offset += 4;
            // Row types 100 to 199 are selectable; everything else is drawn but skipped by the
            // cursor.
            if (type > 99 && type < 200) {
                count++;
            }
        }
        return count;
    }

    static String getEntryText(int screen, int index) {
        String string = "";
        int msgId = scriptTable[screen][(index << 2) + 0];
        if (msgId >= 0) {
            string = getText(msgId);
        }
        return string;
    }

    static int findFirstChoice(int screen) {
        int result = -1;
        countEntries(screen);
        int[] entries = scriptTable[screen];
        boolean stop = false;
        int i = 0;
        while (!stop) {
            int type;
            // The bound tests only that word 2 fits, so a screen with no selectable row ends the
            // scan with -1 rather than reading past the array.
            if ((i << 2) + 2 <= entries.length) {
                type = entries[(i << 2) + 2];
                if (type > 99 && type < 200) {
                    result = i;
                    stop = true;
                }
            } else {
                stop = true;
            }
            i++;
        }
        return result;
    }

    static int findLastChoice(int screen) {
        int[] entries = scriptTable[screen];
        int total = entries.length / 4;
        int found = -1;
        for (int i = total - 1; i >= 0; i--) {
            int type = entries[(i << 2) + 2];
            if (type > 99 && type < 200) {
                found = i;
                break;
            }
        }
        return found;
    }

    static int indexOfEntry(int screen, int needle) {
        // An out-of-range screen gives -1, the same as a message id that is not found.
        if (screen < 0 || screen >= scriptTable.length) {
            return -1;
        }
        int[] entries = scriptTable[screen];
        int offset = 0;
        while (offset < entries.length) {
            if (entries[offset + 0] == needle) {
                return offset / 4;
            }
            offset += 4;
        }
        return -1;
    }

    static void insertEntry(int screen, int index, int type, int field1, int field2, int field3) {
        if (screen < 0 || screen >= scriptTable.length) {
            return;
        }
        int[] entries = scriptTable[screen];
        int offset = index * 4;
        // An index equal to the current row count is allowed and appends; anything beyond it, or
        // negative, is ignored.
        if (offset < 0 || offset > entries.length) {
            return;
        }
        // The array is replaced rather than grown in place, so any caller still holding the old
        // row array of this screen will not see the new row.
        int[] fresh = new int[entries.length + 4];
        if (offset == 0) {
            System.arraycopy(entries, 0, fresh, 4, entries.length);
        } else if (offset == entries.length) {
            System.arraycopy(entries, 0, fresh, 0, entries.length);
        } else {
            System.arraycopy(entries, 0, fresh, 0, offset);
            System.arraycopy(entries, offset, fresh, offset + 4, entries.length - offset);
        }
        // The arguments are stored in word order, so the parameter named type lands in word 0, the
        // message-id slot, and field2 becomes the row type.
        fresh[offset + 0] = type;
        fresh[offset + 1] = field1;
        fresh[offset + 2] = field2;
        fresh[offset + 3] = field3;
        scriptTable[screen] = fresh;
    }

    static void moveSelectionNext() {
        int slotSize = 0;
        // These screens give each row two extra pixels above and below, so one scroll step there
        // is the font height plus 4.
        if (currentScreen != 2 && currentScreen != 3 && currentScreen != 0 && currentScreen != 16 && currentScreen != 9 && currentScreen != 1 && currentScreen != 7) {
            slotSize = GameScreen.fonts[3].getHeight();
        } else {
            slotSize = GameScreen.fonts[3].getHeight() + 2 + 2;
        }
        if (countChoices(currentScreen) <= 0) {
            clearState();
            resetPanels();
            measureItems(currentScreen);
            return;
        }
        int[] entries = scriptTable[currentScreen];
        int type = entries[selectedIndex * 4 + 2];
        int total = entries.length / 4;
        // On text, panel and title-bar rows the cursor scrolls the view one slot instead of
        // stepping to the next row, until the content bottom is reached.
        if (type == 103 || type == 109 || type == 104 || type == 105 || type == 110) {
            // The scroll limit is total content height minus the top offset and view height; drawY
            // grows more negative as the view scrolls down.
            int maxScroll = measureItems(currentScreen) - clipY2 - viewHeight;
            if (-drawY < maxScroll) {
                drawY = drawY - slotSize;
            }
            if (hasBelowSelection) {
                // The row found by the last paint to the right of the selection is preferred;
                // otherwise the cursor moves by one.
                selectedIndex = firstHiddenBelow >= 0 ? firstHiddenBelow : selectedIndex + 1;
            }
            return;
        } else {
            selectedIndex = selectedIndex + 1;
            // The index is clamped so that on the last row it stays put instead of running past
            // the table.
            if (selectedIndex >= total) {
                selectedIndex = selectedIndex - 1;
            }
            int type2 = entries[selectedIndex * 4 + 2];
            // On a row that is not selectable the method either stops at the last selectable row
            // or recurses until it finds the next one.
            if (type2 <= 99 || type2 >= 200) {
                int last = findLastChoice(currentScreen);
                if (selectedIndex >= last) {
                    selectedIndex = last;
                } else {
                    moveSelectionNext();
                }
            }
        }
        resetPanels();
        measureItems(currentScreen);
    }

    static void moveSelectionPrev() {
        boolean hasChoices = countChoices(currentScreen) > 0;
        int lastIndex = selectedIndex;
        int slotSize = 0;
        if (currentScreen != 2 && currentScreen != 3 && currentScreen != 0 && currentScreen != 16 && currentScreen != 9 && currentScreen != 1 && currentScreen != 7) {
            slotSize = GameScreen.fonts[3].getHeight();
        } else {
            slotSize = GameScreen.fonts[3].getHeight() + 2 + 2;
        }
        if (!hasChoices) {
            clearState();
            resetPanels();
            measureItems(currentScreen);
            return;
        }
        int[] entries = scriptTable[currentScreen];
        int changed = selectedIndex;
        int type = entries[changed * 4 + 2];
        if (type == 103 || type == 109 || type == 104 || type == 105 || type == 110) {
            // The view is scrolled back up to the top offset before the selection itself moves to
            // the previous row.
            if (drawY < clipY2) {
                drawY = drawY + slotSize;
            } else {
                selectedIndex = selectedIndex - 1;
            }
            // If the view is already at the top and the last paint flagged something above, the
            // cursor still moves up rather than sticking.
            if (hasAboveSelection && lastIndex == selectedIndex) {
                selectedIndex = selectedIndex - 1;
            }
        } else if (firstHiddenAbove >= 0 && firstHiddenAbove < selectedIndex) {
            selectedIndex = firstHiddenAbove;
        } else {
            selectedIndex = selectedIndex - 1;
        }
        int first = findFirstChoice(currentScreen);
        findLastChoice(currentScreen);
        // A move above the first selectable row is undone, so the cursor never lands on a header
        // row.
        if (selectedIndex < first) {
            selectedIndex = lastIndex;
        }
        int type2 = entries[selectedIndex * 4 + 2];
        if (type2 <= 99 || type2 >= 200) {
            // It recurses until it lands on a selectable row; the clamp above stops it running
            // below the first choice.
            moveSelectionPrev();
        }
        resetPanels();
        measureItems(currentScreen);
    }

    static void activateSelected() {
        int total = scriptTable[currentScreen].length / 4;
        if (selectedIndex < 0 || selectedIndex >= total) {
            return;
        }
        int[] entries = scriptTable[currentScreen];
        int pos = selectedIndex * 4;
        int a = entries[pos + 1];
        int d = entries[pos + 3];
        switch (entries[pos + 2]) {
            case 100:
                // Three values are pushed per level, and popState takes them off in reverse order,
                // so the order of these pushes must not change.
                screenStack.push(new Integer(currentScreen));
                screenStack.push(new Integer(selectedIndex));
                screenStack.push(new Integer(drawY));
                pushScreen(a);
                break;
            case 101:
                handleCommand(a);
                break;
            case 102:
                int b = -1;
                // b becomes the position of this row among the check rows only, which is the index
                // into checkStates.
                for (int i = 0; i <= selectedIndex; i++) {
                    if (scriptTable[currentScreen][(i << 2) + 2] == 102) {
                        b++;
                    }
                }
                int a2 = countEntries(currentScreen);
                int d2 = d;
                // A non-negative word 3 groups check rows: every row in the same group is set to 2
                // before the chosen one is set to 1, like a radio group.
                if (d2 >= 0) {
                    int activ = 0;
                    for (int i = 0; i < a2; i++) {
                        if (scriptTable[currentScreen][(i << 2) + 2] == 102) {
                            if (scriptTable[currentScreen][(i << 2) + 3] == d2) {
                                checkStates[activ] = 2;
                            }
                            activ++;
                        }
                    }
                }
                checkStates[b] = 1;
                // Word 1 of a check row is the key-state id, so the choice is written through to
                // the stored flags.
                setKeyState(a, 1);
                break;
            case 109:
                pushScreen(a);
                break;
        }
    }

    static void loadScreen(int screen) {
        GameScreen.clearTouchAreas(20);
        setupScreen(screen);
        drawY = clipY2;
        int[] entries = scriptTable[currentScreen];
        entryTotal = countEntries(screen);
        // The label array is reused when the row count matches, so old labels stay until each row
        // is filled again.
        if (labels == null || labels.length != entryTotal) {
            labels = new String[entryTotal];
        }
        int choiceCount = 0;
        int listCount = 0;
        rightKey = -1;
        boolean hasActions = false;
        leftKey = -1;
        downKey = -1;
        leftIcon = -1;
        // Soft-key touch areas are at least 32 by 32 pixels, whatever the level script gives.
        int bW = Math.max(32, levelScript[14]);
        int bH = Math.max(32, levelScript[15]);
        int arrowsY = bH - 0 + 0;
        for (int i = 0; i < entryTotal; i++) {
            int type = entries[(i << 2) + 2];
            switch (type) {
                case 2:
                    getText(entries[(i << 2) + 0]);
                    leftKey = entries[(i << 2) + 1];
                    leftIcon = entries[(i << 2) + 3];
                    GameScreen.addTouchArea(GameScreen.screenWidth - bW - 2, GameScreen.screenHeight - arrowsY, bW, bH, 1, -7);
                    break;
                case 3:
                    getText(entries[(i << 2) + 0]);
                    rightKey = entries[(i << 2) + 1];
                    downKey = entries[(i << 2) + 3];
                    GameScreen.addTouchArea(2, GameScreen.screenHeight - arrowsY, bW, bH, 1, -6);
                    break;
                case 102:
                    choiceCount++;
                    // a choice entry also gets its label
                default:
                    labels[i] = getEntryText(screen, i);
                    break;
                case 103:
                case 104:
                case 107:
                case 109:
                    listCount++;
                    break;
                case 108:
                    break;
            }
            // Types 100 to 149 count as actions, and only they make the default left soft key
            // appear.
            if (type > 99 && type < 200 && type > 99 && type < 150) {
                hasActions = true;
            }
        }
        if (choiceCount > 0) {
            // checkStates has one slot per check row, in row order, matching the counter in
            // activateSelected.
            if (checkStates == null || checkStates.length != choiceCount) {
                checkStates = new byte[choiceCount];
            }
            int j = 0;
            for (int i = 0; i < entryTotal; i++) {
                if (entries[(i << 2) + 2] == 102) {
                    int b = entries[(i << 2) + 1];
                    checkStates[j] = readKeyState(b);
                    j++;
                }
            }
        }
        if (listCount > 0) {
            labelWords = new String[listCount][];
            int j = 0;
            for (int i = 0; i < entryTotal; i++) {
                int type = entries[(i << 2) + 2];
                switch (type) {
                    case 103:
                    case 109:
                    case 107:
                        // Eleven pixels are kept back from the content width for the wrapped text,
                        // likely a margin or a scroll marker.
                        labelWords[j] = wrapText(getEntryText(screen, i), GameScreen.fonts[3], contentWidth - 11, 0);
                        j++;
                        break;
                    case 104:
                        int c = entries[(i << 2) + 1];
                        labelWords[j] = buildMessage(c, GameScreen.fonts[3], contentWidth - 11);
                        j++;
                }
            }
        }
        killCount = measureItems(screen);
        // With no left soft-key row, a selectable screen still gets a default one with command 25.
        if (leftKey == -1 && hasActions) {
            leftKey = 25;
            getText(50);
            leftIcon = 1;
            GameScreen.addTouchArea(GameScreen.screenWidth - bW - 2, GameScreen.screenHeight - arrowsY, bW, bH, 1, -7);
        }
        // A back soft key with command 8 is added only when there is a saved screen to return to.
        if (rightKey == -1 && screenStack.size() > 0) {
            rightKey = 8;
            getText(27);
            downKey = 2;
            GameScreen.addTouchArea(2, GameScreen.screenHeight - arrowsY, bW, bH, 1, -6);
        }
        selectedIndex = findFirstChoice(screen);
        // On screen 0 a track is started only when flag-derived state 0 is off and neither of
        // tracks 0 and 1 reports status 0.
        if (screen == 0 && !isFlagSet(0)) {
            if (getTrackStatus(0) != 0 && getTrackStatus(1) != 0) {
                endAllTracks();
                int d = randomRange(0, 1);
                if (d == 0) {
                    startTrack(0);
                } else {
                    startTrack(1);
                }
            }
        }
    }

    static void resetScreen(int screen) {
        switch (screen) {
            // Leaving screen 21 clears lastHit.
            case 21:
                lastHit = -1;
                break;
        }
        labels = null;
        labelWords = (String[][]) null;
        entryTotal = 0;
    }

    static void paintEntries(Graphics g2) {
        if (currentScreen == -1) {
            return;
        }
        int[] entries = scriptTable[currentScreen];
        int currY = drawY;
        int textEntry = 0;
        int choiceEntry = 0;
        // These flags are rebuilt on every paint and read by the selection-moving methods, so the
        // selection logic depends on a paint having run since the last change.
        hasBelowSelection = false;
        hasAboveSelection = false;
        boolean uiStartedDrawing = false;
        fireHeld = false;
        firstHiddenBelow = -1;
        firstHiddenAbove = -1;
        for (int i = 0; i < entryTotal; i++) {
            int type = entries[(i << 2) + 2];
            if (type >= 0) {
                String s;
                if (labels != null && labels[i] != null) {
                    s = labels[i];
                } else {
                    s = "null";
                }
                g2.setClip(clipX2, clipY2, contentWidth, viewHeight);
                switch (type) {
                    case 1:
                        drawTitle(g2, s, clipY2);
                        break;
                    case 2:
                    case 3:
                        break;
                    case 50:
                        drawLabel(g2, s, clipY2);
                        break;
                    case 51:
                        drawLogo(g2);
                        break;
                    case 52:
                        currY = currY + drawLabel(g2, s, currY);
                        break;
                    case 53:
                        drawHint(g2, null, currY);
                        break;
                    case 103:
                    case 104:
                    case 107:
                    case 109: {
                        String[] arr = labelWords[textEntry];
                        textEntry++;
                        // Each block is measured first with a null Graphics and drawn only if it
                        // overlaps the clip, so off-screen rows still move currY forward.
                        int drawnbar = drawTextBlock(null, arr, currY);
                        int toBarH = currY + drawnbar;
                        int clip2bary = clipY2 + viewHeight;
                        if (toBarH > clipY2 && currY < clip2bary) {
                            drawTextBlock(g2, arr, currY);
                            uiStartedDrawing = true;
                            if (fireHeld && fireCooldown < selectedIndex) {
                                hasAboveSelection = true;
                                firstHiddenAbove = i;
                            }
                        }
                        currY = currY + drawnbar;
                        break;
                    }
                    case 105: {
                        int drawnbar = drawPanel((Graphics) null, (int) difficulty, currY);
                        int toBarH = currY + drawnbar;
                        int clip2bary = clipY2 + viewHeight;
                        if (toBarH > clipY2 && currY < clip2bary) {
                            drawPanel(g2, difficulty, currY);
                            uiStartedDrawing = true;
                            if (fireHeld && fireCooldown < selectedIndex) {
                                hasAboveSelection = true;
                            }
                        }
                        currY = currY + drawnbar;
                        break;
                    }
                    case 108: {
                        int[] bars = costs;
                        // This row is measured and drawn at clipY2, not currY, and currY is not
                        // moved forward, so it takes up no vertical space.
                        int drawnbar = drawPieceRow(null, bars, clipY2);
                        int toBarH = currY + drawnbar;
                        int clip2bary = clipY2 + viewHeight;
                        if (toBarH > clipY2 && currY < clip2bary) {
                            drawPieceRow(g2, bars, clipY2);
                            uiStartedDrawing = true;
                            if (fireHeld && fireCooldown < selectedIndex) {
                                hasAboveSelection = true;
                                firstHiddenAbove = i;
                            }
                        }
                        break;
                    }
                    case 110: {
                        int drawnbar = drawTitleBar((Graphics) null, currY);
                        int toBarH = currY + drawnbar;
                        int clip2bary = clipY2 + viewHeight;
                        if (toBarH > clipY2 && currY < clip2bary) {
                            drawTitleBar(g2, currY);
                            if (fireHeld && fireCooldown < selectedIndex) {
                                hasAboveSelection = true;
                                firstHiddenAbove = i;
                            }
                        }
                        currY = currY + drawnbar;
                        break;
                    }
                    default: {
                        boolean isSelected = i == selectedIndex;
                        int drawnbar;
                        if (type == 102) {
                            drawnbar = drawListItem(null, s, currY, isSelected, choiceEntry);
                        } else {
                            drawnbar = drawButton(null, s, currY, entries[(i << 2) + 3], isSelected, -1);
                        }
                        fireHeld = true;
                        int toBarH = currY + drawnbar;
                        int clip2bary = clipY2 + viewHeight;
                        // The selected row is always drawn, even when it lies outside the view.
                        if (toBarH > clipY2 && currY < clip2bary || isSelected) {
                            if (type == 102) {
                                drawListItem(g2, s, currY, isSelected, choiceEntry);
                                choiceEntry++;
                            } else {
                                int offset = 0;
                                if (currentScreen != 0 && currentScreen != 2 && currentScreen != 7) {
                                    offset = GameScreen.fonts[3].getHeight() + 2 + 2;
                                }
                                if (currY > clipY2 - 1) {
                                    drawButton(g2, s, currY + offset, entries[(i << 2) + 3], isSelected, -1);
                                }
                            }
                            if (uiStartedDrawing && i > selectedIndex) {
                                hasBelowSelection = true;
                                if (firstHiddenBelow < 0) {
                                    firstHiddenBelow = i;
                                }
                            }
                            fireHeld = true;
                            fireCooldown = i;
                        } else if (type == 102) {
                            choiceEntry++;
                        }
                        currY = currY + drawnbar;
                        break;
                    }
                }
            }
        }
    }

    // Pops the scroll offset, the selection and the screen pushed by activateSelected
    static void popState() {
        // An empty stack is ignored, so an extra back press does nothing.
        if (!screenStack.empty()) {
            int d = ((Integer) screenStack.pop()).intValue();
            int b = ((Integer) screenStack.pop()).intValue();
            int a = ((Integer) screenStack.pop()).intValue();
            // pushScreen reloads the screen and resets the selection, so the saved selection and
            // scroll are put back after it.
            pushScreen(a);
            selectedIndex = b;
            drawY = d;
        }
    }

    static void pushScreen(int i) {
        app.needsRepaint = true;
        int a2 = i;
        screenLoading = true;
        // The state of the old screen is cleared before currentScreen changes, because resetScreen
        // acts on the screen it is given.
        resetScreen(currentScreen);
        currentScreen = a2;
        loadScreen(a2);
        screenLoading = false;
    }

    public static void loadFlags() {
        if (recordStoreExists(1)) {
            flags = readRecord(1);
            // A stored record of the wrong size is replaced by all zeros rather than used.
            if (flags.length != 7) {
                flags = new byte[7];
            }
        } else {
            flags[0] = 0;
            flags[1] = 0;
            flags[2] = 0;
            // On first run only flag 5 is set, so state 0 reads as off from the start.
            flags[5] = 1;
            flags[3] = 0;
            flags[4] = 0;
            saveFlags();
        }
    }

    public static void saveFlags() {
        writeRecord(1, flags);
    }

    public static void setFlag(int index, int value) {
        // Only 0 and 1 are accepted. Index -1 passes this test and would throw when used.
        if (index < -1 || index >= flags.length || value != 0 && value != 1) {
            return;
        }
        // Flags 1, 2 and 5 are mutually exclusive: setting one clears the others, and setting
        // index 0 clears all three.
        if (index == 1 && value == 1) {
            flags[1] = 1;
            flags[2] = 0;
            flags[5] = 0;
        } else if (index == 2 && value == 1) {
            flags[1] = 0;
            flags[2] = 1;
            flags[5] = 0;
        } else if (index == 0 && value == 1) {
            flags[1] = 0;
            flags[2] = 0;
            flags[5] = 0;
        } else if (index == 5 && value == 1) {
            flags[1] = 0;
            flags[2] = 0;
            flags[5] = 1;
        } else {
            flags[index] = (byte) value;
        }
    }

    public static boolean isFlagSet(int index) {
        if (index < -1 || index >= flags.length) {
            return false;
        }
        // Index 0 is not stored itself; it is true only when none of flags 1, 2 and 5 is set.
        if (index == 0) {
            return flags[1] == 0 && flags[2] == 0 && flags[5] == 0;
        }
        return flags[index] == 1;
    }

    public void initTables(int index) {
        this.imgTable = new int[11][];
        this.imgTable[0] = newTableRow(39, 0);
        this.imgTable[1] = newTableRow(41, 0);
        this.imgTable[2] = newTableRow(23, 0);
        this.imgTable[3] = newTableRow(26, 0);
        this.imgTable[4] = newTableRow(29, 0);
        this.imgTable[5] = newTableRow(32, 0);
        this.imgTable[6] = newTableRow(23, 0);
        this.imgTable[7] = newTableRow(23, 0);
        this.imgTable[8] = newTableRow(3, 0);
        this.imgTable[9] = newTableRow(5, 0);
        this.imgTable[10] = newTableRow(24, 0);
        enterNode(this.imgTable[0], 10);
        enterNode(this.imgTable[2], 6);
        enterNode(this.imgTable[3], 7);
        enterNode(this.imgTable[4], 8);
        enterNode(this.imgTable[5], 9);
        enterNode(this.imgTable[8], 1);
        enterNode(this.imgTable[9], 2);
        enterNode(this.imgTable[10], 5);
    }

    public void layoutSprites(int width, int height) {
        for (int i = 0; i < this.displayData.length; i++) {
            indices[0] = 0;
            indices[1] = 0;
            indices[2] = 0;
            indices[2] = GameScreen.screenHeight - 300;
            if (i == 0) {
                this.displayData[i][0] = -10;
                // The left item ends three quarters of the level-script width past x -10, and the
                // right item starts 10 pixels in from its edge.
                this.displayData[i][2] = (short) (this.displayData[i][0] + levelScript[244] / 4 * 3);
            } else {
                this.displayData[i][0] = (short) (GameScreen.screenWidth - levelScript[244] + 10);
                this.displayData[i][2] = (short) (this.displayData[i][0] + levelScript[244] / 4);
            }
            // indices[2] is screenHeight - 300, so this works out to screenHeight -
            // levelScript[245] + 26: the item sits 26 pixels below where its height would end at
            // the bottom edge.
            this.displayData[i][1] = (short) (300 - levelScript[245] + 26 + indices[2]);
        }
        for (int i = 0; i < this.displayData.length; i++) {
        }
    }

    public static int[] newTableRow(int width, int height) {
        return newEntry(4, width, height);
    }

    public static int[] newEntry(int size, int msgId, int arg) {
        int[] row = new int[size];
        // Words 0 and 1 start at -1, meaning no message and no argument.
        row[0] = -1;
        row[1] = -1;
        row[2] = msgId;
        row[3] = arg;
        return row;
    }

    public void paintFrame(Graphics g) {
        // The wave image is centred horizontally, using the width in levelScript[184].
        drawWaves(g, (GameScreen.screenWidth - levelScript[184]) / 2, 0, GameScreen.screenHeight);
        drawAnimatedBar(g);
    }
}
