package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Image-based button functionality. Handles consistent interactive
 * behaviour, drawing & updating of all buttons in the game.
 *
 */
public final class Button {
    //button position & size
    int X;
    int Y;
    int width;
    int height;

    //button state
    byte state = 0;
    /**
     * state (0 idle, 1 pressed) indexes images and colors, so it must stay 0 or 1. A colour of -1
     * means no fill. Every constructor sets kind to 1, so the pixel test for kind 2 is not taken.
     */
    private byte kind = 1;

    //image variables
    Image[] images;
    private Sprite imageSprite;

    //button color (if its -1 we don't paint)
    private int[] colors = new int[]{0x000000, 0xff0000};

    //text label for the button
    String label = "button";
    private int labelOffset = 0;
    int labelX;
    int labelY;

    public final void setPosition(int x, int y) {
        X = x;
        Y = y;
    }

    //Single id generator for all buttons
    private static byte buttonCount;

    //whether the button has focus
    boolean selected;

    //cons
    public Button() {
        // Images are allocated but left empty and the size stays 0. A point can never fall
        // strictly inside a zero-size box, so it never collides, and paint draws nothing.
        images = new Image[2];
    }

    /**
     * upColor and downColor are the idle and pressed colours (-1 paints no fill); paint draws the
     * label 5px in from the corner. images stays null, so paint takes the colour and label branch.
     */
    public Button(int x, int y, int w, int h, int upColor, int downColor) {
        X = x;
        Y = y;
        width = w;
        height = h;
        colors[0] = upColor;
        colors[1] = downColor;
        kind = 1;
        label = "button" + ++buttonCount;
        labelX = X + 5;
        labelY = Y + 5;
    }

    //button type 1: initialize with images
    public Button(int x, int y, String img1, String img2) {
        X = x;
        Y = y;
        if (images == null) {
            images = new Image[2];
        }
        //attempt to load images, ignoring any that fail
        try {
            images[0] = Image.createImage(img1);
        } catch (Exception e) {
            //image 0 broken
        }
        try {
            images[1] = Image.createImage(img2);
        } catch (Exception e) {
            //image 1 broken
        }
        //if the image at 1 is missing (for a select) we use the state 0 image as the state 1 image
        if (images[1] == null && images[0] != null) {
            images[1] = images[0];
        }

        //take the button size from the images
        if (images[0] != null) {
            // The size comes from the first image that loaded. If both fail, width and height stay
            // 0 and the button can't be hit.
            width = images[0].getWidth();
            height = images[0].getHeight();
        } else if (images[1] != null) {
            width = images[1].getWidth();
            height = images[1].getHeight();
        }
        kind = 1;
        // buttonCount is a byte shared by all buttons. Past 127 it wraps to -128, so generated
        // labels are unique only for the first 127.
        label = "button" + ++buttonCount;
    }

    /**
     * A point is tested only while the button is idle. A hit latches state 1 and records pressY.
     * Bounds are strict: X=10 with width 20 accepts x from 11 to 29.
     */
    public final boolean collidesPoint(int x, int y) {
        boolean collides = false;
        //test for collision only if we are not already clicked
        if (state == 0) {
            //test for collision based on the kind
            if (kind == 2 && images != null) {
                //image based collision testing
                if (imageSprite == null) {
                    // A 2x2 sprite is the probe for pixel-level collision against the button
                    // image.
                    imageSprite = new Sprite(Image.createImage(2, 2));
                }
                imageSprite.setPosition(x, y);
                if (images[0] != null) {
                    collides = imageSprite.collidesWith(images[0], X, Y, true);
                } else {
                    collides = imageSprite.collidesWith(images[1], X, Y, true);
                }
            } else {
                //rectangular click regions
                collides = x > X && x < X + width && y > Y && y < Y + height;
            }
            //change states if we're collides 
            if (collides) {
                //change selection state
                state = 1;
                //remember the Y that was pressed (for release deselect/reselect)
                pressY = y;
            }
        }
        return collides;
    }

    int pressY;


    /**
     * Returns true only after an earlier press whose release point is still inside. When the
     * button was pressed, it always ends in state 0.
     */
    public final boolean release(int x, int y) {
        //if we were pressed before
        if (state == 1) {
            //reset state to 0 (prepare for the collision test) for a fair evaluation
            state = 0;
            //apply the collision test (which will set the new state)
            collidesPoint(x, y);
            //if after the test we are still state 1 (selection event completed)
            if (state == 1) {
                //reselect
                state = 0;
                //signal release event
                return true;
            }
        }
        //default no collision response
        return false;
    }

    public final void paint(Graphics g) {
        //if the button has images we draw the image
        if (images != null) {
            //if the image exists
            if (images[state] != null) {
                // Image buttons draw only their image, never the label.
                g.drawImage(images[state], X, Y, Graphics.LEFT | Graphics.TOP);
            }
        } //otherwise draw button's colour
        else {
            if (colors[state] != -1) {
                g.setColor(colors[state]);
                g.fillRect(X, Y, width, height);
            }
            //draw font label on top
            g.setColor(0x000000);
            g.drawString(label, labelX, labelY, Graphics.LEFT | Graphics.TOP);
        }
    }
}
