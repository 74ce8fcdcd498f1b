package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Entry point of the game. It owns the one BoardCanvas and the "SCORE" record store, where each
 * record holds one score as a 4-byte int.
 */
public class ALineThreeMidlet extends MIDlet {
    public static BoardCanvas canvas;   //main canvas of game

    Display display;                    //used to make this midlet occupy the screen
    private int highScore;

    /** Initialize the game canvas. */
    public ALineThreeMidlet() {
        // The canvas gets this midlet so menu code can reach exit() through it. It is built before
        // the display is fetched and the scores are read.
        canvas = new BoardCanvas(this);
        display = Display.getDisplay(this);
        getHighScores();
    }

    public void startApp() {
        display.setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean destroy) {
    }

    /**
     * destroyApp runs before notifyDestroyed, so any shutdown work placed there still runs while
     * the midlet is alive.
     */
    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void vibrate() {
        // Vibration follows the menu option. The argument to Display.vibrate is a duration in
        // milliseconds.
        if (canvas.menuScreen.vibrateOn) {
            try {
                display.vibrate(300);
            } catch (Exception e) {
                display.vibrate(300);
            }
        }
    }

    public void getHighScores() {
        RecordStore rs;

        try {
            // Passing true creates the store on first launch, so that launch sees zero records and
            // writes the default.
            rs = RecordStore.openRecordStore("SCORE", true);
            //check if no records have been made yet
            if (rs.getNumRecords() == 0) {
                //create default records
                ByteArrayOutputStream bo = new ByteArrayOutputStream(60);
                DataOutputStream bw = new DataOutputStream(bo);
                // writeInt always writes exactly 4 bytes, so each record is 4 bytes long.
                bw.writeInt(0);
                bw.flush();
                bw.close();
                byte abyte[] = bo.toByteArray();
                bo.close();
                //add a single default score
                rs.addRecord(abyte, 0, abyte.length);

            } else {
                //read the records from the last one down; the first record ends up as the high score
                for (int y = rs.getNextRecordID() - 1; y > 0; y--) {
                    // RMS record IDs start at 1, which is why the loop stops before 0. An ID that
                    // can't be read throws and ends the whole read through the catch.
                    byte abyte[] = rs.getRecord(y);
                    DataInputStream readStream = new DataInputStream(  //reader for the stream
                            new ByteArrayInputStream(abyte, 0, abyte.length));    //data stream

                    highScore  = readStream.readInt();
                    readStream.close();
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            //something went wrong, keep the current score
        }
    }

    public void resetHighScore() {
        try {
            //reset the stored high score to the default
            RecordStore recordStore = RecordStore.openRecordStore("SCORE", true);
            ByteArrayOutputStream bo = new ByteArrayOutputStream(60);
            DataOutputStream bw = new DataOutputStream(bo);
            //reset the score

            highScore = 0;
            bw.writeInt(0);

            bw.flush();
            bw.close();
            byte abyte[] = bo.toByteArray();
            bo.close();
            // This overwrites record 1, the record created on first launch. If record 1 does not
            // exist, setRecord throws and the exception is swallowed.
            recordStore.setRecord(1, abyte, 0, abyte.length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            //something went wrong with resetting records for some reason
        }
    }

    public void setHighScore(int highScore) {
        this.highScore = highScore;
        try {
            RecordStore rs = RecordStore.openRecordStore("SCORE", true);
            // Records 1 to 5 all get the same value; only the records that were added are set.
            for (int i = 1; i < 6 && i < rs.getNextRecordID(); i++) {
                ByteArrayOutputStream bo = new ByteArrayOutputStream(60);
                DataOutputStream bw = new DataOutputStream(bo);


                bw.writeInt(highScore);

                bw.flush();
                bw.close();
                byte abyte[] = bo.toByteArray();
                bo.close();
                rs.setRecord(i, abyte, 0, abyte.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            //something went wrong with saving records for some reason
        }
    }
}
