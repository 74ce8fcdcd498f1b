/*
 * Runs the whole three-in-a-row game on one MIDP canvas. A background thread started by the
 * constructor loops every 35 ms: it turns the last key or touch stored in pendingInput into menu
 * actions, cursor moves or selections, advances the game phases, and repaints. Key and pointer
 * callbacks mostly record input or the chosen coin and point; run() and pointerReleased start
 * moves, which animate in phase 2 and then go through findAnyLineFormed, updateMatchStatus and the
 * turn switch. The board has 24 points, with pixel coordinates read from a resource file, 20
 * three-point lines in checkLine, and 18 coins whose first half belongs to the player. The mobile
 * opponent chooses its moves with findAProperMove and isValidMove on a fixed frame schedule, and
 * setState(5), reached through startGame, loads the board resources and builds homeButton for the
 * later states.
 */
package game;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Implements Runnable so the constructor can hand this canvas to its own thread. run() keeps
 * looping only while the running thread is the one stored in gameThread. The game thread and the
 * MIDP event callbacks read and write the same fields (pendingInput, selectedCoin,
 * selectedPosition, phase, turn, frameCounter) without locking, so a callback may change them in
 * the middle of a frame.
 */
public final class BoardCanvas extends Canvas implements Runnable {

    // =========================================================================
    //  Board canvas for the three-in-a-row game
    //
    //  States:
    //    0 = menu screens
    //    1 = game board
    //    3 = only resets the frame counter
    //    4 = match over (board, then result screen)
    //    5 = start screen ("touch to start" over the board)
    //
    //  Game phases: 0=place coin, 1=move coin, 2=coin animation, 3=remove opponent coin
    // =========================================================================

    public ALineThreeMidlet   midlet;
    /**
     * Static, so every canvas instance shares one bank; the first constructor call creates it and
     * passes it to MenuScreen.
     */
    private static ImageBank imageBank;

    /**
     * Holds the menu sub-state, buttons, fonts and sound and vibrate settings. paint, run and the
     * pointer handlers read and change its fields directly rather than going through methods.
     */
    MenuScreen         menuScreen;
    /**
     * Compared against Thread.currentThread() on every pass of run(), so replacing or clearing
     * this reference ends the loop after the current frame.
     */
    private Thread        gameThread;
    /**
     * Does two jobs inside one frame: first the frame's start time, then the elapsed time used to
     * work out the sleep.
     */
    private long          frameStartTime;

    /**
     * Holds one of the state values listed in the header. setState stores the new value only after
     * that state's setup code has run, so the setup code still sees the previous state here.
     */
    int     state;

    // Game phase, only meaningful while state == 1.
    private int     phase;

    // ----- Board size -----
    private int    boardWidth;
    /**
     * The game is laid out for a fixed 240 by 320 area. paint, run and all input handlers compare
     * the canvas width with boardWidth and do nothing useful when the two differ.
     */
    private int    boardHeight;

    // ----- Input -----
    int     pendingInput = 0;
    /**
     * keyConfirm and keyCancel are values for pendingInput. keyPressed maps raw key codes whose
     * absolute value is 6 or 7, and the star and pound keys, onto them. run() then compares
     * pendingInput with them each frame.
     */
    int    keyConfirm = 6;
    int    keyCancel  = 7;
    /**
     * Incremented by run() once per portrait frame and reset to 0 at state and phase changes.
     * Every timed step counts from that reset: the splash, the start and result grace periods, and
     * the mobile's schedule at frames 10, 15, 20 and 12 to 45.
     */
    int     frameCounter;

    // ----- Screen -----
    int    screenWidth;
    /**
     * Captured once in the constructor, after full-screen mode is set; used only to place the home
     * button near the bottom-right corner.
     */
    int    screenHeight;

    // Button chosen on the result screen: 0 = play again, 1 = home, -1 = none.
    private int     resultChoice;
    // ----- Per-round tallies -----
    private int     playerLines;
    /**
     * Incremented by findAnyLineFormed for the side that formed each new line. paint compares the
     * two tallies to choose the win, lose or draw image when no repeated-move loss applies.
     */
    private int     opponentLines;

    /**
     * Cycles from 0 to 10 and back to 0 in run(), and drawBoard shows the hint only while it is
     * below 5, so the text is visible for about half of each 11-frame cycle.
     */
    private byte    blinkTick;   // frame counter for the blinking hint text
    /**
     * Supplies the random result-image variant, the mobile's first placement point and the shuffle
     * of the mobile's movable coins.
     */
    private Random   random;
    /**
     * Set as the drawing font at the start of each board paint; drawBoard measures the hint string
     * with it so it can centre that string.
     */
    private Font     smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    // ----- Buttons -----
    private Button           homeButton;
    /**
     * Also acts as the guard for one-time loading: setState(5) loads every board image, the coins
     * and the point coordinates only while this is still null.
     */
    private Image          background;            // the board background
    /**
     * One field holds both banners. loadContinuePrompt and startGame compare its width with a
     * fixed value to tell which banner is loaded, and reload only when the other one is present.
     */
    private Image          promptImage;           // "touch to start" / "touch to continue" banner
    /**
     * Created lazily by setState(4) together with the result images, so the first match end pays
     * the loading cost and later ones reuse it.
     */
    private Button         playAgainButton;
    /**
     * Refers to the same Button object as homeButton, so presses and paint state on the result
     * screen and on the board affect one button.
     */
    private Button         endHomeButton;
    /**
     * won and lost each hold three image variants, and resultImageIndex picks the same variant of
     * either array for one match end.
     */
    private Image[]        won;
    private Image[]        lost;
    private Image          drawResultImage;       // draw result image
    /**
     * Set to 0, 1 or 2 by setState(4) on each match end, and then used by paint to index won or
     * lost.
     */
    private byte    resultImageIndex;
    private Image[]        turnImages;            // [0] = player's turn, [1] = mobile's turn
    /**
     * Created on the first call to playFeedback and reused after that; it stays null while sound
     * is off.
     */
    Player                 soundPlayer;           // sound played when a line is formed
    private Image[]        coinImages;            // coin art, indexed by the coin's image index
    private Image          candidateImage;        // marker for the selected coin and point
    /**
     * Drawn in the middle of the board while the player confirms a coin removal; yesButton and
     * noButton are painted on top of it.
     */
    private Image          confirmationPanelImage;

    // ----- Coins -----
    private Coin[]         cards;   // 18 coins: the first half is the player's, the second half the mobile's
    /**
     * Both selection fields use -1 for none. drawBoard draws the candidate marker for any value of
     * 0 or more, and most phase transitions reset both so that no marker from the previous move
     * remains.
     */
    private byte           selectedCoin   = -1;   // index into cards[] of the selected coin
    private byte           selectedPosition = -1; // index into gridX[]/gridY[] of the chosen point
    /**
     * Allocated once with room for half the coins (9) and refilled at frame 10 of each mobile move
     * with the indices of its coins still in play; pickedCount says how many entries are valid.
     */
    private byte[]         aiCoins;               // coins the mobile may move this turn
    private byte           pickedCount;           // number of entries in aiCoins
    /**
     * With computerOpponent false, both values stand for a human player, and the touch and key
     * handlers accept input for either side.
     */
    private byte           turn;                  // 0 = player, 1 = mobile / second player

    // ----- Point coordinates (24 points) -----
    private int[]          gridX;
    /**
     * gridX and gridY are filled in setState(5) from boardPositions.dat, one readInt pair per
     * point, x before y, in point-index order. checkLine, isValidMove and the cursor tables all
     * refer to these same point indices.
     */
    private int[]          gridY;

    // ----- Coin-move animation -----
    private int            animationAngle;
    /**
     * The angle is in degrees and comes from angleBetween; the distance is in pixels and comes
     * from integerSqrt. Both are fixed when a move starts, and phase 2 steps animationProgress
     * along that straight line from the start coordinates.
     */
    private int            animationDistance;
    private int            animationStartX;
    private int            animationStartY;
    private int            animationProgress;

    // ----- Lines -----
    // lineStates[i] = -1 means line i is not formed, otherwise it holds the side that formed it.
    private byte[]         lineStates;
    /**
     * Filled in parallel with the array that findAProperMove returns: entry k names the line that
     * returned point k would complete. Only the first entries, as many as that call returned,
     * belong to the latest call; later entries keep older values.
     */
    private byte[]         positiveLineList;  // lines matching the points returned by findAProperMove()

    // Each line is a list of 3 point indices.
    private byte[][]       checkLine =
        {
        {0,1,2},
        {2,14,23},
        {21,22,23},
        {0,9,21},

        {3,4,5},
        {5,13,20},
        {18,19,20},
        {3,10,18},

        {6,7,8},
        {8,12,17},
        {15,16,17},
        {6,11,15},

        {0,3,6},
        {2,5,8},
        {17,20,23},
        {15,18,21},

        {1,4,7},
        {12,13,14},
        {16,19,22},
        {9,10,11}
        };

    // True while the remove-coin confirmation dialog is shown.
    private boolean        confirmEndTurn;

    /**
     * Both buttons sit in board coordinates, and noButton copies yesButton's Y so the two share
     * one row inside the confirmation panel.
     */
    private Button         yesButton;
    private Button         noButton;

    // true for player vs mobile; false for player vs player
    public boolean         computerOpponent = true;
    /**
     * Set by setState(5) when the mobile gets the first turn, and cleared the first time phase 0
     * uses it. At that point the board is still empty, so any random point is free.
     */
    private boolean        randomAiMove;          // the mobile's first placement goes to a random point
    private Image          pointerImage;          // keypad cursor
    /**
     * Changed only by the 2, 4, 6 and 8 keys in run(); drawBoard always draws the pointer image at
     * this point, and the select key taps it.
     */
    private byte           cursorTilePos;         // point under the keypad cursor

    // ----- Repeated-move tracking, per side -----
    private byte[]         lastMovedCoin;         // coin moved last
    private byte[]         lastLeftPoint;         // point that coin was moved from
    private byte[]         repeatCount;           // number of repeated moves
    // Side that repeated the same move three times, or -1.
    private byte           repeatingSide;
    private Image          removedImage;          // shown while the mobile removes a coin
    private Image          gameOverImage;

    // tan(degree) * 1024 for 0..45 degrees
    private static short[] tanTable =
        {0, 18, 36, 54, 72, 90, 108, 126,
        144, 162, 181, 199, 218, 236, 255,
        274, 294, 313, 333, 353, 373, 393,
        414, 435, 456, 477, 499, 522, 544, 568,
        591, 615, 640, 665, 691, 717, 744,
        772, 800, 829, 859, 890, 922, 955,
        989, 1024};

    /**
     * Prepares the menu, then starts the game thread. The state field starts at its default of 0,
     * so the loop's first frames take the menu branch. The board resources are loaded later, by
     * startGame through setState(5).
     */
    public BoardCanvas(ALineThreeMidlet m) {
        // Full-screen mode is switched on before getWidth and getHeight are read, so the stored
        // size covers the whole display instead of the area left by the title and command bars.
        this.setFullScreenMode(true);
        midlet = m;

        screenWidth  = getWidth();
        screenHeight = getHeight();
        boardWidth = 240;
        boardHeight = 320;

        if (menuScreen == null) {
            // Static field, so only the first canvas creates the bank; later instances reuse it.
            if (imageBank == null) {
                imageBank = new ImageBank();
            }
            menuScreen = new MenuScreen(this, imageBank);
        }
        // Loads the menu images before the thread starts, because the thread's first frames paint
        // the menu splash.
        menuScreen.loadImages();

        // The thread starts running this.run() at once. From here on the loop and the UI event
        // callbacks both use the fields of this canvas.
        gameThread = new Thread(this);
        gameThread.start();

        // Random has no explicit seed here, so the result image, the first mobile placement and
        // the coin shuffles differ from one run to the next.
        random = new Random();
    }

    // Plays the line sound and vibrates, depending on the menu settings.
    private void playFeedback() {
        // Sound and vibration are each gated by their menu setting. Every failure is swallowed, so
        // a missing resource or an unsupported device simply gives no feedback.
        if (menuScreen.soundOn) {
            try {
                if (soundPlayer == null) {
                    // First use: builds the player from the bundled WAV resource, then realizes,
                    // prefetches and starts it, so the first line sound and the player setup
                    // happen in one call.
                    soundPlayer = Manager.createPlayer(
                            this.getClass().getResourceAsStream("/res/sounds/iconCatched.wav"),
                            "audio/x-wav");
                    if (soundPlayer.getState() != Player.STARTED) {
                        soundPlayer.realize();
                        soundPlayer.prefetch();
                        soundPlayer.start();
                    }
                } else {
                    // Later calls restart the same player only when it is not already playing, so
                    // several lines formed at once, or in quick succession, do not layer their
                    // sounds.
                    if (soundPlayer.getState() != Player.STARTED) {
                        soundPlayer.start();
                    }
                }
            } catch (Exception exception) {}
        }

        if (menuScreen.vibrateOn) {
            try {
                // Asks the display to vibrate for 300 milliseconds.
                midlet.display.vibrate(300);
            } catch (Exception exception) {}
        }
    }

    // Loads the "touch to continue" banner unless it is already loaded.
    public final void loadContinuePrompt() {
        // Reloads the banner only when none is loaded or the loaded one does not have this fixed
        // width. The width check is what tells the continue banner apart from the start banner
        // that shares promptImage.
        if (promptImage == null || (promptImage != null && promptImage.getWidth() != 529)) {
            try {
                promptImage = Image.createImage("/res/touchToContinue.png");
            }
            catch (Exception exception) {}
        }
    }

    // Resets the match and shows the start screen.
    public final void startGame() {
        // Console trace only; it does not affect the game.
        System.out.println("initGame()");
        // Same width test as loadContinuePrompt, but for the start banner, so a replay after a
        // match shows the start image again.
        if (promptImage == null || (promptImage != null && promptImage.getWidth() != 457)) {
            try {
                promptImage = Image.createImage("/res/touchToStart.png");
            }
            catch (Exception exception) {}
        }

        // The three tracking arrays are allocated once, with one slot per side, and recordMove
        // indexes them by turn.
        if (lastMovedCoin == null) {
            lastMovedCoin = new byte[2];
            lastLeftPoint = new byte[2];
            repeatCount = new byte[2];
        }

        // Clear the repeated-move tracking.
        lastMovedCoin[0] = -1;
        lastLeftPoint[0] = -1;
        repeatCount[0] = 0;
        lastMovedCoin[1] = -1;
        lastLeftPoint[1] = -1;
        repeatCount[1] = 0;

        // Must go back to -1 here: run() ends the match whenever this is 0 or more after a move,
        // and paint picks the result from it.
        repeatingSide = -1;
        // Clears any leftover selection, so phase 0 can preselect the next coin to place.
        selectedCoin = -1;

        // setState(5) does the rest of the reset: it puts the coins back, clears the lines and
        // tallies, and picks the starting side.
        setState(5);
    }

    /**
     * Runs the setup for the new state and then stores it. States 1 and 2 have no setup branch;
     * run() reaches state 1 from the start screen once frameCounter has passed 15.
     */
    private void setState(int newState) {
        switch (newState) {
            case 0: {
                // Returning to state 0 always opens menu sub-state 1, the main menu, never the
                // splash.
                menuScreen.setState(1);
                break;
            }
            case 3: {
                // State 3 only restarts the frame count; neither run() nor paint has a branch for
                // it.
                frameCounter = 0;
                break;
            }
            case 4: {
                // nextInt may be negative, so Math.abs is taken after the modulo. For example, -7
                // % 3 is -1, which gives index 1; the result is always 0, 1 or 2.
                resultImageIndex = (byte) Math.abs(random.nextInt() % 3);
                // Needs homeButton to exist already, because the new button copies its Y and
                // endHomeButton becomes the same object.
                if (playAgainButton == null) {
                    playAgainButton = new Button(-34, homeButton.Y, "/res/playAgain0.png", "/res/playAgain1.png");
                    endHomeButton = homeButton;
                    try {
                        gameOverImage = Image.createImage("/res/gameover.png");
                        won = new Image[3];
                        lost = new Image[3];
                        for (byte idx = 0; idx < won.length; idx++) {
                            won[idx] = Image.createImage("/res/winners" + idx + ".png");
                            lost[idx] = Image.createImage("/res/lose" + idx + ".png");
                        }
                        drawResultImage = Image.createImage("/res/draw.png");
                    } catch (Exception exception) {
                        // A failed load is only printed. The images that loaded before the failure
                        // stay set and the later ones stay null.
                        exception.printStackTrace();
                    }
                }
                // Starts the timing of the match-over screens: paint shows the board for 50
                // frames, run() accepts choices after frame 50, and pointer presses count after
                // frame 25.
                frameCounter = 0;
                break;
            }
            case 5: {
                // setState(4) builds the play-again button from homeButton.Y and reuses
                // homeButton, so state 5 must have run first. startGame always passes through it.
                if (homeButton == null) {
                    // Positioned from the measured screen size rather than the fixed board size, a
                    // fixed distance in from the bottom-right corner.
                    homeButton = new Button(screenWidth - 72, screenHeight - 22, "/res/menu/homeIcon0.png", "/res/menu/homeIcon1.png");
                }
                if (background == null) {
                    try {
                        background = Image.createImage("/res/gameBg.jpg");
                        // Coin art is indexed by each coin's imageIndex when drawBoard draws it.
                        coinImages = new Image[2];
                        coinImages[0] = Image.createImage("/res/player2.png");
                        coinImages[1] = Image.createImage("/res/player1.png");
                        candidateImage = Image.createImage("/res/selectedCoin.png");
                        turnImages = new Image[2];
                        turnImages[0] = Image.createImage("/res/playerTurn.png");
                        turnImages[1] = Image.createImage("/res/mobileTurn.png");
                        confirmationPanelImage = Image.createImage("/res/confirmationBox.png");
                        yesButton = new Button(20, 163, "/res/yesButton0.png", "/res/yesButton1.png");
                        noButton = new Button(boardWidth - 84, yesButton.Y, "/res/noButton0.png", "/res/noButton1.png");
                        removedImage = Image.createImage("/res/removed.png");
                        // The first nine coins are built with one constructor argument and the
                        // last nine with another; drawBoard later draws each with
                        // coinImages[cards[idx].imageIndex].
                        cards = new Coin[18];
                        for (byte idx = 0; idx < cards.length; idx++) {
                            // cards.length >> 1 is 9, the boundary between the two sides, and the
                            // same test divides the coins everywhere else in the class.
                            if (idx < cards.length >> 1) {
                                cards[idx] = new Coin(0, 0, 1);
                            } else {
                                cards[idx] = new Coin(0, 0, 0);
                            }
                        }
                        gridX = new int[24];
                        gridY = new int[24];
                        pointerImage = Image.createImage("/res/pointer.png");
                        // DataInputStream reads each int as four big-endian bytes, so the file
                        // must hold 24 x,y pairs of such ints in point order; a shorter file
                        // throws and falls into the catch below.
                        InputStream resourceAsStream = this.getClass().getResourceAsStream("/game/boardPositions.dat");
                        DataInputStream stream = new DataInputStream(resourceAsStream);
                        for (int idx = 0; idx < gridX.length; idx++) {
                            gridX[idx] = stream.readInt();
                            gridY[idx] = stream.readInt();
                        }
                        // Closes the wrapper stream first; closing the resource stream again
                        // afterwards is wrapped in its own try, so an error there is ignored.
                        stream.close();
                        try {
                            resourceAsStream.close();
                        } catch (Exception exception) {}
                        // One state byte per line in checkLine (20). The loop below sets every
                        // entry to -1 before play.
                        lineStates = new byte[checkLine.length];
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                // Put every coin back beside the board.
                for (byte idx = 0; idx < cards.length; idx++) {
                    if (idx < cards.length >> 1) {
                        cards[idx].x = 24 + idx * 10;
                        cards[idx].y = 60;
                    } else {
                        cards[idx].x = boardWidth - 24 - (idx - (cards.length >> 1)) * 10;
                        cards[idx].y = 60;
                    }
                    // A pointIndex of -1 marks a coin as not yet placed. areAllCoinsPlaced,
                    // isValidMove and the phase 0 preselection all depend on this.
                    cards[idx].pointIndex = -1;
                    cards[idx].lineCount = 0;
                    cards[idx].removed = false;
                }
                // Every line is marked unformed, so findAnyLineFormed can score all of them again.
                for (byte idx = 0; idx < lineStates.length; idx++) {
                    lineStates[idx] = -1;
                }
                opponentLines = 0;
                playerLines = 0;
                frameCounter = 0;
                pendingInput = 0;
                // Against the mobile, the starting side alternates every match.
                if (computerOpponent) {
                    turn = (byte) ((turn + 1) % 2);
                    if (turn == 1) {
                        randomAiMove = true;
                    }
                }
                // Every match opens with the placement phase; phase 1 (moving) begins only once
                // the side to move has placed all its coins.
                phase = 0;
                new SoundLoader(this).start();
                break;
            }
            default:
                break;
        }
        // Stored last, so a caller that reads state right after the call sees the new value, while
        // the setup above still sees the old one.
        state = newState;
    }

    // Returns the angle (in degrees, 0..360) from (x, y) to (ox, oy), using the
    // tangent table instead of trigonometric calls.
    private static int angleBetween(int x, int y, int ox, int oy) {
        // Only magnitudes are used to find a base angle of 0 to 90 degrees; the quadrant is
        // applied at the end from the signs of the differences.
        int dx = Math.abs(ox - x);
        int dy = Math.abs(oy - y);

        // Ratio of the smaller side over the larger, scaled by 1024.
        int ratio = 0;
        // With dx or dy equal to 0 the ratio stays 0, so the base angle becomes 0 for a horizontal
        // line or 90 for a vertical one (dx 0, dy positive).
        if (dx != 0 && dy != 0) {
            // Dividing the smaller side by the larger keeps the ratio between 0 and 1024, the
            // range of the 0 to 45 degree table. The dx >= dy test below tells whether the table
            // angle or its complement is wanted.
            if (dx >= dy) {
                ratio = (dy << 10) / dx;
            } else {
                ratio = (dx << 10) / dy;
            }
        }

        int idx;
        switch (ratio) {
            case 0:
                idx = ratio;
                break;
            case 1024:
                idx = 45;
                break;
            // The walk stops at the first entry not below the ratio, so angles round up. For
            // example, x,y 0,0 to 100,50 gives a ratio of 512; it starts at entry 19 and stops at
            // 27 (522), so the angle is 27 degrees, close to the true 26.6.
            default:
                // Start from a nearby entry, then walk up the table.
                if (ratio < 181)      idx = 1;
                else if (ratio < 353) idx = 10;
                else if (ratio < 544) idx = 19;
                else if (ratio < 772) idx = 28;
                else                  idx = 37;
                while (ratio > tanTable[idx]) idx++;
                break;
        }

        // When dy is larger, the table gave the angle from the vertical, so 90 minus it gives the
        // angle from the horizontal.
        int angle = dx >= dy ? idx : 90 - idx;

        // Screen y grows downward, so these angles suit phase 2's cos and sin stepping directly. A
        // target down-right stays at 0 to 90, down-left becomes 180 minus the angle, up-right 360
        // minus it, and up-left 180 plus it.
        if (ox < x) angle = 180 - angle; // point is to the left
        if (oy < y) angle = 360 - angle; // point is above
        return angle;
    }

    // Approximate integer square root (Newton iteration on d - 1).
    private static int integerSqrt(long d) {
        // Negative input gives 0, and 0, 1 and 2 all give 1, so callers always get a distance of
        // at least 1 for a coin already on its target.
        if (d < 0L) return 0;
        if (d < 3L) return 1;

        // The Newton step adds 1 before halving, and + binds tighter than >>. For d 100, n is 99
        // and the guesses go 99, 50, 26, 15, 11, 10, 10, so it stops at 10.
        long n = d - 1L;
        long guess = n;
        long prev  = 0L;

        while (guess != prev) {
            prev  = guess;
            // Each new guess is (guess + n / guess + 1) >> 1; the loop ends when a step leaves the
            // guess unchanged.
            guess = guess + n / prev + 1L >> 1;
        }

        return (int) guess;
    }

    // Once the side to move has placed all its coins, the match is over when a
    // side has no legal move or has only two coins left.
    private boolean updateMatchStatus() {
        // Only the side in turn is tested. While it still has coins to place, the match cannot end
        // here.
        if (!areAllCoinsPlaced()) return false;

        byte firstSideMoves = 0;
        byte secondSideMoves = 0;

        // Count the coins of each side that have at least one legal move.
        for (byte idx = 0; idx < cards.length; idx++) {
            // Counts a side's coin once as soon as it has one free reachable point. Coins not yet
            // placed have pointIndex -1 and fail isValidMove, so only board coins count.
            if (cards[idx].removed) continue;
            for (byte idx2 = 0; idx2 < gridX.length; idx2++) {
                if (!isTileOccupied(idx2)) {
                    // Uses the shared selectedPosition field as the loop's scratch variable. When
                    // a valid point is found it stays set, so every caller resets selectedPosition
                    // afterwards.
                    selectedPosition = idx2;
                    if (isValidMove(idx, selectedPosition)) {
                        if (idx < cards.length >> 1) firstSideMoves++;
                        else secondSideMoves++;
                        break;
                    }
                }
                selectedPosition = -1;
            }
        }

        boolean over;
        // If either side has no coin that can move, the match is over.
        if (firstSideMoves > 0 && secondSideMoves > 0) {
            over = false;
            byte firstSideCoins = 0;
            byte secondSideCoins = 0;

            // Count the coins each side still has.
            for (byte idx = 0; idx < cards.length; idx++) {
                // Skips only coins that were removed from the board; placed coins and coins still
                // off the board are counted as the side's remaining coins.
                if (cards[idx].removed && cards[idx].pointIndex != -1) {
                    continue;
                }
                if (idx < cards.length >> 1) firstSideCoins++;
                else secondSideCoins++;
            }

            // A side reduced to two coins can no longer make a three-coin line, so the match ends.
            // Example: the mobile loses seven of its nine coins, its count reaches 2, and this
            // returns true.
            if (firstSideCoins == 2 || secondSideCoins == 2) over = true;
        } else {
            over = true;
        }

        return over;
    }

    // True when every coin of the side to move has been placed on the board.
    private boolean areAllCoinsPlaced() {
        // The half checked follows turn: indices 0 to 8 for turn 0, 9 to 17 otherwise. A removed
        // coin keeps its pointIndex and therefore still counts as placed.
        boolean placed = true;
        int from = 0;
        int to = cards.length;
        if (turn == 0) to = cards.length >> 1;
        else from = cards.length >> 1;

        for (int idx = from; idx < to; idx++) {
            if (cards[idx].pointIndex == -1) {
                placed = false;
                break;
            }
        }

        return placed;
    }

    // True when a coin still in play stands on the given point.
    private boolean isTileOccupied(int pointIndex) {
        // Removed coins are ignored, so the point a coin was removed from becomes free at once.
        boolean occupied = false;

        for (byte idx = 0; idx < cards.length; idx++) {
            if (!cards[idx].removed && cards[idx].pointIndex == pointIndex) {
                occupied = true;
                break;
            }
        }

        return occupied;
    }

    // Returns the free points that would complete a line for the given side
    // (two of its coins already on the line), and stores the matching line
    // indices in positiveLineList.
    private byte[] findAProperMove(byte side) {
        // Works the same for either side; the mobile calls it with its own side to find winning
        // points and with side 0 to find points it should block. Formed lines are skipped.
        Vector vector = new Vector();
        byte count = 0;
        if (positiveLineList == null) {
            positiveLineList = new byte[checkLine.length];
        }
        for (byte line = 0; line < checkLine.length; line++) {
            if (lineStates[line] == -1) {
                // missing counts down once for each point of the line holding a live coin of the
                // side; freePoint ends as the last point of the line without such a coin.
                byte missing = 3;
                byte freePoint = 0;
                for (byte idx = 0; idx < checkLine[line].length; idx++) {
                    boolean found = false;
                    if (side == 0) {
                        for (int coin = 0; coin < cards.length >> 1; coin++) {
                            if (cards[coin].pointIndex == checkLine[line][idx] && !cards[coin].removed) {
                                missing--;
                                found = true;
                                break;
                            }
                        }
                    } else {
                        for (int coin = cards.length >> 1; coin < cards.length; coin++) {
                            if (cards[coin].pointIndex == checkLine[line][idx] && !cards[coin].removed) {
                                missing--;
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        freePoint = checkLine[line][idx];
                    }
                }
                // A line qualifies when exactly two of its points are held by the side and the
                // third is empty of any live coin. A point shared by two such lines is returned
                // twice, once per line.
                if (missing == 1 && !isTileOccupied(freePoint)) {
                    vector.addElement(new Byte(freePoint));
                    positiveLineList[count] = line;
                    count++;
                }
            }
        }
        // Console trace only.
        System.out.println("v.size():" + vector.size());
        byte[] points = new byte[vector.size()];
        for (byte idx = 0; idx < vector.size(); idx++) {
            // Turns each stored Byte back into a primitive through its string form.
            points[idx] = Byte.parseByte(vector.elementAt(idx).toString());
        }
        vector.setSize(0);
        return points;
    }

    // Marks every new line formed by the side to move, counts it and plays the
    // feedback. Returns true if at least one line was formed.
    private boolean findAnyLineFormed() {
        // Scores only for the side in turn. Lines already marked formed are skipped, so a line
        // that stays in place never scores twice; recordMove clears the mark when one of its coins
        // leaves or is removed.
        boolean lineFormed = false;

        for (byte idx = 0; idx < checkLine.length; idx++) {
            if (lineStates[idx] != -1) continue;

            byte missing = 3;
            int[] coinIndex = new int[3];

            for (byte idx2 = 0; idx2 < checkLine[idx].length; idx2++) {
                if (turn == 0) {
                    for (byte idx3 = 0; idx3 < cards.length >> 1; idx3++) {
                        if (cards[idx3].pointIndex == checkLine[idx][idx2] && !cards[idx3].removed) {
                            missing--;
                            // Slots fill from the end as missing counts down, so when all three
                            // points match, coinIndex holds the three coins on the line. An
                            // incomplete line's partly filled array is dropped.
                            coinIndex[missing] = idx3;
                            break;
                        }
                    }
                } else {
                    for (int idx4 = cards.length >> 1; idx4 < cards.length; idx4++) {
                        if (cards[idx4].pointIndex == checkLine[idx][idx2] && !cards[idx4].removed) {
                            missing--;
                            coinIndex[missing] = idx4;
                            break;
                        }
                    }
                }
            }

            if (missing != 0) continue;

            lineFormed = true;
            // Stores the side (0 or 1) that formed the line; drawBoard uses it to choose the line
            // colour.
            lineStates[idx] = turn;
            System.out.println("findAnyLineFormed()");

            // Both branches give the same feedback and differ only in which tally they raise.
            if (turn == 0) {
                playerLines++;
                playFeedback();
            } else {
                opponentLines++;
                playFeedback();
            }

            // lineCount records how many formed lines each coin belongs to; the mobile's blocking
            // step only counts player coins whose lineCount is 0.
            for (byte idx5 = 0; idx5 < coinIndex.length; idx5++) {
                cards[coinIndex[idx5]].lineCount++;
            }
        }

        return lineFormed;
    }

    // A coin may move along a line to a neighbouring point, or two points
    // along the line when no coin stands on the point in between.
    private boolean isValidMove(int coinIndex, int targetPoint) {
        // Only the starting point and the target are checked here; callers must test separately
        // that the target is free, through isTileOccupied. A coin still off the board (pointIndex
        // -1) falls to default and is never valid.
        boolean valid = false;
        // Each case lists the coin point's neighbours on its lines plus the far ends of lines that
        // run through it. A far end is allowed only when no live coin stands on the middle point.
        // Example: from 0, a move to 2 is refused while any coin is on point 1.
        switch (cards[coinIndex].pointIndex) {
            case 0: {
                if (targetPoint != 1
                        && targetPoint != 2
                        && targetPoint != 3
                        && targetPoint != 6
                        && targetPoint != 9
                        && targetPoint != 21) break;

                valid = true;
                byte idx = 0;

                // Scans every live coin of both sides; any one standing on the blocking middle
                // point makes the move invalid.
                while (idx < cards.length) {
                    if (!cards[idx].removed) {
                        switch (targetPoint) {
                            case 2: {
                                if (cards[idx].pointIndex != 1) break;
                                valid = false;
                                break;
                            }
                            case 6: {
                                if (cards[idx].pointIndex != 3) break;
                                valid = false;
                                break;
                            }
                            case 21: {
                                if (cards[idx].pointIndex != 9) break;
                                valid = false;
                                break;
                            }
                            default: { break; }
                        }
                    }
                    ++idx;
                }
                break;
            }
            case 1: {
                if (targetPoint != 0
                        && targetPoint != 2
                        && targetPoint != 4
                        && targetPoint != 7) break;

                valid = true;
                byte idx = 0;

                while (idx < cards.length) {
                    if (!cards[idx].removed) {
                        switch (targetPoint) {
                            case 7: {
                                if (cards[idx].pointIndex != 4) break;
                                valid = false;
                                break;
                            }
                            default: { break; }
                        }
                    }
                    ++idx;
                }
                break;
            }
            case 2: {
                if (targetPoint != 0
                        && targetPoint != 1
                        && targetPoint != 5
                        && targetPoint != 8
                        && targetPoint != 14
                        && targetPoint != 23) break;

                valid = true;
                byte idx = 0;

                while (idx < cards.length) {
                    if (!cards[idx].removed) {
                        switch (targetPoint) {
                            case 0: {
                                if (cards[idx].pointIndex != 1) break;
                                valid = false;
                                break;
                            }
                            case 8: {
                                if (cards[idx].pointIndex != 5) break;
                                valid = false;
                                break;
                            }
                            case 23: {
                                if (cards[idx].pointIndex != 14) break;
                                valid = false;
                                break;
                            }
                            default: { break; }
                        }
                    }
                    ++idx;
                }
                break;
            }
            case 3: {
                if (targetPoint != 0
                        && targetPoint != 4
                        && targetPoint != 5
                        && targetPoint != 6
                        && targetPoint != 10
                        && targetPoint != 18) break;

                valid = true;
                byte idx = 0;

                while (idx < cards.length) {
                    if (!cards[idx].removed) {
                        switch (targetPoint) {
                            case 5: {
                                if (cards[idx].pointIndex != 4) break;
                                valid = false;
                                break;
                            }
                            case 18: {
                                if (cards[idx].pointIndex != 10) break;
                                valid = false;
                                break;
                            }
                            default: { break; }
                        }
                    }
                    ++idx;
                }
                break;
            }
            // Point 4 is the middle of both its lines, so all four targets are neighbours and
            // nothing can block them; points 10, 13 and 19 work the same way.
            case 4: {
                if (targetPoint != 1
                        && targetPoint != 3
                        && targetPoint != 5
                        && targetPoint != 7) break;
                valid = true;
                break;
            }
            case 5: {
                if (targetPoint != 2
                        && targetPoint != 3
                        && targetPoint != 4
                        && targetPoint != 8
                        && targetPoint != 13
                        && targetPoint != 20) break;

                valid = true;
                byte idx = 0;

                while (idx < cards.length) {
                    if (!cards[idx].removed) {
                        switch (targetPoint) {
                            case 3: {
                                if (cards[idx].pointIndex != 4) break;
                                valid = false;
                                break;
                            }
                            case 20: {
                                if (cards[idx].pointIndex != 13) break;
                                valid = false;
                                break;
                            }
                            default: { break; }
                        }
                    }
                    ++idx;
                }
                break;
            }
            case 6: {
                if (targetPoint != 0
                        && targetPoint != 3
                        && targetPoint != 7
                        && targetPoint != 8
                        && targetPoint != 11
                        && targetPoint != 15) break;

                valid = true;
                byte idx = 0;

                while (idx < cards.length) {
                    if (!cards[idx].removed) {
                        switch (targetPoint) {
                            case 0: {
                                if (cards[idx].pointIndex != 3) break;
                                valid = false;
                                break;
                            }
                            case 8: {
                                if (cards[idx].pointIndex != 7) break;
                                valid = false;
                                break;
                            }
                            case 15: {
                                if (cards[idx].pointIndex != 11) break;
                                valid = false;
                                break;
                            }
                            default: { break; }
                        }
                    }
                    ++idx;
                }
                break;
            }
            case 7: {
                if (targetPoint != 1
                        && targetPoint != 4
                        && targetPoint != 6
                        && targetPoint != 8) break;

                valid = true;
                byte idx = 0;

                while (idx < cards.length) {
                    if (!cards[idx].removed) {
                        switch (targetPoint) {
                            case 1: {
                                if (cards[idx].pointIndex != 4) break;
                                valid = false;
                                break;
                            }
                            default: { break; }
                        }
                    }
                    ++idx;
                }
                break;
            }
            case 8: {
                if (targetPoint != 2
                        && targetPoint != 5
                        && targetPoint != 6
                        && targetPoint != 7
                        && targetPoint != 12
                        && targetPoint != 17) break;

                valid = true;
                byte idx = 0;

                while (idx < cards.length) {
                    if (!cards[idx].removed) {
                        switch (targetPoint) {
                            case 2: {
                                if (cards[idx].pointIndex != 5) break;
                                valid = false;
                                break;
                            }
                            case 6: {
                                if (cards[idx].pointIndex != 7) break;
                                valid = false;
                                break;
                            }
                            case 17: {
                                if (cards[idx].pointIndex != 12) break;
                                valid = false;
                                break;
                            }
                            default: { break; }
                        }
                    }
                    ++idx;
                }
                break;
            }
            case 9: {
                if (targetPoint != 0
                        && targetPoint != 10
                        && targetPoint != 11
                        && targetPoint != 21) break;

                valid = true;
                byte idx = 0;

                while (idx < cards.length) {
                    if (!cards[idx].removed) {
                        switch (targetPoint) {
                            case 11: {
                                if (cards[idx].pointIndex != 10) break;
                                valid = false;
                                break;
                            }
                            default: { break; }
                        }
                    }
                    ++idx;
                }
                break;
            }
            case 10: {
                if (targetPoint != 3
                        && targetPoint != 9
                        && targetPoint != 11
                        && targetPoint != 18) break;

                valid = true;
                break;
            }
            case 11: {
                if (targetPoint != 6
                        && targetPoint != 9
                        && targetPoint != 10
                        && targetPoint != 15) break;

                valid = true;
                byte idx = 0;

                while (idx < cards.length) {
                    if (!cards[idx].removed) {
                        switch (targetPoint) {
                            case 9: {
                                if (cards[idx].pointIndex != 10) break;
                                valid = false;
                                break;
                            }
                            default: { break; }
                        }
                    }
                    ++idx;
                }
                break;
            }
            case 12: {
                if (targetPoint != 8
                        && targetPoint != 13
                        && targetPoint != 14
                        && targetPoint != 17) break;

                valid = true;
                byte idx = 0;

                while (idx < cards.length) {
                    if (!cards[idx].removed) {
                        switch (targetPoint) {
                            case 14: {
                                if (cards[idx].pointIndex != 13) break;
                                valid = false;
                                break;
                            }
                            default: { break; }
                        }
                    }
                    ++idx;
                }
                break;
            }
            case 13: {
                if (targetPoint != 5
                        && targetPoint != 12
                        && targetPoint != 14
                        && targetPoint != 20) break;

                valid = true;
                break;
            }
            case 14: {
                if (targetPoint != 2
                        && targetPoint != 12
                        && targetPoint != 13
                        && targetPoint != 23) break;

                valid = true;
                byte idx = 0;

                while (idx < cards.length) {
                    if (!cards[idx].removed) {
                        switch (targetPoint) {
                            case 12: {
                                if (cards[idx].pointIndex != 13) break;
                                valid = false;
                                break;
                            }
                            default: { break; }
                        }
                    }
                    ++idx;
                }
                break;
            }
            case 15: {
                if (targetPoint != 6
                        && targetPoint != 11
                        && targetPoint != 16
                        && targetPoint != 17
                        && targetPoint != 18
                        && targetPoint != 21) break;

                valid = true;
                byte idx = 0;

                while (idx < cards.length) {
                    if (!cards[idx].removed) {
                        switch (targetPoint) {
                            case 6: {
                                if (cards[idx].pointIndex != 11) break;
                                valid = false;
                                break;
                            }
                            case 17: {
                                if (cards[idx].pointIndex != 16) break;
                                valid = false;
                                break;
                            }
                            case 21: {
                                if (cards[idx].pointIndex != 18) break;
                                valid = false;
                                break;
                            }
                            default: { break; }
                        }
                    }
                    ++idx;
                }
                break;
            }
            case 16: {
                if (targetPoint != 15
                        && targetPoint != 17
                        && targetPoint != 19
                        && targetPoint != 22) break;

                valid = true;
                byte idx = 0;

                while (idx < cards.length) {
                    if (!cards[idx].removed) {
                        switch (targetPoint) {
                            case 22: {
                                if (cards[idx].pointIndex != 19) break;
                                valid = false;
                                break;
                            }
                            default: { break; }
                        }
                    }
                    ++idx;
                }
                break;
            }
            case 17: {
                if (targetPoint != 8
                        && targetPoint != 12
                        && targetPoint != 15
                        && targetPoint != 16
                        && targetPoint != 20
                        && targetPoint != 23) break;

                valid = true;
                byte idx = 0;

                while (idx < cards.length) {
                    if (!cards[idx].removed) {
                        switch (targetPoint) {
                            case 8: {
                                if (cards[idx].pointIndex != 12) break;
                                valid = false;
                                break;
                            }
                            case 15: {
                                if (cards[idx].pointIndex != 16) break;
                                valid = false;
                                break;
                            }
                            case 23: {
                                if (cards[idx].pointIndex != 20) break;
                                valid = false;
                                break;
                            }
                            default: { break; }
                        }
                    }
                    ++idx;
                }
                break;
            }
            case 18: {
                if (targetPoint != 3
                        && targetPoint != 10
                        && targetPoint != 15
                        && targetPoint != 19
                        && targetPoint != 20
                        && targetPoint != 21) break;

                valid = true;
                byte idx = 0;

                while (idx < cards.length) {
                    if (!cards[idx].removed) {
                        switch (targetPoint) {
                            case 3: {
                                if (cards[idx].pointIndex != 10) break;
                                valid = false;
                                break;
                            }
                            case 20: {
                                if (cards[idx].pointIndex != 19) break;
                                valid = false;
                                break;
                            }
                            default: { break; }
                        }
                    }
                    ++idx;
                }
                break;
            }
            case 19: {
                if (targetPoint != 16
                        && targetPoint != 18
                        && targetPoint != 20
                        && targetPoint != 22) break;
                valid = true;
                break;
            }
            case 20: {
                if (targetPoint != 5
                        && targetPoint != 13
                        && targetPoint != 17
                        && targetPoint != 18
                        && targetPoint != 19
                        && targetPoint != 23) break;

                valid = true;
                byte idx = 0;

                while (idx < cards.length) {
                    if (!cards[idx].removed) {
                        switch (targetPoint) {
                            case 5: {
                                if (cards[idx].pointIndex != 13) break;
                                valid = false;
                                break;
                            }
                            case 18: {
                                if (cards[idx].pointIndex != 19) break;
                                valid = false;
                                break;
                            }
                            default: { break; }
                        }
                    }
                    ++idx;
                }
                break;
            }
            case 21: {
                if (targetPoint != 0
                        && targetPoint != 9
                        && targetPoint != 15
                        && targetPoint != 18
                        && targetPoint != 22
                        && targetPoint != 23) break;

                valid = true;
                byte idx = 0;

                while (idx < cards.length) {
                    if (!cards[idx].removed) {
                        switch (targetPoint) {
                            case 0: {
                                if (cards[idx].pointIndex != 9) break;
                                valid = false;
                                break;
                            }
                            case 15: {
                                if (cards[idx].pointIndex != 18) break;
                                valid = false;
                                break;
                            }
                            case 23: {
                                if (cards[idx].pointIndex != 22) break;
                                valid = false;
                                break;
                            }
                            default: { break; }
                        }
                    }
                    ++idx;
                }
                break;
            }
            case 22: {
                if (targetPoint != 16
                        && targetPoint != 19
                        && targetPoint != 21
                        && targetPoint != 23) break;

                valid = true;
                byte idx = 0;

                while (idx < cards.length) {
                    if (!cards[idx].removed) {
                        switch (targetPoint) {
                            case 16: {
                                if (cards[idx].pointIndex != 19) break;
                                valid = false;
                                break;
                            }
                            default: { break; }
                        }
                    }
                    ++idx;
                }
                break;
            }
            case 23: {
                if (targetPoint != 2
                        && targetPoint != 14
                        && targetPoint != 17
                        && targetPoint != 20
                        && targetPoint != 21
                        && targetPoint != 22) break;

                valid = true;
                byte idx = 0;

                while (idx < cards.length) {
                    if (!cards[idx].removed) {
                        switch (targetPoint) {
                            case 2: {
                                if (cards[idx].pointIndex != 14) break;
                                valid = false;
                                break;
                            }
                            case 17: {
                                if (cards[idx].pointIndex != 20) break;
                                valid = false;
                                break;
                            }
                            case 21: {
                                if (cards[idx].pointIndex != 22) break;
                                valid = false;
                                break;
                            }
                            default: { break; }
                        }
                    }
                    ++idx;
                }
                break;
            }
            // Any point outside 0 to 23, including -1 for an unplaced coin, leaves valid false.
            default:
                break;
        }

        return valid;
    }

    // Main loop: handles the pending input, advances the game, then repaints.
    public final void run() {
        // The loop runs until gameThread no longer refers to this thread. Any exception in a frame
        // is printed and the next frame runs, so one bad frame does not stop the game.
        Thread current = Thread.currentThread();
        while (current == gameThread) {
            frameStartTime = System.currentTimeMillis();
            try {
                // Input and logic advance only while the canvas is boardWidth (240) pixels wide,
                // but repaint still runs so paint can show the rotation message. paint and the
                // input handlers test the same width.
                if (this.getWidth() == boardWidth) {
                    // The input switch runs before the logic switch in the same frame, so a key
                    // pressed during a frame takes effect before that frame's game step.
                    ++frameCounter;
                    // Input
                    switch (state) {
                        case 0: {
                            // In the menu every key goes to MenuScreen.handleKey, and the input is
                            // cleared whether or not it was used.
                            menuScreen.handleKey(pendingInput);
                            pendingInput = 0;
                            break;
                        }
                        case 1: {
                            // During the removal phase the cancel key only closes the confirmation
                            // dialog; it does not leave to the menu.
                            if (phase == 3) {
                                if (confirmEndTurn) {
                                    if (pendingInput == keyConfirm) {
                                        finishTurn();
                                    } else if (pendingInput == keyCancel) {
                                        selectedCoin = -1;
                                        confirmEndTurn = false;
                                    }
                                }
                            } else if (pendingInput == keyCancel) {
                                // Leaving a game by cancel marks the menu so that its continue
                                // button is shown.
                                menuScreen.showContinue = true;
                                setState(0);
                            }
                            // Keypad cursor movement over the board points
                            if (pendingInput == KEY_NUM6) {
                                cursorTilePos = (byte) ((cursorTilePos + 1) % gridX.length);
                            } else if (pendingInput == KEY_NUM4) {
                                cursorTilePos = (byte) ((cursorTilePos + (gridX.length - 1)) % gridX.length);
                            } else if (pendingInput == KEY_NUM8) {
                                switch (cursorTilePos) {
                                    case 0: cursorTilePos = 9; break;
                                    case 1: cursorTilePos = 4; break;
                                    case 2: cursorTilePos = 14; break;
                                    case 3: cursorTilePos = 10; break;
                                    case 4: cursorTilePos = 7; break;
                                    case 5: cursorTilePos = 13; break;
                                    case 6: cursorTilePos = 11; break;
                                    case 7: cursorTilePos = 16; break;
                                    case 8: cursorTilePos = 12; break;
                                    case 9: cursorTilePos = 21; break;
                                    case 10: cursorTilePos = 18; break;
                                    case 11: cursorTilePos = 15; break;
                                    case 12: cursorTilePos = 17; break;
                                    case 13: cursorTilePos = 20; break;
                                    case 14: cursorTilePos = 23; break;
                                    case 15: cursorTilePos = 18; break;
                                    case 16: cursorTilePos = 19; break;
                                    case 17: cursorTilePos = 20; break;
                                    case 18: cursorTilePos = 21; break;
                                    case 19: cursorTilePos = 22; break;
                                    case 20: cursorTilePos = 23; break;
                                    case 21: cursorTilePos = 0; break;
                                    case 22: cursorTilePos = 1; break;
                                    case 23: cursorTilePos = 2; break;
                                    default: break;
                                }
                            } else if (pendingInput == KEY_NUM2) {
                                switch (cursorTilePos) {
                                    case 0: cursorTilePos = 21; break;
                                    case 1: cursorTilePos = 22; break;
                                    case 2: cursorTilePos = 23; break;
                                    case 3: cursorTilePos = 0; break;
                                    case 4: cursorTilePos = 1; break;
                                    case 5: cursorTilePos = 2; break;
                                    case 6: cursorTilePos = 3; break;
                                    case 7: cursorTilePos = 4; break;
                                    case 8: cursorTilePos = 5; break;
                                    case 9: cursorTilePos = 0; break;
                                    case 10: cursorTilePos = 3; break;
                                    case 11: cursorTilePos = 6; break;
                                    case 12: cursorTilePos = 8; break;
                                    case 13: cursorTilePos = 5; break;
                                    case 14: cursorTilePos = 2; break;
                                    case 15: cursorTilePos = 11; break;
                                    case 16: cursorTilePos = 7; break;
                                    case 17: cursorTilePos = 12; break;
                                    case 18: cursorTilePos = 10; break;
                                    case 19: cursorTilePos = 16; break;
                                    case 20: cursorTilePos = 13; break;
                                    case 21: cursorTilePos = 9; break;
                                    case 22: cursorTilePos = 19; break;
                                    case 23: cursorTilePos = 14; break;
                                    default: break;
                                }
                            } else if (pendingInput == KEY_NUM5) {
                                // Select acts like a tap on the cursor's point.
                                pointerPressed(gridX[cursorTilePos], gridY[cursorTilePos]);
                                pointerReleased(gridX[cursorTilePos], gridY[cursorTilePos]);
                            }
                            // Any key that did not match is discarded here, so unused keys never
                            // build up.
                            pendingInput = 0;
                            break;
                        }
                        case 4: {
                            // After a short grace period, accept the result screen's choice.
                            if (frameCounter > 50) {
                                if (pendingInput == KEY_NUM5) {
                                    // A touch stores resultChoice on press and sends select on
                                    // release. A keypad select uses whatever resultChoice last
                                    // held, and its first value, 0, means play again.
                                    if (resultChoice == 0) {
                                        startGame();
                                    }
                                    else {
                                        menuScreen.showContinue = false;
                                        setState(0);
                                    }
                                } else if (pendingInput == keyConfirm) {
                                    this.startGame();
                                } else if (pendingInput == keyCancel) {
                                    menuScreen.showContinue = false;
                                    setState(0);
                                }
                            }
                            pendingInput = 0;
                            break;
                        }
                        case 5: {
                            // After a short grace period, start playing.
                            if (frameCounter > 15 && this.pendingInput == KEY_NUM5) {
                                this.setState(1);
                            }
                            this.pendingInput = 0;
                            break;
                        }
                        default:
                            break;
                    }
                    // Logic
                    switch (state) {
                        case 0: {
                            final MenuScreen menu = menuScreen;
                            // Menu sub-state 0 is the splash; the other sub-states have no timed
                            // logic here.
                            switch (menu.state) {
                                case 0: {
                                    if (menu.canvas.frameCounter > 60) {
                                        // Splash is over: free its images and show the main menu.
                                        menu.logoImage = null;
                                        menu.backgroundImage = null;
                                        menu.setState(1);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        }
                        case 1: {
                            // The blink counter advances only in state 1, so the hint stops
                            // blinking in other states.
                            ++blinkTick;
                            if (blinkTick > 10) blinkTick = 0;
                            switch (phase) {
                                case 0: {
                                    // Preselect the player's next unplaced coin.
                                    if (selectedCoin == -1 && turn == 0) {
                                        for (int idx = (cards.length >> 1) - 1; idx >= 0; idx--) {
                                            if (cards[idx].pointIndex == -1) {
                                                selectedCoin = (byte) idx;
                                                selectedPosition = -1;
                                                break;
                                            }
                                        }
                                    }
                                    // The mobile waits 10 frames after its turn begins. Choosing a
                                    // coin ends this frame, so its point is chosen one frame
                                    // later.
                                    if (computerOpponent && turn == 1 && frameCounter > 10) {
                                        // The mobile first picks its next unplaced coin.
                                        if (selectedCoin == -1) {
                                            // The scan runs from the top index down; the mobile's
                                            // own half is checked first, and in phase 0 it still
                                            // has an unplaced coin.
                                            for (int idx = cards.length - 1; idx >= 0; idx--) {
                                                if (cards[idx].pointIndex == -1) {
                                                    selectedCoin = (byte) idx;
                                                    selectedPosition = -1;
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                        // Then it chooses a point for it.
                                        boolean found = false;
                                        if (randomAiMove) {
                                            randomAiMove = false;
                                            selectedPosition = (byte) Math.abs(random.nextInt() % gridX.length);
                                            found = true;
                                        } else {
                                            // Complete an own line if possible.
                                            byte[] ownMoves;
                                            // Tries in order: a point that completes one of its
                                            // own lines, then a point that would complete one of
                                            // the player's lines, then the lowest-numbered free
                                            // point. The first returned point of each list is
                                            // taken.
                                            if ((ownMoves = findAProperMove(turn)) != null && ownMoves.length > 0) {
                                                selectedPosition = ownMoves[0];
                                                found = true;
                                            }
                                            if (!found) {
                                                System.out.println("can't make line:" + selectedPosition);
                                                // Otherwise block a line of the player.
                                                byte[] blockMoves;
                                                if ((blockMoves = findAProperMove((byte) 0)) != null && blockMoves.length > 0) {
                                                    selectedPosition = blockMoves[0];
                                                    found = true;
                                                }
                                                // Otherwise take the first free point.
                                                if (!found) {
                                                    for (byte point = 0; point < gridX.length; point++) {
                                                        if (!isTileOccupied(point)) {
                                                            selectedPosition = point;
                                                            found = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        if (found) {
                                            // Angle, distance and start are set up as for a player
                                            // move. pointIndex is set at once so the target counts
                                            // as occupied while the coin is still flying. Example
                                            // distance: from 24,60 to 120,150, 96 squared plus 90
                                            // squared is 17316, which gives 132.
                                            animationAngle = angleBetween(cards[selectedCoin].x, cards[selectedCoin].y, gridX[selectedPosition], gridY[selectedPosition]);
                                            animationDistance = integerSqrt((cards[selectedCoin].x - gridX[selectedPosition]) * (cards[selectedCoin].x - gridX[selectedPosition])
                                                    + (cards[selectedCoin].y - gridY[selectedPosition]) * (cards[selectedCoin].y - gridY[selectedPosition]));
                                            animationStartX = cards[selectedCoin].x;
                                            animationStartY = cards[selectedCoin].y;
                                            animationProgress = 0;
                                            cards[selectedCoin].pointIndex = selectedPosition;
                                            phase = 2;
                                        }
                                    }
                                    break;
                                }
                                case 1: {
                                    // A mobile move runs on a fixed schedule after the phase
                                    // starts: frame 10 collects its coins, frame 15 chooses a coin
                                    // and point, and frame 20 records the move and starts the
                                    // animation.
                                    if (computerOpponent && turn == 1) {
                                        if (frameCounter == 10) {
                                            // Collect the mobile's coins still in play.
                                            selectedCoin = -1;
                                            // Allocated once and reused; pickedCount is reset each
                                            // time so stale entries past it are ignored.
                                            if (aiCoins == null) aiCoins = new byte[cards.length >> 1];
                                            pickedCount = 0;
                                            for (int idx = cards.length >> 1; idx < cards.length; idx++) {
                                                if (!cards[idx].removed) {
                                                    aiCoins[pickedCount] = (byte) idx;
                                                    ++pickedCount;
                                                    selectedPosition = -1;
                                                }
                                            }
                                        } else if (frameCounter == 15) {
                                            int remaining = pickedCount;
                                            boolean found = false;

                                            // Shuffle the candidate coins.
                                            for (byte idx = 0; idx < remaining; remaining--, idx++) {
                                                int swap = Math.abs(random.nextInt() % remaining);
                                                byte tmp = aiCoins[remaining - 1];
                                                aiCoins[remaining - 1] = aiCoins[swap];
                                                aiCoins[swap] = tmp;
                                            }

                                            // 1) Move a coin into a point that completes an own line,
                                            //    unless that coin is already part of the line.
                                            byte[] ownMoves;
                                            // Only moves that land on a point from the own-line
                                            // list count. The coin must not already stand on that
                                            // line, because leaving one of its points would not
                                            // complete it.
                                            if ((ownMoves = findAProperMove(turn)) != null && ownMoves.length > 0) {
                                                for (byte coin = 0; coin < pickedCount; coin++) {
                                                    selectedCoin = aiCoins[coin];
                                                    for (byte point = 0; point < gridX.length; point++) {
                                                        if (!isTileOccupied(point) && isValidMove(selectedCoin, point)) {
                                                            selectedPosition = point;
                                                            for (byte move = 0; move < ownMoves.length; move++) {
                                                                if (selectedPosition != ownMoves[move]) continue;
                                                                found = true;
                                                                for (int k = 0; k < checkLine[positiveLineList[move]].length; k++) {
                                                                    if (cards[selectedCoin].pointIndex == checkLine[positiveLineList[move]][k]) {
                                                                        found = false;
                                                                        break;
                                                                    }
                                                                }
                                                                if (found) {
                                                                    System.out.println("by making line:" + selectedCoin);
                                                                    break;
                                                                }
                                                            }
                                                            if (found) break;
                                                        }
                                                    }
                                                    if (found) break;
                                                }
                                            }
                                            // 2) Block a point where a free player coin could complete a line.
                                            byte[] blockMoves;
                                            // Takes a free reachable point from the player's list
                                            // only if some placed, live player coin that is in no
                                            // formed line could also move there. When no coin
                                            // qualifies, selectedCoin and selectedPosition keep
                                            // the values last tried, and the next step sets new
                                            // ones.
                                            if (!found && (blockMoves = findAProperMove((byte) 0)) != null && blockMoves.length > 0) {
                                                for (byte coin = 0; coin < pickedCount; coin++) {
                                                    selectedCoin = aiCoins[coin];
                                                    for (byte point = 0; point < gridX.length; point++) {
                                                        if (!isTileOccupied(point) && isValidMove(selectedCoin, point)) {
                                                            selectedPosition = point;
                                                            for (byte move = 0; move < blockMoves.length; move++) {
                                                                if (selectedPosition != blockMoves[move]) continue;
                                                                for (byte other = 0; other < cards.length >> 1; other++) {
                                                                    if (cards[other].lineCount == 0 && !cards[other].removed
                                                                            && cards[other].pointIndex >= 0 && isValidMove(other, selectedPosition)) {
                                                                        System.out.println("by interrupt line");
                                                                        found = true;
                                                                        break;
                                                                    }
                                                                }
                                                                // Only the first matching entry of the block list is
                                                                // tested for each point before moving on.
                                                                break;
                                                            }
                                                            if (found) break;
                                                        }
                                                    }
                                                    if (found) break;
                                                }
                                            }

                                            // 3) Any legal move.
                                            if (!found) {
                                                // Fallback: the first shuffled coin that has any
                                                // free legal target, taking the lowest-numbered such
                                                // point.
                                                for (byte coin = 0; coin < pickedCount; coin++) {
                                                    selectedCoin = aiCoins[coin];
                                                    for (byte point = 0; point < gridX.length; point++) {
                                                        if (!isTileOccupied(point) && isValidMove(selectedCoin, point)) {
                                                            System.out.println("by normal:" + pickedCount);
                                                            selectedPosition = point;
                                                            found = true;
                                                            break;
                                                        }
                                                    }
                                                    if (found) break;
                                                }
                                            }

                                            // Unlike the placement path, pointIndex is left
                                            // unchanged here. recordMove at frame 20 must see the
                                            // coin's old point to clear the lines it leaves, and
                                            // phase 2 updates the point when the coin lands.
                                            if (found) {
                                                System.out.println("selectedcoin:" + selectedCoin);
                                                System.out.println("selectedPosition:" + selectedPosition);

                                                animationAngle = angleBetween(cards[selectedCoin].x, cards[selectedCoin].y, gridX[selectedPosition], gridY[selectedPosition]);
                                                animationDistance = integerSqrt((cards[selectedCoin].x - gridX[selectedPosition]) * (cards[selectedCoin].x - gridX[selectedPosition])
                                                        + (cards[selectedCoin].y - gridY[selectedPosition]) * (cards[selectedCoin].y - gridY[selectedPosition]));
                                                animationStartX = cards[selectedCoin].x;
                                                animationStartY = cards[selectedCoin].y;
                                                animationProgress = 0;
                                            } else {
                                                // The mobile cannot move: the match is over.
                                                selectedPosition = -1;
                                                selectedCoin = -1;
                                                frameCounter = 0;
                                                phase = 0;
                                                setState(4);
                                            }
                                        } else if (frameCounter == 20) {
                                            // recordMove must run while the coin still reports its
                                            // old point; the move itself happens in phase 2.
                                            recordMove();
                                            phase = 2;
                                        }
                                    }
                                    break;
                                }
                                case 2: {
                                    // Each frame covers 10 pixels plus a quarter of the remaining distance.
                                    animationProgress += 10 + (animationDistance - animationProgress >> 2);

                                    // Both coordinates are computed from the start point each
                                    // frame rather than by adding steps, so rounding errors do not
                                    // build up along the path.
                                    cards[selectedCoin].x = (int) (this.animationStartX + animationProgress * Math.cos(Math.toRadians(animationAngle)));
                                    cards[selectedCoin].y = (int) (this.animationStartY + animationProgress * Math.sin(Math.toRadians(animationAngle)));
                                    // Input is dropped while a coin is flying, so a key or touch
                                    // cannot be acted on in the middle of the animation.
                                    pendingInput = 0;
                                    // The last step overshoots, so the coin is snapped onto the
                                    // exact point coordinates.
                                    if (animationProgress >= animationDistance) {
                                        cards[selectedCoin].x = gridX[selectedPosition];
                                        cards[selectedCoin].y = gridY[selectedPosition];
                                        cards[selectedCoin].pointIndex = selectedPosition;

                                        selectedPosition = -1;
                                        selectedCoin = -1;
                                        animationProgress = 0;
                                        animationDistance = 0;

                                        // After landing, a new line keeps the turn with the same
                                        // side and moves to phase 3 for removal. Otherwise the
                                        // match ends if updateMatchStatus says so or a repeated
                                        // move has been recorded. Failing both, the turn passes
                                        // and the next phase depends on whether the new side has
                                        // placed all its coins.
                                        boolean lineFormed = findAnyLineFormed();
                                        if (lineFormed) {
                                            frameCounter = 0;
                                            phase = 3;
                                        } else if (updateMatchStatus() || repeatingSide >= 0) {
                                            frameCounter = 0;
                                            phase = 0;
                                            setState(4);
                                        } else {
                                            turn = (byte) ((turn + 1) % 2);
                                            if (areAllCoinsPlaced()) {
                                                frameCounter = 0;
                                                phase = 1;
                                            } else {
                                                frameCounter = 0;
                                                phase = 0;
                                            }
                                        }

                                        // Cleared again because updateMatchStatus can leave
                                        // selectedPosition set as a side effect.
                                        selectedPosition = -1;
                                        selectedCoin = -1;
                                    }
                                    break;
                                }
                                case 3: {
                                    // The mobile picks a player coin, shows the dialog and confirms it.
                                    if (frameCounter > 10 && computerOpponent && turn == 1) {
                                        if (confirmEndTurn) {
                                            if (frameCounter == 35) {
                                                // Changes only how the yes button is drawn, so the
                                                // player can see the mobile's confirmation.
                                                yesButton.state = 1;
                                            } else if (frameCounter == 45) {
                                                yesButton.state = 0;
                                                finishTurn();
                                            }
                                        } else if (frameCounter == 12) {
                                            selectedCoin = -1;
                                            for (byte idx = 0; idx < cards.length >> 1; idx++) {
                                                if (!cards[idx].removed && cards[idx].pointIndex >= 0) {
                                                    selectedCoin = idx;
                                                    selectedPosition = -1;
                                                    break;
                                                }
                                            }
                                        } else if (frameCounter == 30) {
                                            // With no player coin on the board there is nothing to
                                            // remove, so the match ends instead.
                                            if (selectedCoin == -1) {
                                                frameCounter = 0;
                                                phase = 0;
                                                setState(4);
                                            } else {
                                                confirmEndTurn = true;
                                            }
                                        }
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                // The repaint is requested every frame, even in landscape, so the rotation message
                // appears without any input.
                this.repaint();
                frameStartTime = System.currentTimeMillis() - frameStartTime;
                // Sleeps only the time left of a 35 ms budget, which caps the loop at about 28
                // frames per second; a frame that took longer runs the next one at once.
                if (frameStartTime < 35L) {
                    Thread.sleep(35L - frameStartTime);
                }
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    // Draws the board, formed lines, coins, markers, turn image and dialogs.
    private void drawBoard(Graphics g) {
        // Drawing order sets what is on top: lines over the background, the selected coin over the
        // other coins, the point dots over the coins, the dialogs over the board, and the keypad
        // pointer over everything.
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (byte idx = 0; idx < lineStates.length; idx++) {
            // The colour comes from the side stored for the line: white for side 0, yellow for the
            // other.
            if (lineStates[idx] >= 0) {
                if (lineStates[idx] == 0) {
                    g.setColor(0xFFFFFF);
                } else {
                    g.setColor(0xF8DF0D);
                }
                g.drawLine(gridX[checkLine[idx][0]], gridY[checkLine[idx][0]], gridX[checkLine[idx][2]], gridY[checkLine[idx][2]]);
                if (idx == 12) {
                    g.drawLine(gridX[checkLine[idx][0]] - 2, gridY[checkLine[idx][0]], gridX[checkLine[idx][2]] - 2, gridY[checkLine[idx][2]]);
                } else if (idx == 13) {
                    g.drawLine(gridX[checkLine[idx][0]] + 2, gridY[checkLine[idx][0]], gridX[checkLine[idx][2]] + 2, gridY[checkLine[idx][2]]);
                } else if (idx == 14) {
                    g.drawLine(gridX[checkLine[idx][0]] + 2, gridY[checkLine[idx][0]], gridX[checkLine[idx][2]] + 2, gridY[checkLine[idx][2]]);
                } else if (idx == 15) {
                    g.drawLine(gridX[checkLine[idx][0]] - 2, gridY[checkLine[idx][0]], gridX[checkLine[idx][2]] - 2, gridY[checkLine[idx][2]]);
                } else {
                    g.drawLine(gridX[checkLine[idx][0]] - 1, gridY[checkLine[idx][0]], gridX[checkLine[idx][2]] - 1, gridY[checkLine[idx][2]]);
                    g.drawLine(gridX[checkLine[idx][0]] + 1, gridY[checkLine[idx][0]], gridX[checkLine[idx][2]] + 1, gridY[checkLine[idx][2]]);
                    g.drawLine(gridX[checkLine[idx][0]], gridY[checkLine[idx][0]] - 1, gridX[checkLine[idx][2]], gridY[checkLine[idx][2]] - 1);
                    g.drawLine(gridX[checkLine[idx][0]], gridY[checkLine[idx][0]] + 1, gridX[checkLine[idx][2]], gridY[checkLine[idx][2]] + 1);
                }
            }
        }
        // selected point
        if (selectedPosition >= 0) {
            g.drawImage(candidateImage, gridX[selectedPosition], gridY[selectedPosition], Graphics.HCENTER | Graphics.VCENTER);
        }
        // coins
        if (cards != null) {
            for (byte idx = 0; idx < cards.length; idx++) {
                // The selected coin is left out here and drawn later on top of its marker.
                if ((!cards[idx].removed) && (idx != selectedCoin)) {
                    // Coins are drawn slightly right of and below their stored position; the
                    // selected-coin marker below uses the same x offset and a smaller y offset.
                    g.drawImage(coinImages[cards[idx].imageIndex], cards[idx].x + 1, cards[idx].y + 4, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
        // selected coin on top of its marker
        if (selectedCoin >= 0) {
            g.drawImage(candidateImage, cards[selectedCoin].x + 1, cards[selectedCoin].y + 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(coinImages[cards[selectedCoin].imageIndex], cards[selectedCoin].x + 1, cards[selectedCoin].y + 4, Graphics.HCENTER | Graphics.VCENTER);
        }
        // points
        g.setColor(0xFFFFFF);
        for (byte idx = 0; idx < gridX.length; idx++) {
            // Each point is a 2x2 square whose top-left corner is on the point's coordinate.
            g.fillRect(gridX[idx], gridY[idx], 2, 2);
        }
        homeButton.paint(g);

        // blinking hint while a coin has to be removed
        if (phase == 3 && blinkTick < 5) {
            g.setColor(0x84888C);
            if (computerOpponent) {
                if (turn == 0) {
                    g.setColor(0xFFFFFF);
                    // Subtraction happens before the shift, so the x is (185 - width) / 2. For a
                    // string 145 pixels wide it starts at x 20.
                    g.drawString("Remove A Opponent Coin.", 185 - smallFont.stringWidth("Remove A Opponent Coin.") >> 1, boardHeight - 23, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setColor(0xF9F60B);
                    g.drawString("Remove A Opponent Coin.", 185 - smallFont.stringWidth("Remove A Opponent Coin.") >> 1, boardHeight - 23, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        if (computerOpponent) {
            // turnImages[turn] requires turn to be 0 or 1, which it also needs for indexing
            // lastMovedCoin, lastLeftPoint and repeatCount.
            g.drawImage(turnImages[turn], boardWidth >> 1, 21, Graphics.HCENTER | Graphics.VCENTER);
        }
        // On the start screen the banner takes the place of the removal dialog.
        if (this.state == 5) {
            g.drawImage(promptImage, (boardWidth >> 1), 184, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            if (confirmEndTurn) {
                if (computerOpponent && turn == 1) {
                    // During the mobile's removal only a notice image is shown; the yes and no
                    // buttons appear only for a human confirmation.
                    g.drawImage(removedImage, boardWidth >> 1, boardHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.setColor(2);
                    g.drawImage(confirmationPanelImage, boardWidth >> 1, boardHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    yesButton.paint(g);
                    noButton.paint(g);
                }
            }
        }
        // Drawn in every state that uses drawBoard, so the keypad cursor also shows on the start
        // screen and in the first frames of the match-over state.
        g.drawImage(pointerImage, gridX[cursorTilePos] + 5, gridY[cursorTilePos] + 5, Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void paint(Graphics g) {
        // Landscape orientation is not supported.
        if (this.getWidth() != boardWidth) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setColor(0);
            g.setFont(TextUtils.largeFont);
            TextUtils.drawWrapped("Landscape view is not supported. Please switch back to Portrait view", g, 10, (this.getHeight() >> 1) - 20, this.getWidth() - 20, Graphics.HCENTER);
            return;
        }
        // Clears the fixed board area before each state draws over it.
        g.setColor(0x080C08);
        g.fillRect(0, 0, boardWidth, boardHeight);
        g.setFont(smallFont);

        switch (state) {
            case 0: { // menu screens
                final MenuScreen menu = menuScreen;
                g.setFont(menu.titleFont);
                menuStateSwitch:
                switch (menu.state) {
                    case 0: { // splash
                        // For the first 40 frames the splash shows the logo on white; from then
                        // until run() switches sub-state at frame 60 only the menu background is
                        // drawn.
                        if (menu.canvas.frameCounter < 40) {
                            g.setColor(0xFFFFFF);
                            g.fillRect(0, 0, menu.screenWidth, menu.screenHeight);
                            g.drawImage(menu.logoImage, menu.screenWidth >> 1, menu.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        }
                        g.drawImage(menu.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 1: { // main menu
                        g.drawImage(menu.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(menu.menuLogoImage, menu.screenWidth >> 1, 11, Graphics.HCENTER | Graphics.VCENTER);
                        if (menu.showContinue) menu.continueButton.paint(g);
                        menu.playButton.paint(g);
                        menu.optionButton.paint(g);
                        menu.helpButton.paint(g);
                        menu.aboutButton.paint(g);
                        menu.exitButton.paint(g);
                        // Redraw the focused button highlighted.
                        switch (menu.menuIndex) {
                            case 0: {
                                if (menu.showContinue && menu.continueButton.state == 0) {
                                    menu.continueButton.state = 1;
                                    menu.continueButton.paint(g);
                                    menu.continueButton.state = 0;
                                    break menuStateSwitch;
                                }
                                break;
                            }
                            case 1: {
                                if (menu.playButton.state == 0) {
                                    menu.playButton.state = 1;
                                    menu.playButton.paint(g);
                                    menu.playButton.state = 0;
                                    break menuStateSwitch;
                                }
                                break;
                            }
                            case 2: {
                                if (menu.optionButton.state == 0) {
                                    menu.optionButton.state = 1;
                                    menu.optionButton.paint(g);
                                    menu.optionButton.state = 0;
                                    break menuStateSwitch;
                                }
                                break;
                            }
                            case 3: {
                                if (menu.helpButton.state == 0) {
                                    menu.helpButton.state = 1;
                                    menu.helpButton.paint(g);
                                    menu.helpButton.state = 0;
                                    break menuStateSwitch;
                                }
                                break;
                            }
                            case 4: {
                                if (menu.aboutButton.state == 0) {
                                    menu.aboutButton.state = 1;
                                    menu.aboutButton.paint(g);
                                    menu.aboutButton.state = 0;
                                    break menuStateSwitch;
                                }
                                break;
                            }
                            case 5: {
                                if (menu.exitButton.state == 0) {
                                    menu.exitButton.state = 1;
                                    menu.exitButton.paint(g);
                                    menu.exitButton.state = 0;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 2: { // options
                        g.drawImage(menu.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(menu.optionButton.images[1], menu.screenWidth >> 1, 11, Graphics.HCENTER | Graphics.VCENTER);
                        if (menu.soundOn) {
                            menu.soundOnButton.paint(g);
                        } else {
                            menu.soundOffButton.paint(g);
                        }
                        if (menu.vibrateOn) {
                            menu.vibrateOnButton.paint(g);
                        } else {
                            menu.vibrateOffButton.paint(g);
                        }
                        // The focus highlight goes onto whichever of the on or off buttons is
                        // showing for that setting.
                        if (menu.optionFocus == 0) {
                            if (menu.soundOn) {
                                if (menu.soundOnButton.state == 0) {
                                    menu.soundOnButton.state = 1;
                                    menu.soundOnButton.paint(g);
                                    menu.soundOnButton.state = 0;
                                }
                            } else if (menu.soundOffButton.state == 0) {
                                menu.soundOffButton.state = 1;
                                menu.soundOffButton.paint(g);
                                menu.soundOffButton.state = 0;
                            }
                        } else if (menu.optionFocus == 1) {
                            if (menu.vibrateOn) {
                                if (menu.vibrateOnButton.state == 0) {
                                    menu.vibrateOnButton.state = 1;
                                    menu.vibrateOnButton.paint(g);
                                    menu.vibrateOnButton.state = 0;
                                }
                            } else if (menu.vibrateOffButton.state == 0) {
                                menu.vibrateOffButton.state = 1;
                                menu.vibrateOffButton.paint(g);
                                menu.vibrateOffButton.state = 0;
                            }
                        }
                        menu.homeButton.paint(g);
                        break;
                    }
                    case 3: { // help with scrolling text
                        g.drawImage(menu.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(menu.helpButton.images[1], menu.screenWidth >> 1, 11, Graphics.HCENTER | Graphics.VCENTER);
                        // The clip hides text scrolled outside the help box, and is reset to the
                        // full screen afterwards so the arrows and home button are not clipped.
                        g.setClip(menu.helpText.X, menu.helpText.Y, menu.helpText.width, menu.helpText.height);
                        g.setColor(0xFFFFFF);
                        g.setFont(TextUtils.defaultFont);
                        TextUtils.drawWrapped(menu.helpText.label, g, menu.helpText.labelX, menu.helpText.labelY, menu.helpText.width, 0);
                        g.setClip(0, 0, menu.screenWidth, menu.screenHeight);
                        // labelY below helpText.Y means the text has been scrolled up.
                        if (menu.helpText.labelY < menu.helpText.Y) {
                            g.drawImage(menu.upArrowImage, menu.screenWidth >> 1, menu.screenHeight - 19, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        // The down arrow appears while labelY is above the lowest scroll position
                        // that pointerDragged allows, meaning more text lies below the box.
                        if (menu.helpText.labelY + (menu.helpMaxScroll * TextUtils.lineHeight - menu.helpText.height) > menu.helpText.Y) {
                            g.drawImage(menu.downArrowImage, menu.screenWidth >> 1, menu.screenHeight - 8, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        menu.homeButton.paint(g);
                        break;
                    }
                    case 4: { // about
                        g.drawImage(menu.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(menu.aboutButton.images[1], menu.screenWidth >> 1, 11, Graphics.HCENTER | Graphics.VCENTER);
                        if (menu.aboutLogoImage != null) {
                            g.drawImage(menu.aboutLogoImage, menu.screenWidth >> 1, menu.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        menu.homeButton.paint(g);
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            case 1: // game
            case 5: { // start screen
                drawBoard(g);
                return;
            }
            case 4: { // match over
                // For the first 50 frames the final board stays visible; after a repeated-move end
                // the game-over image is added from frame 19.
                if (frameCounter < 50) {
                    drawBoard(g);
                    if (repeatingSide >= 0 && frameCounter > 18) {
                        g.drawImage(gameOverImage, boardWidth >> 1, boardHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    return;
                }

                // From frame 50 onward the result screen replaces the board, drawn on the menu
                // background.
                g.drawImage(this.menuScreen.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // The result comes from repeatingSide first; it names the side that repeated a
                // move, so repeatingSide 0 shows the player's loss. Otherwise it comes from the
                // line tallies, and equal tallies show the draw image.
                if (repeatingSide >= 0) {
                    if (repeatingSide != 0) {
                        g.drawImage(won[resultImageIndex], boardWidth >> 1, boardHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        g.drawImage(lost[resultImageIndex], boardWidth >> 1, boardHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else if (playerLines == opponentLines) {
                    g.drawImage(drawResultImage, boardWidth >> 1, boardHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                } else if (playerLines > opponentLines) {
                    g.drawImage(won[resultImageIndex], boardWidth >> 1, boardHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(lost[resultImageIndex], boardWidth >> 1, boardHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                }
                // The same button object is also the board's home button, so its pressed state
                // carries over.
                playAgainButton.paint(g);
                endHomeButton.paint(g);
                break;
            }
            default:
                break;
        }
    }

    // Keys are only stored in pendingInput; run() processes them.
    // Input is ignored while the mobile plays its turn.
    protected final void keyPressed(int keyCode) {
        // A loop rather than straight-line code, so the FIRE game action can set keyCode to
        // KEY_NUM5 and pass through the checks again. The other directions recurse once with the
        // matching number key.
        while (true) {
            // In landscape any stored input is thrown away, so a key pressed while rotated is not
            // acted on later.
            if (this.getWidth() != boardWidth) {
                pendingInput = 0;
                return;
            }
            // Keys are ignored during the mobile's turn; even cancel cannot leave the game until
            // the turn returns.
            if (state == 1 && computerOpponent && turn == 1) {
                return;
            }
            // Codes 6 and 7 are accepted with either sign.
            if (Math.abs(keyCode) == 6) {
                pendingInput = keyConfirm;
                return;
            }
            if (Math.abs(keyCode) == 7) {
                pendingInput = keyCancel;
                return;
            }
            // Number keys are checked before getGameAction, so 2, 4, 6 and 8 are taken directly,
            // even on devices that map them to game actions.
            if (keyCode == KEY_NUM2) {
                pendingInput = KEY_NUM2;
                return;
            }
            if (keyCode == KEY_NUM4) {
                pendingInput = KEY_NUM4;
                return;
            }
            if (keyCode == KEY_NUM5) {
                pendingInput = KEY_NUM5;
                return;
            }
            if (keyCode == KEY_NUM6) {
                pendingInput = KEY_NUM6;
                return;
            }
            if (keyCode == KEY_NUM8) {
                pendingInput = KEY_NUM8;
                return;
            }
            // The star and pound keys confirm and cancel.
            if (keyCode == KEY_STAR) {
                pendingInput = keyConfirm;
                return;
            }
            if (keyCode == KEY_POUND) {
                pendingInput = keyCancel;
                return;
            }
            // These raw codes, in pairs, are mapped onto select, cancel and confirm.
            if ((keyCode == 103) || (keyCode == 71)) {
                pendingInput = KEY_NUM5;
                return;
            }
            if ((keyCode == 112) || (keyCode == 80)) {
                pendingInput = keyCancel;
                return;
            }
            if ((keyCode == 113) || (keyCode == 81)) {
                pendingInput = keyConfirm;
                return;
            }
            // Any remaining key goes through the device's game-action mapping, so directional keys
            // without numeric codes still move the cursor.
            switch (this.getGameAction(keyCode)) {
                case UP: {
                    keyPressed(KEY_NUM2);
                    return;
                }
                case LEFT: {
                    keyPressed(KEY_NUM4);
                    return;
                }
                case RIGHT: {
                    keyPressed(KEY_NUM6);
                    return;
                }
                case DOWN: {
                    keyPressed(KEY_NUM8);
                    return;
                }
                case FIRE: {
                    keyCode = KEY_NUM5;
                    continue;
                }
                default: {
                    return;
                }
            }
        }
    }

    /**
     * Empty, so the game loop keeps running while the canvas is hidden.
     */
    protected final void hideNotify() {
    }

    protected final void keyReleased(int keyCode) {
        // Clears input run() has not consumed yet, so a key counts only if a frame handles it
        // while the key is still down.
        pendingInput = 0;
    }

    /**
     * Empty, so holding a key down does not repeat cursor steps.
     */
    protected final void keyRepeated(int keyCode) {
    }

    // Stylus press: focuses menu buttons, selects coins and points, or
    // remembers the result-screen button.
    protected final void pointerPressed(int px, int py) {
        // Presses mostly record a selection or a button focus; the action itself happens on
        // release, in pointerReleased or in run().
        if (this.getWidth() != boardWidth) {
            pendingInput = 0;
            return;
        }

        // Ignore touches while the mobile plays its turn.
        if (state == 1) {
            if ((computerOpponent) && (turn == 1)) {
                return;
            }
        }
        switch (state) {
            case 0: { // menu
                final MenuScreen menu = menuScreen;
                boolean hit = false;
                switch (menu.state) {
                    case 0: {
                        break;
                    }
                    case 1: {
                        // The continue button, when shown, is checked first and stops the search
                        // for other buttons.
                        if (menu.showContinue) {
                            hit = menu.continueButton.collidesPoint(px, py);
                            if (hit) menu.menuIndex = 0;
                        }
                        if (hit) break;
                        if (menu.playButton.collidesPoint(px, py)) {
                            menu.menuIndex = 1;
                        } else if (menu.optionButton.collidesPoint(px, py)) {
                            menu.menuIndex = 2;
                        } else if (menu.helpButton.collidesPoint(px, py)) {
                            menu.menuIndex = 3;
                        } else if (menu.aboutButton.collidesPoint(px, py)) {
                            menu.menuIndex = 4;
                        } else if (menu.exitButton.collidesPoint(px, py)) {
                            menu.menuIndex = 5;
                        }
                        break;
                    }
                    case 2: {
                        if (menu.soundOn) {
                            if (menu.soundOnButton.collidesPoint(px, py)) {
                                menu.optionFocus = 0;
                            }
                        } else if (menu.soundOffButton.collidesPoint(px, py)) {
                            menu.optionFocus = 0;
                        }
                        if (menu.vibrateOn) {
                            hit = menu.vibrateOnButton.collidesPoint(px, py);
                        } else {
                            hit = menu.vibrateOffButton.collidesPoint(px, py);
                        }
                        if (hit) {
                            menu.optionFocus = 1;
                        } else {
                            menu.homeButton.collidesPoint(px, py);
                        }
                        break;
                    }
                    case 3: {
                        hit = menu.helpText.collidesPoint(px, py);
                        // A press on the right edge of the text starts a scroll drag.
                        if ((!hit) && (px > menu.screenWidth - 30) && (py > menu.helpText.Y) && (py < menu.helpText.Y + menu.helpText.height)) {
                            menu.helpText.pressY = py;
                        }
                        if (!hit) {
                            menu.homeButton.collidesPoint(px, py);
                        }
                        break;
                    }
                    case 4: {
                        menu.homeButton.collidesPoint(px, py);
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            case 1: {
                switch (phase) {
                    case 0:
                    case 1: {
                        // A press on the home button skips coin and point selection.
                        boolean hit = homeButton.collidesPoint(px, py);
                        if (!hit) {
                            int coinLow = 0;
                            int coinHigh = this.cards.length;
                            if (turn == 0) {
                                coinHigh = cards.length >> 1;
                            } else {
                                coinLow = cards.length >> 1;
                            }
                            // During placement, presses between y 80 and 540 skip the coin scan so
                            // that board points can be chosen. The coin rows sit at y 60, outside
                            // that range, so they can still be picked.
                            if ((phase == 0) && (py > 80) && (py < 540)) {
                                coinLow = this.cards.length;
                            }
                            for (; coinLow < coinHigh; coinLow++) {
                                // The hit box reaches 13 pixels from the coin centre on each axis,
                                // a 27 by 27 pixel square.
                                if ((!cards[coinLow].removed) && (Math.abs(cards[coinLow].x - px) <= 13) && (Math.abs(cards[coinLow].y - py) <= 13)) {
                                    selectedCoin = (byte) coinLow;
                                    selectedPosition = -1;
                                    hit = true;
                                    break;
                                }
                            }
                            // With a coin selected, a press on a free point selects that point.
                            if (!hit && selectedCoin >= 0) {
                                int pointCount = this.gridX.length;
                                for (int point = 0; point < pointCount; point++) {
                                    if ((Math.abs(gridX[point] - px) <= 13) && (Math.abs(gridY[point] - py) <= 13)) {
                                        // Pressing an occupied point clears the point choice but
                                        // keeps the selected coin.
                                        if (!isTileOccupied(point)) {
                                            selectedPosition = (byte) point;
                                            break;
                                        }
                                        selectedPosition = -1;
                                        return;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 3: {
                        // While the dialog is open, only the yes and no buttons respond to
                        // presses.
                        if (confirmEndTurn) {
                            if (!yesButton.collidesPoint(px, py)) {
                                noButton.collidesPoint(px, py);
                            }
                            break;
                        }
                        // Select one of the opponent's coins on the board.
                        int coinLow = 0;
                        int coinHigh = cards.length;
                        // In the removal phase the side in turn picks from the other side's coins
                        // on the board: the first half when turn is 1, the second half otherwise.
                        if (turn == 1) {
                            coinHigh = cards.length >> 1;
                        } else {
                            coinLow = cards.length >> 1;
                        }

                        for (int index = coinLow; index < coinHigh; index++) {
                            if ((!cards[index].removed) && (cards[index].pointIndex >= 0)
                                    && (Math.abs(cards[index].x - px) <= 13) && (Math.abs(cards[index].y - py) <= 13)) {
                                selectedCoin = (byte) index;
                                selectedPosition = -1;
                                break;
                            }
                        }
                        return;
                    }
                    default:
                        break;
                }
                return;
            }
            case 4: {
                // Presses are ignored during the first 25 frames of the result state. resultChoice
                // remembers the pressed button for run().
                if (frameCounter > 25) {
                    if (playAgainButton.collidesPoint(px, py)) {
                        resultChoice = 0;
                    } else if (endHomeButton.collidesPoint(px, py)) {
                        resultChoice = 1;
                        return;
                    }
                }
                break;
            }
            case 5: {
                return;
            }
            default:
                break;
        }
    }

    // Clears the formed lines that contain the selected coin's point and
    // tracks repeated moves; a side repeating the same move three times ends the match.
    private void recordMove() {
        // Must run before the moving coin's pointIndex changes, because the formed lines to clear
        // are found from the point the coin is leaving. The player path calls it just before
        // setting the new point, and the mobile path calls it at frame 20 before phase 2 lands the
        // coin.
        boolean onLine = false;
        boolean brokeLine = false;
        // Each formed line through that point goes back to unformed, and each live coin on the
        // line loses one lineCount. In finishTurn the removed coin is already marked removed, so
        // its own count is not changed.
        for (byte line = 0; line < checkLine.length; line++) {
            if (lineStates[line] != -1) {
                onLine = false;
                for (byte idx = 0; idx < checkLine[line].length; idx++) {
                    if (cards[selectedCoin].pointIndex == checkLine[line][idx]) {
                        onLine = true;
                        break;
                    }
                }
                if (onLine) {
                    lineStates[line] = -1;
                    for (byte idx = 0; idx < checkLine[line].length; idx++) {
                        for (byte coin = 0; coin < cards.length; coin++) {
                            if (!cards[coin].removed && cards[coin].pointIndex == checkLine[line][idx]) {
                                cards[coin].lineCount--;
                                brokeLine = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // finishTurn calls this while the dialog flag is still set, so a removal clears lines
        // without touching the repeat tracking.
        if (!confirmEndTurn) {
            // A move that breaks no line either continues a repeat or resets the tracking.
            // Tracking starts only when a move breaks a line: it stores the coin and the point it
            // left, with a count of 1.
            if (!onLine && !brokeLine) {
                // A move counts as a repeat when the same coin goes back to the point it last
                // left. Example: a coin breaks a line by moving 5 to 4 (count 1), returns 4 to 5
                // (count 2) and breaks the line again 5 to 4 (count 3).
                if (lastMovedCoin[turn] == selectedCoin && selectedPosition == lastLeftPoint[turn]) {
                    repeatCount[turn]++;
                    lastLeftPoint[turn] = cards[selectedCoin].pointIndex;
                } else {
                    lastMovedCoin[turn] = -1;
                    lastLeftPoint[turn] = -1;
                    repeatCount[turn] = 0;
                }
            } else if (lastMovedCoin[turn] == selectedCoin && selectedPosition == lastLeftPoint[turn]) {
                repeatCount[turn]++;
                lastLeftPoint[turn] = cards[selectedCoin].pointIndex;
            } else {
                lastMovedCoin[turn] = selectedCoin;
                lastLeftPoint[turn] = cards[selectedCoin].pointIndex;
                repeatCount[turn] = 1;
            }

            // Reaching 3 stores the side in repeatingSide. The end-of-move check in run() then
            // finishes the match, and the result screen shows that side as the loser.
            if (repeatCount[turn] == 3) {
                repeatingSide = turn;
            }

            // Console trace only.
            System.out.println("turn:" + turn + " tempN[]:" + repeatCount[turn]);
        }
    }

    // Removes the selected coin and passes the turn, or ends the match.
    private void finishTurn() {
        // Marks the coin as removed first, so recordMove and updateMatchStatus both already see it
        // gone.
        cards[selectedCoin].removed = true;
        recordMove();

        // The end check uses the side that removed the coin. If the match goes on, the turn
        // passes, and the phase again depends on whether the new side has placed all its coins.
        if (updateMatchStatus()) {
            phase = 0;
            setState(4);
        }
        else {
            turn = (byte) ((turn + 1) % 2);
            if (areAllCoinsPlaced()) {
                phase = 1;
            } else {
                phase = 0;
            }
        }
        // Everything is reset after both branches, and frameCounter goes back to 0 so the mobile's
        // next schedule starts over.
        confirmEndTurn = false;
        selectedPosition = -1;
        frameCounter = 0;
        selectedCoin = -1;
    }

    // Stylus release: activates menu buttons, starts coin moves, confirms
    // coin removal and handles the result-screen buttons.
    protected final void pointerReleased(int px, int py) {
        // Release completes what pointerPressed began: a move starts only when the release lands
        // on the point the press chose.
        if (this.getWidth() != boardWidth) {
            pendingInput = 0;
            return;
        }
        // Ignore touches while the mobile plays its turn.
        if (state == 1) {
            if ((computerOpponent) && (turn == 1)) {
                return;
            }
        }
        stateSwitch:
        switch (state) {
            case 0: { // menu
                menuScreen.handlePress(px, py);
                return;
            }
            case 1: {
                switch (phase) {
                    case 0:
                    case 1: {
                        boolean hit = homeButton.release(px, py);
                        if (hit) {
                            // The home button works by sending cancel, so run() leaves to the menu
                            // on the next frame with the continue option shown.
                            pendingInput = keyCancel;
                            return;
                        }
                        int low = 0;
                        int high = cards.length;
                        if (turn == 0) {
                            high = cards.length >> 1;
                        } else {
                            low = cards.length >> 1;
                        }
                        // Same placement rule as on press: presses on the board area skip the coin
                        // scan.
                        if (phase == 0 && py > 80 && py < 540) {
                            low = cards.length;
                        }
                        for (int index = low; index < high; index++) {
                            if ((!cards[index].removed) && (Math.abs(cards[index].x - px) <= 13) && (Math.abs(cards[index].y - py) <= 13)) {
                                // Releasing on a different coin from the one pressed clears the
                                // selection; releasing on the same coin keeps it.
                                if (this.selectedCoin != index) {
                                    this.selectedCoin = -1;
                                }
                                hit = true;
                                break;
                            }
                        }

                        // Releasing on the selected point starts the move.
                        if (!hit && selectedCoin >= 0) {
                            int pointCount = gridX.length;
                            for (int point = 0; point < pointCount; point++) {
                                if ((Math.abs(gridX[point] - px) <= 13) && (Math.abs(gridY[point] - py) <= 13)) {
                                    // In the moving phase an illegal move clears the chosen point
                                    // and ends handling. Placement is not checked here, because
                                    // pointerPressed already required a free point.
                                    if (phase == 1 && !isValidMove(selectedCoin, selectedPosition)) {
                                        selectedPosition = -1;
                                        break stateSwitch;
                                    }
                                    // The release must land on the point chosen on press, and that
                                    // point must differ from where the coin already stands. A
                                    // press on one point and a release on another starts nothing.
                                    if (selectedPosition == point && selectedPosition != cards[selectedCoin].pointIndex) {
                                        animationAngle = angleBetween(cards[selectedCoin].x, cards[selectedCoin].y, gridX[point], gridY[point]);
                                        animationDistance = integerSqrt((cards[selectedCoin].x - gridX[point]) * (cards[selectedCoin].x - gridX[point])
                                                + (cards[selectedCoin].y - gridY[point]) * (cards[selectedCoin].y - gridY[point]));
                                        animationStartX = cards[selectedCoin].x;
                                        animationStartY = cards[selectedCoin].y;
                                        animationProgress = 0;
                                        // Lines are cleared from the coin's old point before
                                        // pointIndex changes; the new point is stored at once so
                                        // it counts as occupied during the flight.
                                        recordMove();
                                        cards[selectedCoin].pointIndex = selectedPosition;
                                        phase = 2;
                                        break stateSwitch;
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case 3: {
                        if (confirmEndTurn) {
                            // Yes removes the coin and passes the turn through finishTurn; no only
                            // closes the dialog and deselects, so the player can choose another
                            // coin.
                            if (yesButton.release(px, py)) {
                                finishTurn();
                                break stateSwitch;
                            }
                            if (noButton.release(px, py)) {
                                selectedCoin = -1;
                                confirmEndTurn = false;
                                break stateSwitch;
                            }
                            break;
                        }
                        // Releasing on the selected opponent coin opens the confirmation dialog.
                        int coinLow = 0;
                        int coinHigh = cards.length;
                        if (turn == 1) {
                            coinHigh = cards.length >> 1;
                        } else {
                            coinLow = (cards.length >> 1);
                        }
                        for (int index = coinLow; index < coinHigh; index++) {
                            if ((!cards[index].removed) && (cards[index].pointIndex >= 0)
                                    && (Math.abs(cards[index].x - px) <= 13) && (Math.abs(cards[index].y - py) <= 13)) {
                                // The dialog opens only when the release lands on the same
                                // opponent coin the press chose.
                                if (this.selectedCoin != index) {
                                    this.selectedCoin = -1;
                                    return;
                                }
                                confirmEndTurn = true;
                                break stateSwitch;
                            }
                        }
                        return;
                    }
                    default:
                        break;
                }
                return;
            }
            case 4: {
                // Either button sets the select input, and run() chooses between replay and menu
                // from resultChoice. If neither button is hit, resultChoice becomes -1.
                if (this.frameCounter > 25) {
                    // Only the button hit is checked here; run() reads resultChoice, set on press,
                    // to choose between replay and menu.
                    if (this.playAgainButton.release(px, py)) {
                        pendingInput = KEY_NUM5;
                    }
                    else if (this.endHomeButton.release(px, py)) {
                        pendingInput = KEY_NUM5;
                    }
                }
                if (pendingInput == 0) {
                    resultChoice = -1;
                }
                break;
            }
            case 5: {
                // Any release on the start screen becomes select; run() starts play only after 15
                // frames on this screen.
                pendingInput = KEY_NUM5;
                return;
            }
            default:
                break;
        }
    }

    // Scrolls the help text while dragging.
    protected final void pointerDragged(int px, int py) {
        // Drags matter only on the help screen, and only after the help text has been pressed, so
        // a drag cannot scroll it before then.
        if (this.getWidth() != boardWidth) {
            pendingInput = 0;
            return;
        }
        switch (this.state) {
            case 0: {
                final MenuScreen menu = this.menuScreen;
                if (menu.state == 3 && menu.helpText.selected && menu.helpText.state == 1) {
                    // The text moves by the finger's movement since the last event; dragging up 20
                    // pixels moves the text up 20. pressY is then updated so the next event
                    // measures from here.
                    menu.helpText.labelY += py - menu.helpText.pressY;
                    menu.helpText.pressY = py;
                    // The text cannot be pulled down past its top: labelY never goes above
                    // helpText.Y.
                    if (menu.helpText.labelY > menu.helpText.Y) {
                        menu.helpText.labelY = menu.helpText.Y;
                        return;
                    }
                    // labelY is kept between helpText.Y and helpText.Y - (helpMaxScroll * lineHeight -
                    // height), the same bound paint uses for the down arrow. Example: y 40, height
                    // 200 and a product of 500 allow labelY from -260 to 40.
                    if (menu.helpText.labelY < menu.helpText.Y - (menu.helpMaxScroll * TextUtils.lineHeight - menu.helpText.height)) {
                        menu.helpText.labelY = menu.helpText.Y - (menu.helpMaxScroll * TextUtils.lineHeight - menu.helpText.height);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

}
