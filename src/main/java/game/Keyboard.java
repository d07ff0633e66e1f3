/*
 * Draws an on-screen letter grid and moves a cursor over it from direction and numeric keys,
 * appending the chosen letter to the shared name in MultiOutPut or deleting its last letter. paint
 * reads the cursor position that run updates, and run returns false once the wide key at the
 * bottom right is confirmed.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class Keyboard  {
	int BOARDX1,BOARDY1,
    BOARDX2,BOARDY2;
	int namex=0,namey=0;
	private int maxlength;
	private MultiOutPut mu;
	private int xpos=0,ypos=0;
	private Image2 back=null;
	private int SCREENWIDTH;
	private int SCREENHEIGHT;
	
	public Keyboard(int width,int height,int x1,int y1,int x2,int y2,int x,int y,MultiOutPut _mu,
			String bg,int max)
	{
		mu=_mu;
		mu.sName="";
		SCREENWIDTH=width;
		SCREENHEIGHT=height;
		maxlength=max;
		BOARDX1=x1;
		BOARDX2=x2;
		BOARDY1=y1;
		BOARDY2=y2;
		namex=x;
		namey=y;
	}	
	public void paint(Graphics g) {
		

		int w=BOARDX2-BOARDX1;
		int h=BOARDY2-BOARDY1;
		char c='A';
		int kw=w/7;		
		int xx=kw/2-mu.iCharSizeX/2;
		int kh=h/4;		
		int yy=kh/2-mu.iCharSizeY/2;
		// A 7 by 4 grid without the last two cells of the bottom row holds 26 letters, A to Z;
		// those two cells form one wide key.
		for (int y=0;y<4;y++) {
			for (int x=0;x<7;x++) {
				if (x<5||y<3) {
					mu.printKeyboardChar(g,BOARDX1+xx+x*kw,BOARDY1+yy+y*kh,c);
					c++;
				}
			}
		}
		mu.print(g,BOARDX1+xx+5*kw-2,BOARDY1+yy+3*kh,389);
		// Resets the clip to the full screen so the cursor frame is not cut off by an earlier
		// clip.
		g.setClip(0,0,SCREENWIDTH,SCREENHEIGHT);
		int kx=BOARDX1+xpos*kw;
		int ky=BOARDY1+ypos*kh+1;
		int kkw=kw-2;int kkh=kh-4;
		if ((xpos==5||xpos==6)&&ypos==3) {
			kkw=kw*2-3;
			kx=BOARDX1+5*kw;
		}
		g.setColor(0,0,0);g.drawRect(kx,ky,kkw,kkh);


		mu.print(g,namex,namey,388);
		mu.printKeyboardName(g,namex+mu.sTrad[388].length()*mu.iCharSizeX,namey);
		mu.print(g,0,0,0,Graphics.BOTTOM);
		mu.print(g,0,0,390,Graphics.BOTTOM|Graphics.RIGHT);
	}
	boolean run() {
		boolean bUpdate=false;
		if (mu.left||
				mu.key_num[1]||mu.key_num[4]||mu.key_num[7]
		) {
			bUpdate=true;
			// On the bottom row the wide key spans columns 5 and 6, so moving left from 6 lands on
			// 4 and moving right from 5 wraps to 0. Numeric keys 1, 3, 7 and 9 move diagonally.
			if (ypos==3&&xpos==6) xpos=5;
			if (--xpos<0) xpos=6;
		}
		if (mu.right||
				mu.key_num[3]||mu.key_num[6]||mu.key_num[9]
		) {
			bUpdate=true;
			if (ypos==3&&xpos==5) xpos=-1;
			if (++xpos>6) xpos=0;
		}
		if (mu.up||
				mu.key_num[1]||mu.key_num[2]||mu.key_num[3]
		) {
			bUpdate=true;
			if (--ypos<0) ypos=3;
		}
		if (mu.down||
				mu.key_num[7]||mu.key_num[8]||mu.key_num[9]
		) {
			bUpdate=true;
			if (++ypos>3) ypos=0;
		}
		if (mu.menu_left||mu.key_num[5]) {
			bUpdate=true;

			if ((xpos==5||xpos==6)&&ypos==3) return false;

			// The letter index is column plus row times 7, so column 2 on row 1 gives 'J'. The
			// first letter is upper case and later ones lower case, up to maxlength.
			if (mu.sName.length()<maxlength) {
				if (mu.sName.length()==0) 
					mu.sName+=""+(char)('A'+xpos+ypos*7);
				else mu.sName+=""+(char)('a'+xpos+ypos*7);
			}
		}
		if (mu.menu_right) {mu.menu_right=false;
			if (mu.sName.length()>0)
				mu.sName=mu.sName.substring(0,mu.sName.length()-1);
		}
		if (bUpdate) {
			// Clearing the key flags keeps one press from acting again on the next call.
			mu.resetKeys();
		}
		return true;
	}
}
