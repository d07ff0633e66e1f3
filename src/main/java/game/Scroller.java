/*
 * Keeps a tile map scrolling by holding a buffer image one tile wider and taller than the screen,
 * used as a ring of tile cells. setScrollerPos fills every cell from the map at a pixel position.
 * up, down, left and right then move a sub-tile offset, and on each tile crossing they redraw only
 * the row or column entering the view, into the cell slot the leaving one used. paint draws the
 * buffer four times, shifted by the ring origin, so the wrapped parts join on screen. loadMap and
 * loadTileSet must run before the movement methods, which index map and draw from the tileset
 * loaded last.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Scroller {

    Image[] ITiles = new Image[NOFTILESETS];
    int iTileSize;// TILE-Image WITDH  
    int PIXELWIDTH;
    int PIXELHEIGHT;
    public int iMapLoaded = -1;
    InputStream is;
    byte[] b = new byte[160];
    /**
     * Builds a little-endian 16-bit value: b1 is the unsigned low byte and b2 the signed high
     * byte, so b1=-1, b2=1 gives 255+256=511, while b2=-1 makes the result negative.
     */
    short b2toS(byte b1, byte b2) {
        int i1=0;
        if (b1 < 0) {
            i1=256+b1;
        } else {
            i1=b1;
        }
        return (short)(i1+(b2<<8));
    }
    /**
     * Returns at once when the same map number is already loaded. The stream holds a 4-byte
     * header, then each row of tiles as little-endian shorts, then a 2-byte object count, then
     * three bytes per object.
     */
    void loadMap(int iInpMapToLoad) {
        if (iMapLoaded==iInpMapToLoad)
            return;
        iMapLoaded=iInpMapToLoad;
        is = getClass().getResourceAsStream("/level/map"+iInpMapToLoad+".m2b");
        if (is == null) {
            System.out.println("Could not find map /level/map"+iInpMapToLoad+".m2b    !!!!!!");            
        }          
        try {
            is.read(b,0,4);
            // Width and height each come from one header byte. They must fit the 80-by-80 map
            // array, and a row of width*2 bytes must fit the 160-byte buffer b.
            iMapTileWi = b[0];
            iMapTileHe = b[2];
            short i2;
            for (int i1 = 0; i1 < iMapTileHe; i1++) {
                is.read(b,0,iMapTileWi*2);                
                i2=0;                
                for (int i3 = 0; i3 < iMapTileWi; i3++) {
                    // map is indexed [x][y], and each byte pair is one tile index.
                    map[i3][i1]=b2toS(b[i2],b[i2+1]);
                    i2+=2;
                }
            }
            is.read(b,0,2);
            // The bytes are swapped compared with the tiles: b[0] is the high byte of the count.
            int iNofObjects=b2toS(b[1], b[0]);
            iNofLayer1=0;
            int i1;
            for (i1=0;i1<iNofObjects;i1++) {
                is.read(b,0,3);                
                // Each object stores its three bytes as unsigned values (0..255) in consecutive
                // shorts, with the third lowered by 61. sLayer1 holds 240 shorts, so at most 80
                // objects fit.
                sLayer1[iNofLayer1++]=b2toS(b[0],(byte)0);
                sLayer1[iNofLayer1++]=b2toS(b[1],(byte)0);
                i2=b2toS(b[2],(byte)0);
                i2-=61;                                                             // FIX - YPOS...
                sLayer1[iNofLayer1++]=i2; 
            }
        } catch (IOException e) {
            System.out.println("LoadMap Exception: "+e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }

        // iNofLayer1 counted shorts while loading; dividing by 3 gives the number of objects, so 9
        // shorts become 3.
        iNofLayer1 /= 3;

    }

    private static final int MAPMAXSIZE = 80;  // max w/h in tiles
    private static final int MAXNOFLAYER1 = 240;
    private static final int NOFTILESETS = 7;
    /**
     * Indexed by tileset number. loadTileSet keeps a persistent set's image cached after switching
     * away and drops the others.
     */
    private static final boolean[] bTileSetPersistant = {true,true,false,false,false,false,false};  // true =tileset is NOT released

    public short[][] map;
    public short[] sLayer1 = new short[MAXNOFLAYER1]; // 3 values per object, maximum 80 objects

    Image IBack = null;
    Graphics gBack = null;
    /**
     * Map tile at the view's top-left corner; the next pair is the pixel offset within that tile,
     * kept in 0..iTileSize-1.
     */
    int iMapXTilePos, iMapYTilePos;
    int iMapDXPos, iMapDYPos;
    int mapXTilePos, mapYTilePos;
    int iScrollWi, iScrollHe;
    int iTileWi, iTileHe;
    int iMapTileWi, iMapTileHe;

    public int iNofLayer1;
    int iTilesTileWi = 1;
    int iTilesTileHe = 1;

    private int iTileSetLoaded = -1;
    /**
     * Frees the previous tileset's image unless it is marked persistent, then creates the
     * requested image only when none is cached.
     */
    void loadTileSet(int iInpTileSetToLoad){

        if (iTileSetLoaded == iInpTileSetToLoad) return;    // LOADED ALREADY
        if (iTileSetLoaded != -1 && !bTileSetPersistant[iTileSetLoaded]) {        // IF PREVIOUS TILESET NON PERS RELEASE
            ITiles[iTileSetLoaded] = null;
        }
        iTileSetLoaded = iInpTileSetToLoad;

        if (ITiles[iTileSetLoaded] == null) {
            try {
                ITiles[iTileSetLoaded] = Image.createImage("/gfx/tileset" + iTileSetLoaded + ".png");
            } catch (Exception e) {
                System.out.println("LoadTiles Exception: " + e);
            }
        }
        // Tiles per row and column of the tileset image, used by drawTile to locate a tile
        // index; a cached tileset needs its own again.
        iTilesTileWi = ITiles[iTileSetLoaded].getWidth() / iTileSize;
        iTilesTileHe = ITiles[iTileSetLoaded].getHeight() / iTileSize;
    }

    public Scroller(int inpPIXELWIDTH, int inpPIXELHEIGHT, int inpTILESIZE) {
        PIXELWIDTH = inpPIXELWIDTH;
        PIXELHEIGHT = inpPIXELHEIGHT;
        iTileSize = inpTILESIZE;
        // Buffer size is the screen rounded up to whole tiles plus one extra tile, so a partly
        // scrolled view stays covered: width 176 with 16-pixel tiles gives 175/16+2=12 tiles, or
        // 192 pixels.
        iScrollWi = (inpPIXELWIDTH - 1) / iTileSize + 2;
        iScrollWi *= iTileSize;
        iScrollHe = (inpPIXELHEIGHT - 1) / iTileSize + 2;
        iScrollHe *= iTileSize;
        iTileWi = iScrollWi / iTileSize;
        iTileHe = iScrollHe / iTileSize;
        try {
            IBack = Image.createImage(iScrollWi, iScrollHe);
        } catch (Exception e) {
            System.out.println("Scroller Constructor Exception: " + e);
        }
        gBack = IBack.getGraphics();
        map=new short[MAPMAXSIZE][MAPMAXSIZE];
        int i1=0;
        for (i1=0;i1<NOFTILESETS;i1++)
            ITiles[i1]=null;
    }

    /**
     * Clips to the destination cell and draws the whole tileset offset so only the wanted tile
     * shows. With 4 tiles per tileset row, index 5 comes from column 1, row 1.
     */
    private void drawTile(int iMapDstXpos, int iMapDstYpos, int iTileImgIndex) {
        int i1 = iMapDstXpos * iTileSize;
        int i2 = iMapDstYpos * iTileSize;
        gBack.setClip(i1, i2, iTileSize, iTileSize);
        gBack.drawImage(ITiles[iTileSetLoaded], 
                    i1-((iTileImgIndex % iTilesTileWi) * iTileSize),   // tileset XSrcPos
                    i2-((iTileImgIndex / iTilesTileWi) * iTileSize), 0); // tileset ySrcPos
    }

    /**
     * Each full tile of movement draws map row iMapYTilePos+iTileHe into the ring row of the row
     * leaving at the top, then advances. At the map's bottom edge the offset is held at
     * iTileSize-1 instead.
     */
    void down(int inpValue) {
        iMapDYPos += inpValue;
        while (iMapDYPos >= iTileSize) {
            iMapDYPos -= iTileSize;
            if (iMapYTilePos < iMapTileHe - iTileHe) {                
                int iDstXPos = iMapXTilePos % iTileWi;
                int iDstYPos = iMapYTilePos % iTileHe;
                for (int i1 = 0; i1 < iTileWi; i1++) {
                    drawTile(iDstXPos, iDstYPos, map[iMapXTilePos + i1][iMapYTilePos + iTileHe]);
                    iDstXPos++;
                    iDstXPos %= iTileWi;
                }
                iMapYTilePos++;
            } else {
                iMapDYPos = iTileSize - 1;
            }

        }
    }

    /**
     * Mirror of right: the column left of the view, iMapXTilePos-1, is drawn into its ring column,
     * which is the slot the rightmost column used. At x 0 the offset stops at 0.
     */
    void left(int inpValue) {
        iMapDXPos -= inpValue;
        while (iMapDXPos < 0) {
            iMapDXPos += iTileSize;
            if (iMapXTilePos > 0) {
                int iDstYPos = iMapYTilePos % iTileHe;
                int iDstXPos = (iMapXTilePos - 1) % iTileWi;
                for (int i1 = 0; i1 < iTileHe; i1++) {
                    drawTile(iDstXPos, iDstYPos, map[iMapXTilePos - 1][iMapYTilePos + i1]);
                    iDstYPos++;
                    iDstYPos %= iTileHe;
                }
                iMapXTilePos--;
            } else {
                iMapDXPos = 0;
            }
        }
    }

    /**
     * The ring origin cell (tile position modulo buffer size) must land at the screen corner. The
     * buffer is therefore shifted left and up by it plus the sub-tile offset, then drawn again one
     * width right, one height down and diagonally to fill the wrapped part.
     */
    void paint(Graphics g, int inpOffsetX, int inpOffsetY) {
        
        int ix = inpOffsetX;
        int iy = inpOffsetY;
        ix += -(iMapXTilePos % iTileWi) * iTileSize - iMapDXPos;
        iy += -(iMapYTilePos % iTileHe) * iTileSize - iMapDYPos;
        g.drawImage(IBack, ix, iy, 0);
        ix += iScrollWi;
        g.drawImage(IBack, ix, iy, 0);
        iy += iScrollHe;
        g.drawImage(IBack, ix, iy, 0);
        ix -= iScrollWi;
        g.drawImage(IBack, ix, iy, 0);
    }

    void right(int inpValue) {
        iMapDXPos += inpValue;
        while (iMapDXPos >= iTileSize) {
            iMapDXPos -= iTileSize;
            // Only advances while the view's right edge stays inside the map width.
            if (iMapXTilePos < iMapTileWi - iTileWi) {                
                int iDstYPos = iMapYTilePos % iTileHe;
                int iDstXPos = iMapXTilePos % iTileWi;
                for (int i1 = 0; i1 < iTileHe; i1++) {
                    drawTile(iDstXPos, iDstYPos, map[iMapXTilePos + iTileWi][iMapYTilePos + i1]);
                    iDstYPos++;
                    iDstYPos %= iTileHe;
                }
                iMapXTilePos++;
            } else {
                iMapDXPos = iTileSize - 1;
            }
        }
    }

    /**
     * Splits a pixel position into tile and sub-tile parts, so 37 with 16-pixel tiles gives tile
     * 2, offset 5. It then redraws every buffer cell, putting map tile (x, y) at ring cell (x mod
     * iTileWi, y mod iTileHe), which is where later scroll steps expect it. The view plus buffer
     * must fit inside map.
     */
    void setScrollerPos(int inpX, int inpY) {
        iMapDXPos = inpX % iTileSize;
        iMapDYPos = inpY % iTileSize;
        iMapXTilePos = inpX / iTileSize;
        iMapYTilePos = inpY / iTileSize;
        mapXTilePos = inpX / iTileSize;
        mapYTilePos = inpY / iTileSize;
        int iDstXPos = mapXTilePos % iTileWi;
        int iDstYPos = mapYTilePos % iTileHe;
        for (int iMapYPos = 0; iMapYPos < iTileHe; iMapYPos++) {
            for (int iMapXPos = 0; iMapXPos < iTileWi; iMapXPos++) {
                drawTile(iDstXPos, iDstYPos, map[iMapXPos + iMapXTilePos][iMapYPos + iMapYTilePos]);
                iDstXPos++;
                iDstXPos %= iTileWi;
            }
            iDstYPos++;
            iDstYPos %= iTileHe;
        }
    }

    void up(int inpValue) {
        iMapDYPos -= inpValue;
        while (iMapDYPos < 0) {
            iMapDYPos += iTileSize;
            // At the top edge the offset is clamped to 0 instead of moving into row -1.
            if (iMapYTilePos > 0) {                
                int iDstXPos = iMapXTilePos % iTileWi;
                int iDstYPos = (iMapYTilePos - 1) % iTileHe;
                for (int i1 = 0; i1 < iTileWi; i1++) {
                    drawTile(iDstXPos, iDstYPos, map[iMapXTilePos + i1][iMapYTilePos - 1]);
                    iDstXPos++;
                    iDstXPos %= iTileWi;
                }            
                iMapYTilePos--;
            } else {
                iMapDYPos = 0;
            }

        }
    }
}
