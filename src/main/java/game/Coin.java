package game;

/**
 * One coin of the board. It is drawn at x, y and stands on board point pointIndex, or beside the
 * board while pointIndex is -1.
 */
final class Coin {
    //where the coin is drawn
    int x;
    int y;

    //board point the coin stands on, -1 beside the board
    byte pointIndex = -1;
    //number of formed lines the coin belongs to
    int lineCount;
    //set once the opponent has knocked the coin off
    boolean removed;
    //index into the coin images
    int imageIndex;

    Coin(int x, int y, int imageIndex) {
        this.x = x;
        this.y = y;
        this.imageIndex = imageIndex;
    }
}
