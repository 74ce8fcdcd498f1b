package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Handles all the menu screen functionality, graphics & input.
 *
 */
public final class MenuScreen {
    BoardCanvas canvas;         //main app/canvas

    int state;                  //0=splash 1=main 2=options 3=help 4=about

    //canvas attributes used by this screen
    int screenWidth;
    int screenHeight;

    //menu images
    Image logoImage;
    Image backgroundImage;
    Image menuLogoImage;
    Image aboutLogoImage;

    Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    //set once a game has been started (shows the continue button)
    boolean showContinue;

    //menu option variables
    boolean soundOn = true;
    boolean vibrateOn = true;

    //-------------------------------------------------
    //menu buttons
    //-------------------------------------------------
    //Game menu buttons for touch
    Button continueButton;
    Button playButton;
    Button optionButton;
    Button helpButton;
    Button aboutButton;
    Button exitButton;
    //button shown while sound is on
    Button soundOnButton;
    //button shown while sound is off
    Button soundOffButton;
    //button for vibrate on mode
    Button vibrateOnButton;
    //button for vibrate off mode
    Button vibrateOffButton;


    Button helpText;
    Button homeButton;
    Image upArrowImage;                     //images used in the help screen
    Image downArrowImage;
    /**
     * The index matches activateSelection: 0 continue, 1 play, 2 options, 3 help, 4 about, 5 exit.
     * Index 0 can only be reached by keys while showContinue is set.
     */
    int menuIndex = 1;                      //selected menu option in the main menu screen
    byte optionFocus;                       //index of the component we're focused on; 0=sound 1=vibrate
    /**
     * This is a byte, as countLines returns. It is the number of wrapped help lines and sets the
     * lowest scroll position.
     */
    byte helpMaxScroll;


    //cons
    public MenuScreen(BoardCanvas canvas, ImageBank imageBank) {
        this.canvas = canvas;
        // The screen size is copied once, so later changes on the canvas are not seen here.
        screenWidth = canvas.screenWidth;
        screenHeight = canvas.screenHeight;
    }


    //preload the menu images to reduce load time
    public final void loadImages() {
        try {
            //menu specific graphics
            logoImage = Image.createImage("/res/menu/logo.png");
            backgroundImage = Image.createImage("/res/menu/splash.jpg");
            aboutLogoImage = Image.createImage("/res/menu/aboutLogo.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //ready at the splash screen
        state = 0;
    }


    /**
     * layout buttons etc for a menu
     */
    private void layoutMenu() {
        if (backgroundImage == null) {
            try {
                backgroundImage = Image.createImage("/res/menu/menuBg.jpg");
            } catch (Exception e) {
            }
        }
        //load buttons
        if (continueButton == null) {
            //load buttons with their images
            continueButton = new Button(0, 0, "/res/menu/continue0.png", "/res/menu/continue1.png");
            playButton = new Button(0, 0, "/res/menu/play0.png", "/res/menu/play1.png");
            optionButton = new Button(0, 0, "/res/menu/option0.png", "/res/menu/option1.png");
            helpButton = new Button(0, 0, "/res/menu/help0.png", "/res/menu/help1.png");
            aboutButton = new Button(0, 0, "/res/menu/about0.png", "/res/menu/about1.png");
            exitButton = new Button(0, 0, "/res/menu/exit0.png", "/res/menu/exit1.png");

            //create the home button
            homeButton = new Button(screenWidth - 72, screenHeight - 22, "/res/menu/homeIcon0.png", "/res/menu/homeIcon1.png");

        }
        //reset menu buttons
        if (showContinue) {
            // Each button is centred. The right shift halves the spare width: a 100px button on a
            // 240px screen gets x=70. With continue shown, six buttons start at y=55, 39px apart.
            continueButton.setPosition((screenWidth - continueButton.width) >> 1, 55);
            playButton.setPosition((screenWidth - playButton.width) >> 1, continueButton.Y + 39);
            optionButton.setPosition((screenWidth - optionButton.width) >> 1, playButton.Y + 39);
            helpButton.setPosition((screenWidth - helpButton.width) >> 1, optionButton.Y + 39);
            aboutButton.setPosition((screenWidth - aboutButton.width) >> 1, helpButton.Y + 39);
            exitButton.setPosition((screenWidth - exitButton.width) >> 1, aboutButton.Y + 39);
        } else {
            // Without continue, five buttons start at y=60, 45px apart. continueButton keeps its
            // old position but is not hit-tested while showContinue is false.
            playButton.setPosition((screenWidth - playButton.width) >> 1, 60);
            optionButton.setPosition((screenWidth - optionButton.width) >> 1, playButton.Y + 45);
            helpButton.setPosition((screenWidth - helpButton.width) >> 1, optionButton.Y + 45);
            aboutButton.setPosition((screenWidth - aboutButton.width) >> 1, helpButton.Y + 45);
            exitButton.setPosition((screenWidth - exitButton.width) >> 1, aboutButton.Y + 45);
        }
        //reset menu index value
        menuIndex = 1;
        //set state to the main menu
        state = 1;
    }


    /**
     * Resources for the target state are loaded lazily, then the state is stored. State 4 has no
     * case and only gets the assignment. Case 1 sets state inside layoutMenu, and the same value
     * is assigned again below.
     */
    public final void setState(int state) {
        switch (state) {
            case 0:
                //load splash graphics
                loadImages();
                break;
            case 1:
                //load main menu graphics
                if (backgroundImage == null) {
                    try {
                        backgroundImage = Image.createImage("/res/menu/menuBg.jpg");
                        menuLogoImage = Image.createImage("/res/menu/menuLogo.png");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //layout the menu
                layoutMenu();
                break;
            case 2:
                //load option buttons if not already loaded
                if (soundOnButton == null) {
                    // Each on/off pair shares one row. Only the variant matching soundOn or
                    // vibrateOn is hit-tested in handlePress. The vibrate row sits 37px below the
                    // sound row.
                    soundOnButton = new Button((screenWidth - 111) >> 1, 130, "/res/menu/soundon0.png", "/res/menu/soundon1.png");
                    soundOffButton = new Button((screenWidth - 121) >> 1, 130, "/res/menu/soundoff0.png", "/res/menu/soundoff1.png");
                    vibrateOnButton = new Button((screenWidth - 156) >> 1, soundOnButton.Y + 37, "/res/menu/vibrateon0.png", "/res/menu/vibrateon1.png");
                    vibrateOffButton = new Button((screenWidth - 166) >> 1, soundOnButton.Y + 37, "/res/menu/vibrateoff0.png", "/res/menu/vibrateoff1.png");
                }
                break;
            case 3:
                //load help text if not already loaded
                if (helpText == null) {
                    try {
                        if (helpText == null) {
                            try {
                                Image.createImage("/res/menu/helpText.png");
                                upArrowImage = Image.createImage("/res/menu/upArrow.png");
                                downArrowImage = Image.createImage("/res/menu/downArrow.png");
                            } catch (Exception e) {
                            }
                            // A text box at 13,45 with height 232, no fill colour and no images.
                            helpText = new Button(13, 45, screenWidth - 26, 232, -1, -1);
                            // selected enables key scrolling for this box in handleKey.
                            helpText.selected = true;
                            // labelY is the scroll position. It equals Y at the top and moves by
                            // lineHeight per key press.
                            helpText.labelX = helpText.X;
                            helpText.labelY = helpText.Y;
                            // countLines below measures this text at helpText.width. That count
                            // limits how far the text can scroll down.
                            helpText.label = "Each player has 9 coins.\n" +
                                    "Aim to place three coins in a row to make a line but prevent the opponent from doing so. Having made a line successfully you can knock off a coin of the opponent's.\n" +
                                    "Place your coin on the board one by one.\n" +
                                    "After all coins are on the board continue forming a three coin line by moving coins any which way. You can move coins more than a step provided you have no obstructing coins.\n" +
                                    "To win reduce your opponent\u2019s game to 2 coins only.Avoid repeating any move consecutively three times or you lose.\n\n" +
                                    "Controls:\nTouch - Tap on the point in the grid you want to place the ball.\n\n" +
                                    "Keypad - Use the arrows or the keys 4 & 6 for left/right movement, 2 & 8 for up/down movement, 5 to Confirm.";
                            //find the maximum scroll count for our help text
                            helpMaxScroll = TextUtils.countLines(helpText.label, TextUtils.defaultFont, helpText.width);
                            try {
                                upArrowImage = Image.createImage("/res/menu/upArrow.png");
                                downArrowImage = Image.createImage("/res/menu/downArrow.png");
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                //reset the position of help text
                helpText.labelY = helpText.Y;
                break;
        }
        //set the state to render
        this.state = state;
    }


    /**
     * Every button is tested with release(). A button reports true only if an earlier press put it
     * in state 1 and this point is still inside it.
     */
    protected final void handlePress(int x, int y) {
        switch (state) {
            case 0:
                //no functionality for splash
                break;
            case 1:
                boolean activated; //flag if a button was activated by the click
                //check for exit button interaction
                if (activated = exitButton.release(x, y)) {
                    activateSelection();
                } else {
                    //only check for continue functionality if continue exists
                    if (showContinue && (activated = continueButton.release(x, y))) {
                        activateSelection();
                    }
                    //functionality to check for click on all other basic menu buttons
                    if (!activated && (activated = playButton.release(x, y))) {
                        activateSelection();
                    } else if (!activated && (activated = optionButton.release(x, y))) {
                        activateSelection();
                    } else if (!activated && (activated = helpButton.release(x, y))) {
                        activateSelection();
                    } else if (!activated && (activated = aboutButton.release(x, y))) {
                        activateSelection();
                    }
                }
                break;
            // activated is the local declared under case 1. The switch body is one scope, and
            // every case assigns it before reading it. Home is checked only if neither toggle
            // fired.
            case 2:
                //check if sound variables are on/off
                if (soundOn) {
                    //we're checking to disable sound
                    if (activated = soundOnButton.release(x, y)) {
                        //turn the sound off
                        soundOn = false;
                    }
                } else {
                    //otherwise we're checking to enable
                    if (activated = soundOffButton.release(x, y)) {
                        //turn the sound on
                        soundOn = true;
                    }
                }
                //check if vibrate state is on or off
                if (vibrateOn) {
                    //we're checking to disable
                    if (activated = vibrateOnButton.release(x, y)) {
                        //turn the vibrate mode off
                        vibrateOn = false;
                    }
                } else {
                    //otherwise we're checking to enable
                    if (activated = vibrateOffButton.release(x, y)) {
                        //turn the vibrate mode on
                        vibrateOn = true;
                    }
                }
                //also listen for click on home button
                if (!activated && (activated = homeButton.release(x, y))) {
                    //reload menu options
                    layoutMenu();
                }
                break;
            // Home in help and about sets state directly without layoutMenu. menuIndex and the
            // button positions therefore keep their last values.
            case 3:
                //check for touch interaction with the home button
                if (activated = homeButton.release(x, y)) {
                    //set the state to go back to the main menu
                    state = 1;
                } else {
                    //pass on pointer event to the help text
                    helpText.release(x, y);
                }
                break;
            case 4:
                //check for touch interaction with the home button
                if (activated = homeButton.release(x, y)) {
                    //set the state to go back to the main menu
                    state = 1;
                }
                break;
        }
    }

    /**
     * Activate the menu option (of a selected menu label/button)
     */
    private void activateSelection() {
        // In case 1, showContinue is set only after startGame returns. From then on layoutMenu uses
        // the six-button layout and key navigation can reach index 0.
        switch (menuIndex) {
            case 0:
                //activate the continue option
                canvas.loadContinuePrompt();
                //set the state to the prompt
                canvas.state = 5;
                return;
            case 1:
                //activate the "play game" option
                //START A GAME

                canvas.computerOpponent = true;
                if (canvas.computerOpponent) {
                    //then show us as playing
                    canvas.startGame();
                    //a game is running, offer continue from now on
                    showContinue = true;
                }
                return;
            case 2:
                //activate the options option
                setState(2);
                return;
            case 3:
                //activate the help option
                setState(3);
                return;
            case 4:
                //activate the about option
                setState(4);
                return;
            case 5:
                //exit the game
                canvas.midlet.exit();
                return;
        }
    }

    //handle keypad/menu keys
    public final void handleKey(int key) {
        // The confirm key and '*' skip all handling here. keyCancel and '#' act as back.
        // pendingInput is cleared after every key, whichever branch ran.
        if (key != canvas.keyConfirm && key != '*') //if the key being pressed isnt the confirm key or the help key
        {
            if ((key != canvas.keyCancel) && (key != '#')) {

                //listen to the up key
                if (key == Canvas.KEY_NUM2) {
                    //cycle through menu options in menus
                    switch (state) {
                        // Adding 5 then taking mod 6 steps back by one with wrap: 0 becomes 5, 3
                        // becomes 2. It stays non-negative, because Java % keeps the sign of the
                        // dividend.
                        case 1:
                            //move up and wrap with 6 (num of options) if there's a continue button
                            if (showContinue) {
                                //decrement the menu index
                                menuIndex = (menuIndex + 5) % 6;
                            } else {
                                //only decrement but bounce if at top
                                menuIndex--;

                                //just setting to 6 will not do, its ugly when going up with no continue button
                                if (menuIndex == 0) {
                                    menuIndex = 5;
                                } else if (menuIndex == 6) {
                                    menuIndex = 5;
                                }
                            }
                            break;
                        case 2:
                            //cycle through focus on sound/vibrate
                            if (optionFocus == 0) {
                                optionFocus = 1;
                            } else if (optionFocus == 1) {
                                optionFocus = 0;
                            }
                            break;
                        case 3:
                            //move help up/down
                            if (helpText.selected) {
                                // Scrolling up moves the text down one line. The check below keeps
                                // labelY from going past Y, the top position.
                                helpText.labelY += TextUtils.lineHeight;
                                //make sure that we're not > the original text offset
                                if (helpText.labelY > helpText.Y) {
                                    helpText.labelY = helpText.Y;
                                }
                            }
                            break;
                    }
                    //clear any clicks pending from before the screen was interactable
                    canvas.pendingInput = 0;
                } else if (key == Canvas.KEY_NUM8) {
                    //cycle through the menu
                    switch (state) {
                        // With continue shown, (menuIndex + 1) % 6 wraps 5 back to 0, the continue
                        // entry.
                        case 1:
                            //increment menu index but mod with 6 (num of options) if there's a continue button
                            if (showContinue) {
                                //increment the menu index
                                menuIndex = (menuIndex + 1) % 6;
                            } else {
                                //increment the menu index, bounce if at the bottom
                                menuIndex++;
                                // Without continue, the index cycles through 1 to 5 and skips 0.
                                if (menuIndex == 6) {
                                    menuIndex = 1;
                                }
                            }
                            break;
                        case 2:
                            //cycle through focus on sound/vibrate
                            if (optionFocus == 0) {
                                optionFocus = 1;
                            } else if (optionFocus == 1) {
                                optionFocus = 0;
                            }
                            break;
                        case 3:
                            //move help text up/down
                            if (helpText.selected) {
                                helpText.labelY -= TextUtils.lineHeight;
                                //make sure that we don't scroll past the end of the text
                                if (helpText.labelY - helpText.Y < (-(helpMaxScroll * TextUtils.lineHeight - helpText.height))) {
                                    helpText.labelY = helpText.Y - (helpMaxScroll * TextUtils.lineHeight - helpText.height);
                                }
                            }
                            break;
                    }
                } else if (key == Canvas.KEY_NUM5) {
                    //listen to the "confirm"/"fire" keys
                    switch (state) {
                        case 1:
                            activateSelection();
                            break;
                        case 2:
                            if (optionFocus == 0) {
                                soundOn = !soundOn;
                            } else if (optionFocus == 1) {
                                vibrateOn = !vibrateOn;
                            }
                            break;
                    }
                }
            } else //listen to the back/cancel key
            {
                // Back from options, help or about rebuilds the main menu. Back on the splash or
                // main screen does nothing.
                switch (state) {
                    //go back from all menu screens to the main one
                    case 3:
                    case 2:
                    case 4:
                        //go back to the main menu
                        layoutMenu();
                        break;
                }
            }
        } else {
            //clear any pending clicks
            canvas.pendingInput = 0;
        }
        //clear any clicks pending from before the screen was interactable
        canvas.pendingInput = 0;
    }
}
