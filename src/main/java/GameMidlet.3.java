import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

// Drawing routines for the board, the pieces, the HUD and the results screen, plus the shared state they use.
public class GameMidlet extends MIDlet implements CommandListener, PlayerListener
{
    static short[][] iconTable = {{24, 2, 6}, {27, 3, 7}, {30, 4, 8}, {33, 5, 9}};
    static short[][] itemDefs = {{43, 1, 52, 25}, {44, 2, 52, 28}, {45, 3, 52, 31}, {46, 2, 52, 34}};
    static boolean initialized = false;
    public short animTick = 0;
    public short animY = 0;
    public short level2;
    public short lives = 0;
    public short coins = 0;
    Vector matches = new Vector();
    public short[][][] board;
    public int[][] counters = new int[2][9];
    public byte activeSide = -1;
    public short cellWidth = 0;
    public short cellHeight = 0;
    public short boardWidth = 0;
    public short boardHeight = 0;
    public short boardX = 0;
    public short boardY = 0;
    public short fillValue = 0;
    public short cursorX = -1;
    public short animFrame = -1;
    public byte mode = 0;
    public byte dirMode = 1;
    public byte defaultDir = 4;
    public int flashCounter = 4;
    public byte cursorRight = -1;
    static int clipY2 = 0;
    static int viewHeight = 0;
    static boolean firstDraw = true;
    public static int[][] hudSlots = (int[][]) null;
    public static int[] insets = new int[3];
    public boolean showHint = true;
    public short[][] slotPos = new short[2][4];
    static int[] indexes;
    int lastIndexValue = -1;
    public static int[][] gridCells;
    public static int[][] colMap;
    static GameScreen canvas = null;
    static GameMidlet instance = null;

    public void drawBackground(Graphics g)
    {
        drawSprite(g, 0, GameScreen.screenHeight - levelScript[25], 2, 0);
        drawSprite(g, 0, GameScreen.screenHeight - levelScript[25], hudSlots[8][2], hudSlots[8][3]);
        drawSprite(g, 0, GameScreen.screenHeight - levelScript[25], hudSlots[9][2], hudSlots[9][3]);
        drawSprite(g, GameScreen.screenWidth - levelScript[44] / 2, GameScreen.screenHeight - levelScript[375], 4, 0);
    }

    public void drawFrame(Graphics g)
    {
        drawWaves(g, (GameScreen.screenWidth - levelScript[184]) / 2, 0, GameScreen.screenHeight);
        drawBackground(g);
    }

    public void drawSelectionPanel(Graphics g, int x, int y, int bottom)
    {
        drawTopBar(g);
        int left = (GameScreen.screenWidth - levelScript[184]) / 2 - 27 + insets[0];
        int top = 28 + insets[1];

        drawLine(g, 0, 28 + insets[2]);

        for (int rowY = top; rowY < bottom; rowY += levelScript[175])
        {
            drawSprite(g, left, rowY, 17, 0);
        }

        drawCursor(g, (GameScreen.screenWidth - levelScript[184]) / 2 - 27, top);
        drawSprite(g, x, y, 18, 0);
        drawSprite(g, x, y, 18, 1);

        // The hint overlay is hidden in state 12 even when showHint is set.
        if (canvas.state != 12 && showHint)
        {
            drawSprite(g, left, top + 0, 22, 0);
        }

        if (canvas.state == 11 || canvas.state == 20 || canvas.state == 26 || canvas.state == 10)
        {
            drawPieceSelector(g, activeSide);
        }

        GameScreen.drawEffects(g);
        drawTimerBar(g, left, top);
        drawPlayers(g);
    }

    public void drawWaves(Graphics g, int x, int y, int bottom)
    {
        g.setClip(0, 0, GameScreen.screenWidth, bottom);

        int shoreY = bottom - levelScript[375];
        int midY = shoreY - levelScript[365];
        int topY = midY - levelScript[355];
        short step = levelScript[354];

        for (int col = 0; col < GameScreen.screenWidth; col += step)
        {
            for (int row = topY; row > 0 - levelScript[355]; row -= levelScript[355])
            {
                drawSprite(g, col, row, 35, 0);
            }

            drawSprite(g, col, midY, 36, 0);
            drawSprite(g, col, shoreY, 37, 0);
        }
    }

    /**
     * Only dirMode 0 and 1 draw a marker; the direction frame wraps modulo 9.
     */
    public void drawMarker(Graphics g, int x, int y)
    {
        if (dirMode == 1 || dirMode == 0)
        {
            if (dirMode == 1)
            {
                drawSprite(g, x, y, 47, 0);
            }
            else if (dirMode == 0)
            {
                drawSprite(g, x, y, 47, 1);
            }

            drawSprite(g, x, y, 48, defaultDir % 9);
        }
    }

    /**
     * animTick counts up to the screen width and is reset to 0 only if it goes above it; at
     * exactly the width it stays there.
     */
    public void drawAnimatedBar(Graphics g)
    {
        if (animTick < GameScreen.screenWidth)
        {
            animTick++;
        }
        else if (animTick > GameScreen.screenWidth)
        {
            animTick = 0;
        }

        drawSprite(g, GameScreen.screenWidth / 2 + 10, animY, 38, 0);
    }

    private void drawCursor(Graphics g, int x, int y)
    {
        if (canvas.state == 12)
        {
            drawSprite(g, x, y, 16, 1);
        }
        else
        {
            drawSprite(g, x, y, 16, 0);
            drawMarker(g, x, y);
            drawSprite(g, x, y, 19, mode);
        }
    }

    public void drawTopBar(Graphics g)
    {
        drawSprite(g, 0, 0, 42, 0);
        drawSprite(g, GameScreen.screenWidth - levelScript[424], 0, 42, 1);
    }

    public void drawLine(Graphics g, int startX, int y)
    {
        short stepX = levelScript[204];
        short rowHeight = levelScript[215];

        for (int lineX = startX; lineX < GameScreen.screenWidth; lineX += stepX)
        {
            drawSprite(g, lineX, y, 20, 0);
        }

        for (int row = 0; row < 1; ++row)
        {
            int offset = GameScreen.screenWidth / 2;

            // Dividers spread outward from the centre in 20-pixel steps on both sides until the
            // offset reaches the screen width; this outer loop runs exactly once.
            for (int step = 1; offset < GameScreen.screenWidth; ++step)
            {
                drawSprite(g, GameScreen.screenWidth / 2 + step * 20, y + rowHeight * row, 21, 0);
                drawSprite(g, GameScreen.screenWidth / 2 - step * 20, y + rowHeight * row, 21, 0);
                offset += 20;
            }
        }
    }

    /**
     * lives acts as a vertical offset and coins as its per-frame speed: a negative speed slides
     * upward until the offset would pass -(levelScript[397] - 1), and a positive speed slides back
     * until the offset reaches 0.
     */
    public void drawTimerBar(Graphics g, int x, int y)
    {
        int drawY = y + lives;

        if (coins < 0)
        {
            if (drawY > -(levelScript[397] - 1))
            {
                lives += coins;
            }
            else
            {
                drawY = -(levelScript[397] - 1);
                coins = 0;
            }
        }
        else if (coins > 0)
        {
            if (lives < 0)
            {
                lives += coins;
            }
            else
            {
                lives = 0;
                coins = 0;
            }
        }

        if (lives != 0)
        {
            drawSprite(g, x, drawY, hudSlots[0][2], hudSlots[0][3]);
        }
        else if (hudSlots[1][0] != -1)
        {
            drawSprite(g, x, drawY, hudSlots[1][2], hudSlots[1][3]);
        }
        else if (level2 == 0 && hudSlots[1][0] == -1)
        {
            level2 = (short)randomRange(300, 500);
            drawSprite(g, x, drawY, 40, 0);
        }
        else if (level2 != 0)
        {
            drawSprite(g, x, drawY, 40, 0);
            --level2;

            if (level2 == 0)
            {
                enterNode(hudSlots[1], 11);

                if (!canvas.soundOff)
                {
                    startTrack(15);
                }
            }
        }
    }

    public void drawPlayers(Graphics g)
    {
        for (int side = 0; side < 2; ++side)
        {
            int icon = counters[side][2];
            short px = slotPos[side][0];
            short py = slotPos[side][1];

            // The highlight frame from hudSlots[10] is used for sides flagged in counters[side][6]
            // in states 15 and 23, and for the active side in most other states.
            if ((canvas.state == 15 || canvas.state == 23) && counters[side][6] == 1)
            {
                drawSprite(g, px, py, iconTable[icon][0], hudSlots[10][3]);
            }
            else if (canvas.state != 12 && canvas.state != 24 && canvas.state != 15 && canvas.state != 23 && side == activeSide)
            {
                drawSprite(g, px, py, iconTable[icon][0], hudSlots[10][3]);
            }
            else
            {
                drawSprite(g, px, py, iconTable[icon][0], 0);
            }

            if (canvas.state == 25)
            {
                // hudSlots[6][3] and hudSlots[7][3] equal to 100 suppress that side's overlay
                // frame, and frame 0 is drawn instead.
                if (side == cursorRight && cursorRight == 0 && hudSlots[6][3] != 100)
                {
                    drawSprite(g, px, py, iconTable[icon][0] - 1, hudSlots[6][3]);
                }
                else if (side == cursorRight && cursorRight == 1 && hudSlots[7][3] != 100)
                {
                    drawSprite(g, px, py, iconTable[icon][0] - 1, hudSlots[7][3]);
                }
                else
                {
                    drawSprite(g, px, py, iconTable[icon][0] - 1, 0);
                }
            }
            else if (canvas.state == 15)
            {
                if (counters[side][6] == 1)
                {
                    if (side == 0 && hudSlots[6][3] != 100)
                    {
                        drawSprite(g, px, py, iconTable[icon][0] - 1, hudSlots[6][3]);
                    }
                    else if (side == 1 && hudSlots[7][3] != 100)
                    {
                        drawSprite(g, px, py, iconTable[icon][0] - 1, hudSlots[7][3]);
                    }
                    else
                    {
                        drawSprite(g, px, py, iconTable[icon][0] - 1, 0);
                    }
                }
                else
                {
                    drawSprite(g, px, py, iconTable[icon][0] - 1, 0);
                }
            }
            else if (hudSlots[iconTable[icon][1]][0] != -1)
            {
                drawSprite(g, px, py, hudSlots[iconTable[icon][1]][2], hudSlots[iconTable[icon][1]][3]);
            }
            else if (counters[side][5] == 0 && hudSlots[iconTable[icon][1]][0] == -1)
            {
                counters[side][5] = (short)randomRange(30, 50);
                drawSprite(g, px, py, iconTable[icon][0] - 1, 0);
            }
            else if (counters[side][5] != 0)
            {
                drawSprite(g, px, py, iconTable[icon][0] - 1, 0);
                --counters[side][5];

                if (counters[side][5] == 0)
                {
                    enterNode(hudSlots[iconTable[icon][1]], iconTable[icon][2]);
                }
            }
        }
    }

    public void drawPieceSelector(Graphics g, int side)
    {
        drawSprite(g, cursorX, animFrame, itemDefs[counters[side][3]][3], fillValue);
    }

    public void drawBoardUpper(Graphics g)
    {
        // Rows are drawn from the bottom up, so pieces in lower rows are painted first and rows
        // above overlap them.
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        for (int row = 7; row > -1; --row)
        {
            for (int col = 0; col < 8; ++col)
            {
                if (board[row][col][0] == 1 || board[row][col][0] == 10)
                {
                    drawSprite(g, board[row][col][3], board[row][col][4], itemDefs[counters[0][3]][3], board[row][col][1]);
                }
                else if (board[row][col][0] == 2 || board[row][col][0] == 20)
                {
                    drawSprite(g, board[row][col][3], board[row][col][4], itemDefs[counters[1][3]][3], board[row][col][1]);
                }
            }
        }
    }

    /**
     * Only the first side-1 or side-2 piece found in row-major order is switched into its fade
     * animation on each call, so pieces leave one per frame.
     */
    public void animateBoard(Graphics g)
    {
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        int started = 0;

        for (int row = 0; row < 8; ++row)
        {
            for (int col = 0; col < 8; ++col)
            {
                if (board[row][col][0] == 1)
                {
                    drawSprite(g, boardX + col * cellWidth, boardY + row * cellHeight, itemDefs[counters[0][3]][3], board[row][col][1]);

                    if (started == 0)
                    {
                        short sprite = itemDefs[counters[0][3]][2];
                        // The state becomes 100 or 200 plus the frame count of the fade sprite;
                        // the branches below count it down one step per frame and clear the cell
                        // to 0 when it reaches the base.
                        board[row][col][0] = (short)(100 + levelScript[sprite * 10 + 1]);
                        board[row][col][1] = 0;
                        started = 1;
                    }
                }
                else if (board[row][col][0] == 2)
                {
                    drawSprite(g, boardX + col * cellWidth, boardY + row * cellHeight, itemDefs[counters[1][3]][3], board[row][col][1]);

                    if (started == 0)
                    {
                        short sprite = itemDefs[counters[1][3]][2];
                        board[row][col][0] = (short)(200 + levelScript[sprite * 10 + 1]);
                        board[row][col][1] = 0;
                        started = 1;
                    }
                }
                else if (board[row][col][0] > 200)
                {
                    --board[row][col][0];
                    ++board[row][col][1];

                    if (board[row][col][0] == 200)
                    {
                        board[row][col][0] = 0;
                    }
                    else
                    {
                        drawSprite(g, boardX + col * cellWidth, boardY + row * cellHeight, itemDefs[counters[1][3]][2], board[row][col][1]);
                    }
                }
                else if (board[row][col][0] > 100)
                {
                    --board[row][col][0];
                    ++board[row][col][1];

                    if (board[row][col][0] == 100)
                    {
                        board[row][col][0] = 0;
                    }
                    else
                    {
                        drawSprite(g, boardX + col * cellWidth, boardY + row * cellHeight, itemDefs[counters[0][3]][2], board[row][col][1]);
                    }
                }
            }
        }
    }

    public void drawBoardPieces(Graphics g)
    {
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        for (int row = 0; row < 8; ++row)
        {
            for (int col = 0; col < 8; ++col)
            {
                if (board[row][col][0] == 1)
                {
                    if (board[row][col][6] != -1)
                    {
                        drawSprite(g, boardX + col * cellWidth, boardY + row * cellHeight, itemDefs[counters[0][3]][3], board[row][col][1]);
                    }
                }
                else if (board[row][col][0] == 2 && board[row][col][6] != -1)
                {
                    drawSprite(g, boardX + col * cellWidth, boardY + row * cellHeight, itemDefs[counters[1][3]][3], board[row][col][1]);
                }
            }
        }
    }

    /**
     * flashCounter counts down once per call and is reset to 4 after it goes negative.
     */
    private void drawSlotFlashes(Graphics g)
    {
        if (flashCounter < 0)
        {
            flashCounter = 4;
        }

        g.setClip(boardX, boardY, boardWidth + 1, boardHeight + 1);

        // matches holds pairs: the side index, then its slot array
        int size = matches.size();

        for (int index = 0; index < size; index += 2)
        {
            int side = (Integer)matches.elementAt(index);
            short[][] slots = (short[][])matches.elementAt(index + 1);

            // Slots with a zero y coordinate are treated as empty; each occupied slot cycles its
            // frame index and wraps to 0 after the sprite's last frame.
            for (int slot = 0; slot < 8; ++slot)
            {
                if (slots[slot][1] != 0)
                {
                    drawSprite(g, slots[slot][0], slots[slot][1], itemDefs[counters[side][3]][0], slots[slot][2]);

                    if (slots[slot][2] < levelScript[itemDefs[counters[side][3]][0] * 10 + 1] - 1)
                    {
                        ++slots[slot][2];
                    }
                    else
                    {
                        slots[slot][2] = 0;
                    }
                }
            }
        }

        --flashCounter;
    }

    private void drawMenuButton(Graphics g)
    {
        int rightX = GameScreen.screenWidth - levelScript[14] - 2;
        int bottomY = GameScreen.screenHeight - levelScript[15] - 0 + 0;
        drawSprite(g, rightX, bottomY, 1, 2);

        if (canvas.state == 15 || canvas.state == 21 || canvas.state == 25)
        {
            drawSprite(g, 2, bottomY, 1, 1);
        }
    }

    /**
     * Frames 0, 1, 2 are the top row, 16, 17, 18 the middle and 32, 33, 34 the bottom, each read
     * left to right.
     */
    private void drawPanel(Graphics g, String[] lines, int sprite, int x, int y, int width, int height, int fillColor, int borderColor, int marker)
    {
        short tileW = levelScript[sprite * 10 + 4];
        short tileH = levelScript[sprite * 10 + 5];

        int right = x + width;
        int bottom = y + height;

        // The panel effect is added from the second draw on, and only in states 15, 21 and 25.
        if (!firstDraw && (canvas.state == 15 || canvas.state == 21 || canvas.state == 25))
        {
            GameScreen.addEffect(6, x, y, right, bottom, 1, -6);
        }

        // The corner branches must be tested before the edge branches; otherwise a corner tile
        // would be overwritten by a plain edge tile.
        for (int tileX = x; tileX < right; tileX += tileW)
        {
            for (int tileY = y; tileY < bottom; tileY += tileH)
            {
                if (tileX == x && tileY == y)
                {
                    drawSprite(g, tileX, tileY, sprite, 0);
                }
                else if (tileX >= right - tileW && tileY == y)
                {
                    drawSprite(g, right - tileW, tileY, sprite, 2);
                }
                else if (tileX == x && tileY >= bottom - tileH)
                {
                    drawSprite(g, tileX, bottom - tileH, sprite, 32);
                }
                else if (tileX >= right - tileW && tileY >= bottom - tileH)
                {
                    drawSprite(g, right - tileW, bottom - tileH, sprite, 34);
                }
                else if (tileX == x && tileY < bottom - tileH)
                {
                    drawSprite(g, tileX, tileY, sprite, 16);
                }
                else if (tileX >= right - tileW && tileY < bottom - tileH)
                {
                    drawSprite(g, right - tileW, tileY, sprite, 18);
                }
                else if (tileX < right - tileW && tileY == y)
                {
                    drawSprite(g, tileX, tileY, sprite, 1);
                }
                else if (tileX < right - tileW && tileY >= bottom - tileH)
                {
                    drawSprite(g, tileX, bottom - tileH, sprite, 33);
                }
                else
                {
                    drawSprite(g, tileX, tileY, sprite, 17);
                }
            }

            // Re-drawing the right corners after every column keeps them on top when a later
            // middle tile overlaps the pinned right edge.
            drawSprite(g, right - tileW, y, sprite, 2);
            drawSprite(g, right - tileW, bottom - tileH, sprite, 34);
        }

        if (sprite == 49)
        {
            drawScrollArrows(g, lastIndexValue, right - levelScript[514] - 4, y + tileH, bottom - tileH - levelScript[515]);
        }

        if (marker == 0)
        {
            drawSprite(g, slotPos[marker][2], y + height, 50, 0);
        }

        if (marker == 1)
        {
            drawSprite(g, slotPos[marker][2], y + height, 50, 1);
        }
        else if (marker == 2)
        {
            drawSprite(g, slotPos[0][2], y + height, 50, 0);
            drawSprite(g, slotPos[1][2], y + height, 50, 1);
        }

        if (lines != null)
        {
            g.setFont(GameScreen.fonts[3]);

            int lineHeight = GameScreen.fonts[3].getHeight() + 2;
            // Vertical centring uses the visible line count in indexes[5]; for example, a height
            // of 60 with 3 lines of 14 gives (60 - 42 + 2) / 2 = 10.
            int textY = (indexes[3] - lineHeight * indexes[5] + 2) / 2;

            g.setClip(indexes[0], indexes[1], indexes[2] + 1, indexes[3] + 1);

            for (int line = indexes[6]; line < indexes[7]; ++line)
            {
                // Text is centred only when every line fits (visible count equals total count);
                // otherwise it is left-aligned 4 pixels in, next to the scroll arrows.
                if (indexes[5] == indexes[4])
                {
                    drawOutlinedText(g, "" + lines[line], indexes[0] + indexes[2] / 2, indexes[1] + textY, 36, 35, 17, 0);
                }
                else
                {
                    drawOutlinedText(g, "" + lines[line], indexes[0] + 4, indexes[1] + textY, 36, 35, 20, 0);
                }

                textY += lineHeight;
            }
        }
    }

    public void drawResults(Graphics g)
    {
        drawFrame(g);

        int leftX = (GameScreen.screenWidth - levelScript[244] * 2) / 4;
        int rightX = GameScreen.screenWidth - levelScript[iconTable[counters[1][2]][0] * 10 + 4] - leftX;
        int rowY = -levelScript[237] + 2;
        int digitInset = (levelScript[244] - (levelScript[64] + (levelScript[64] + 1) * 2)) / 2;
        int separatorOffset = levelScript[75] - levelScript[95];
        int panelWidth = rightX + levelScript[iconTable[counters[1][2]][0] * 10 + 4] - leftX;
        panelWidth -= 10;
        int panelX = leftX;

        // The panel width is rounded up to a whole number of tiles and then re-centred; for
        // example, a width of 150 with 32-pixel tiles becomes 160.
        if (panelWidth % levelScript[104] > 0)
        {
            panelWidth = (panelWidth / levelScript[104] + 1) * levelScript[104];
            panelX = (GameScreen.screenWidth - panelWidth) / 2;
        }

        drawSprite(g, leftX, rowY, iconTable[counters[0][2]][0], 0);
        drawSprite(g, leftX, rowY, iconTable[counters[0][2]][0] - 1, 0);
        drawSprite(g, rightX, rowY, iconTable[counters[1][2]][0], 0);
        drawSprite(g, rightX, rowY, iconTable[counters[1][2]][0] - 1, 0);
        rowY += (-levelScript[237] + levelScript[244]) / 5 * 3;
        drawPanel(g, null, 10, panelX, rowY, panelWidth, levelScript[65] + levelScript[5] + GameScreen.fonts[1].getHeight() + 36, 51, 55, -1);
        rowY += 9;
        drawPackedDigits(g, instance.counters[0][7], leftX + digitInset, rowY);

        int rightDigitsX = GameScreen.screenWidth - (levelScript[64] + (levelScript[64] + 1) * 2) - (GameScreen.screenWidth - levelScript[244] * 2) / 4 - digitInset;
        drawPackedDigits(g, colMap[instance.counters[1][1]][0], rightDigitsX, rowY);
        drawSprite(g, GameScreen.screenWidth / 2, rowY + separatorOffset, 9, 0);

        int scoreY = rowY + (levelScript[65] + 9);
        drawTwoNumbers(g, counters[0][8], counters[1][8], GameScreen.screenWidth / 2, scoreY);
        scoreY += levelScript[5] + 9;
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        Font font = GameScreen.fonts[1];
        canvas.setTextArea(5, panelX + 7, scoreY, panelWidth - 14, GameScreen.fonts[1].getHeight(), 28);
        canvas.drawTextArea(getText(65653), 5, font, g, GameScreen.colors[52], GameScreen.colors[53]);
        drawMenuButton(g);
    }

    public void drawRanking(Graphics g, int lastRow, int scroll)
    {
        int numberX = (GameScreen.screenWidth - levelScript[94] - (levelScript[64] + (levelScript[64] + 1) * 2 + 0) * 2) / 4 / 2;
        int titleY = clipY2 + levelScript[105] / 3;
        int separatorOffset = levelScript[75] - levelScript[95];
        int panelWidth = GameScreen.screenWidth - 0;
        int panelX = 0;

        // The ranking panel snaps down to whole tiles only when the leftover is under a third of a
        // tile; otherwise it keeps the full screen width.
        if (panelWidth % levelScript[104] < levelScript[104] / 3)
        {
            panelWidth = panelWidth / levelScript[104] * levelScript[104];
            panelX = (GameScreen.screenWidth - panelWidth) / 2;
        }

        int panelY = titleY + (GameScreen.fonts[3].getHeight() + 2 + 2);
        drawPanel(g, null, 10, panelX, panelY, panelWidth, viewHeight - (levelScript[15] + 2), 51, 55, -1);
        int leftX = numberX + 0;
        int rightX = GameScreen.screenWidth - (levelScript[64] + (levelScript[64] + 1) * 2) - (GameScreen.screenWidth - levelScript[244] * 2) / 4 - 0;
        int rowY = 3 * (levelScript[105] / 3) + (GameScreen.fonts[3].getHeight() + 2 + 2) + scroll;
        int rank = 0;
        Font font = GameScreen.fonts[3];
        int height = font.getHeight();
        int stringWidth = font.stringWidth("10.");
        int textOffset = (height - levelScript[75]) / 2;

        // The label offset is used as an absolute value, so a font shorter than the digit sprites
        // still shifts the label by a positive amount.
        if (textOffset < 0)
        {
            textOffset = -textOffset;
        }

        for (int row = 0; row <= lastRow; ++row)
        {
            if (gridCells[row][0] != -1 && gridCells[row][2] != -1)
            {
                ++rank;

                // only rows inside the visible panel are drawn
                if (rowY + levelScript[65] > clipY2 && rowY < clipY2 + viewHeight - (levelScript[15] + 2) && rowY > panelY)
                {
                    String label = Integer.toString(rank) + ".";
                    canvas.setTextArea(5, leftX, rowY - textOffset, stringWidth, height, 156);
                    canvas.drawTextArea(label, 5, font, g, GameScreen.colors[58], GameScreen.colors[3]);
                    drawPackedDigits(g, gridCells[row][0], leftX + stringWidth, rowY);
                    drawPackedDigits(g, gridCells[row][2], rightX, rowY);
                    drawSprite(g, GameScreen.screenWidth / 2 + stringWidth / 2, rowY + separatorOffset, 9, 0);
                    rowY += levelScript[65] + levelScript[65] / 2 / 2;
                    drawTwoNumbers(g, gridCells[row][1], gridCells[row][3], GameScreen.screenWidth / 2 + stringWidth / 2, rowY);
                }

                rowY += GameScreen.fonts[3].getHeight() + 2 + 2;
            }
        }
    }

}
