/*
 * Loads one font image and two number images from bundled resources into arrays when an ImageBank
 * is constructed.
 */
package game;

import javax.microedition.lcdui.Image;

public final class ImageBank {
    private Image[] fontImages;
    private Image[] numberImages;

    /**
     * Create a new image bank.
     */
    public ImageBank() {
        // A failed load stops the remaining loads, so if font0.png fails, numberImages stays null
        // instead of holding an array.
        try {
            //load the fonts as images
            fontImages = new Image[1];
            fontImages[0] = Image.createImage("/res/drawstring/font0.png");
            numberImages = new Image[2];
            numberImages[0] = Image.createImage("/res/drawstring/number0.png");
            numberImages[1] = Image.createImage("/res/drawstring/number1.png");
        } catch (Exception e) {
        }
    }
}
