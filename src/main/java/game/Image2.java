/*
 * Wraps one image resource, split into a px by py grid of equal frames, and draws either the whole
 * image or a single frame clipped out of it. The image is loaded in the constructor when asked, or
 * lazily on the first draw. A failed load leaves loaded false, so each later draw tries again and
 * draws nothing. The overloads that take flags shift the position against the 176 by 208 screen
 * before calling the plain overloads.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Image2 {
    private boolean bNokiaFlip = false;
    private String name; 
    private int px = 1;
    private int py = 1; // px x py frames, all the same size.
    public int wi = 0;
    public int he = 0;
    /**
     * Frame size is width / px and height / py with integer division, set by load.
     */
    public int dx = 1;
    public int dy = 1;
    public boolean loaded;
    public Image im;
    public Image im2;  // transparant
    public int SCREENWIDTH = 176;
    public int SCREENHEIGHT = 208;
 	
    public Image2(String name, int px, int py, boolean bLoad) {
        this.name = name;
        this.px = px;
        this.py = py;
        im = null;
        loaded = false;
        if (bLoad) {
            this.load();
        }
    }

    public void NokiaFlip() {
        // double the number of frame rows
        py = py << 1;
    } // end of NokiaFIlp

    /**
     * The next draw reloads the image from its path.
     */
    public void deLoad() {
        im = null;
        loaded = false;
    }

    public void draw(Graphics g, int x, int y, int flags) {
        int xo = 0;
        int yo = 0;
        if (!loaded) {
            this.load();
        }
        if (loaded) {
            // BOTTOM and RIGHT place the image against the screen edge and make x and y offsets;
            // with RIGHT, dx = 16 and x = -1, the image lands at 176 - 16 - 1 = 159. The centring
            // bits are checked afterwards and override these. Offsets use the frame size, which
            // equals the image size for a 1 by 1 grid.
            if ((flags & Graphics.BOTTOM) != 0) {
                yo = SCREENHEIGHT - dy;
            }
            if ((flags & Graphics.RIGHT) != 0) {
                xo = SCREENWIDTH - dx;
            }

            // 2 centres horizontally, 1 centres vertically
            if ((flags & 2) != 0) {
                xo = (SCREENWIDTH - dx) / 2;
            }
            if ((flags & 1) != 0) {
                yo = (SCREENHEIGHT - dy) / 2;
            }
            this.draw(g, x + xo, y + yo);

        }
    }

    public void draw(Graphics g, int x, int y) {
        if (!loaded) {
            this.load();
        }
        if (loaded) {
            // Clip and anchor 0 draw the whole image with its top-left corner at x, y, and the
            // clip is left set.
            g.setClip(x, y, wi, he);
            g.drawImage(im, x, y, 0);
        }
    }

    public void drawFrame(Graphics g, int x, int y, int fr) {
        boolean bTransparant = false;
        if (!loaded) {
            this.load();
        }
        if (loaded) {
            // The image is shifted so that frame column fr % px and row fr / px fall inside the
            // clip at x, y. With px = 4, dx = 16 and fr = 3 it moves left by 48. A negative fr
            // gives a negative remainder, which is negated.
            g.setClip(x, y, dx, dy);
            int cx = fr % this.px;
            if (cx < 0) {
                cx = -cx; // reflect
            }
            x -= cx * dx;
            y -= (fr / this.px) * dy;
            if (bTransparant) {
                g.drawImage(im2, x, y, 0);
            } else {
                g.drawImage(im, x, y, 0);

            }

        }
    }

    /**
     * Applies the same edge and centring offsets as draw, using frame size.
     */
    public void drawFrame(Graphics g, int x, int y, int fr, int flags) {
        int xo = 0;
        int yo = 0;
        if (!loaded) {
            this.load();
        }
        if (loaded) {
            if ((flags & Graphics.BOTTOM) != 0) {
                yo = SCREENHEIGHT - dy;
            }
            if ((flags & Graphics.RIGHT) != 0) {
                xo = SCREENWIDTH - dx;
            }

            // 2 centres horizontally, 1 centres vertically
            if ((flags & 2) != 0) {
                xo = (SCREENWIDTH - dx) / 2;
            }
            if ((flags & 1) != 0) {
                yo = (SCREENHEIGHT - dy) / 2;
            }
            this.drawFrame(g, x + xo, y + yo, fr);
        }
    }

    public boolean load() {
        // Any exception, such as a missing resource, sets loaded to false; im is replaced only
        // when createImage succeeds.
        try {
            im = Image.createImage(name);
            wi = im.getWidth();
            he = im.getHeight();
            dx = im.getWidth() / px;
            dy = im.getHeight() / py;
            loaded = true;

        } catch (Exception e) {
            loaded = false;
        }

        return loaded;
    }
}
