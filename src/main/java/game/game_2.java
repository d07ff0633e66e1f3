/*
 * A MIDlet that stores the gamelet-Language application property in the shared sLang, defaulting
 * to en, and shows a GameScreen built with itself. quit either rebuilds that screen when
 * bRestartGame is set or ends the MIDlet.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class game_2 extends MIDlet {

    private GameScreen gameScreen;
    private Displayable current;
    public boolean bRestartGame=false;    
    public static String sLang = null;
    
    public game_2() {        
        String sInpLang=getAppProperty("gamelet-Language");
        if (sInpLang == null) {
            sInpLang="en";
        }
        sLang=sInpLang;
    }

    public void startApp() {
        // A resume after pauseApp shows the running screen again.
        if (gameScreen == null) {
            current = Display.getDisplay(this).getCurrent();
            gameScreen = new GameScreen(this);
        }
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
    /**
     * With bRestartGame set, drops both references and requests garbage collection 100 times
     * before building and showing a fresh GameScreen; otherwise it reports destruction to the
     * platform.
     */
    public void quit() {
        if (bRestartGame) {            
            gameScreen=null;
            current=null;
            for (int i1=0;i1<100;i1++)
                System.gc();
            current = Display.getDisplay(this).getCurrent();
            gameScreen = new GameScreen(this);
            Display.getDisplay(this).setCurrent(gameScreen);
        } else {
            destroyApp(false);
            notifyDestroyed();
        }
    }

}
