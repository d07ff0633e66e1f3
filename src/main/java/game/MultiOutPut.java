/*
 * Renders localized text lines and numbers from a bitmap font sheet, tracks pressed keys as
 * boolean flags, and manages a few MIDI players. The constructor chooses a language, loads the
 * font, derives glyph metrics from it, reads that language's lines from /level/trad.txt and
 * precomputes each line's pixel width. The anchored print resolves a screen-relative offset from
 * those widths and calls the index print. The index print draws a per-line image if one is set, or
 * passes the line's text to the string renderer, which clips one font cell per glyph. Music slots
 * are filled by loadMidiWaveFile, and the start and stop methods act on the slot that startMusic
 * last remembered.
 */
package game;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MultiOutPut implements SoundListener{
	
	/**
	 * Per-line images indexed like sTrad; a non-null entry is drawn in place of the line's text.
	 */
	private Image2 []images;
	
	private final static int MAXNOFMIDIWAVES = 5;
	/**
	 * Capacity of sTrad, iTradSize and images, so translation indexes must stay below it.
	 */
	private static int MAXNOFTRADS=500+20;
	
	private static final String sGfx = "/gfx/";
	
	public int SCREENHEIGHT;
	public int SCREENWIDTH;

	/**
	 * Each action has a pair of codes at indexes 2k and 2k+1, and a key matches the action if it
	 * equals either code.
	 */
	int []codes={
			-1,1,//up
			-2,6,//down
			-3,2,//left
			-4,5,//right
			-5, -6,//menu_left
			-7,-8,//menu_right
	};
	
	public int iCharSizeX;
	public int iCharSizeY;
	
	private int iCharSpacingX;
	private int iCharSpacingY;

	/**
	 * The advance is the cell width plus this delta, so glyphs overlap by two pixels: a
	 * 130-px-wide sheet gives 10-px cells, an 8-px advance and a 5-px space.
	 */
	private int iDrawCharDeltaSizeX=-2;
	private int iDrawCharDeltaSizeY=1;
	
	
	private int iSpaceSize=0;	
	
	private int []iTradSize;
	private int iNofTrads = 0;
    boolean[] key_num=new boolean[10];
	boolean down=false, left=false, right=false,menu_left=false, menu_right=false,up=false;

	public String sName="";
Image imFont=null;
	public MultiOutPut(int targetX, int targetY) {
		SCREENWIDTH = targetX;
		SCREENHEIGHT= targetY;

		sTrad=new String[MAXNOFTRADS];
		iTradSize=new int[MAXNOFTRADS];

		images=new Image2[MAXNOFTRADS];
		for (int i=0;i<MAXNOFTRADS;i++){
			images[i]=null;
		}
		
		// Language comes first from game_2.sLang, then from the platform locale, and otherwise
		// falls back to "en".
		sLanguage=game_2.sLang;
		
		if (sLanguage==null){
			sLanguage = System.getProperty("microedition.locale");
		}
		
		if (sLanguage==null){
			sLanguage="en";
		}
		{
			try
			{
				imFont=Image.createImage("/gfx/RegularFont.png");		
			}
			catch (IOException e) 
			{
				System.out.println("Didnt find the font file (.png)");
			}
		}
		
		// the font image is a grid of 13 x 6 glyphs
		iCharSizeX=imFont.getWidth()/13;
		iCharSizeY=imFont.getHeight()/6;
		
		
		iCharSpacingX=iCharSizeX+iDrawCharDeltaSizeX;
		iCharSpacingY=iCharSizeY+iDrawCharDeltaSizeY;
		
		iSpaceSize=(iCharSpacingX/2)+1;

		
		loadTrad();
		
		// The flag is reset on every character, so only the last character decides the correction:
		// if it is not a space, the two overlap pixels are added back so the last glyph counts its
		// full cell. "AB" gives 8+8+2 = 18.
		boolean bSomethingButSpace=false;
		for (int t=0;t<iNofTrads;t++){
			iTradSize[t]=0;
			for (int c=0;c<sTrad[t].length();c++){
				bSomethingButSpace=false;

				if (sTrad[t].charAt(c)==' '){
					iTradSize[t]+=iSpaceSize;
				}
				else{
					bSomethingButSpace=true;
					iTradSize[t]+=iCharSpacingX;
				}
				
			}
			
			if (bSomethingButSpace==true){
				iTradSize[t]-=iDrawCharDeltaSizeX;
			}
		}

		resetKeys();
		
		// Both arrays hold one slot per music index; streams keeps the source of each player.
		players=new Player[MAXNOFMIDIWAVES];
		

		
		for (int i = 0; i < MAXNOFMIDIWAVES; i++) players[i] = null;
		
		streams=new InputStream[MAXNOFMIDIWAVES];
		
		System.gc();

	}//constructor end

	
	boolean bFileExists(String sFileName){
		
		if (null==getClass().getResourceAsStream(sFileName)){
			//File was not found
			return false;
		}
		else{	
			//File was found
			return true;
		}
	}
	
	public void cheatPrint(Graphics g,
			int xpos,
			int ypos,
			String s){
		print(g,xpos,ypos,s);
	}//cheatprint end

	
	public void freeImages(){
		for (int i=0;i<iNofTrads;i++){
			if (images[i]!=null)images[i].deLoad();
		}
		
		System.gc();
	}
	
	/**
	 * Only the references are dropped; the players are not stopped or closed here.
	 */
	public void freeMusicnSFX(){
		for (int i = 0; i < MAXNOFMIDIWAVES; i++){
			players[i] = null;
		}
		System.gc();
	}


	/**
	 * Digit keys arrive as their character codes 48 to 57 and index key_num directly.
	 */
	public void keyPressed(int keyCode){	
		if(keyCode == codes[0] || keyCode ==codes[1])	up=true;
		if(keyCode == codes[2] || keyCode ==codes[3])	down=true;
		
		if(keyCode == codes[4] || keyCode ==codes[5])	left=true;
		if(keyCode == codes[6] || keyCode ==codes[7])	right=true;
		
		if(keyCode == codes[8] || keyCode ==codes[9])	menu_left=true;
		if(keyCode == codes[10] || keyCode ==codes[11])	menu_right=true;
		
		if(keyCode >= '0' && keyCode <= '9')	key_num[keyCode-'0'] = true;

	} 

	/**
	 * Mirrors keyPressed and clears the same flags.
	 */
	public void keyReleased(int keyCode){
		if(keyCode == codes[0] || keyCode ==codes[1])	up=false;
		if(keyCode == codes[2] || keyCode ==codes[3])	down=false;

		if(keyCode == codes[4] || keyCode ==codes[5])	left=false;
		if(keyCode == codes[6] || keyCode ==codes[7])	right=false;
		
		if(keyCode == codes[8] || keyCode ==codes[9])	menu_left=false;
		if(keyCode == codes[10] || keyCode ==codes[11])	menu_right=false;	 

		if(keyCode >= '0' && keyCode <= '9')	key_num[keyCode-'0'] = false;
		
	} 

	/**
	 * Creates, realizes and prefetches a player in slot musix, looping forever for -1 or playing
	 * once. Exceptions are ignored, so the slot keeps whatever was assigned before the failure.
	 */
	void loadMidiWaveFile(String sName, boolean bWave, boolean bLooping, int musix) 
	{
		try 
		{
			streams[musix] = getClass().getResourceAsStream(sName);
			if (bWave) players[musix] = javax.microedition.media.Manager.createPlayer(streams[musix], "audio/midi");
			else players[musix] = javax.microedition.media.Manager.createPlayer(streams[musix], "audio/midi");
		
			players[musix].realize();
			if (bLooping) players[musix].setLoopCount(-1);
			else players[musix].setLoopCount(1);
		
			players[musix].prefetch();
		
		} 
		catch (MediaException e) 
		{
		}
		catch (IOException e) 
		{
		}
	}
	
	/**
	 * Scans byte by byte for '[', compares the following bytes with the language code, and skips
	 * to ']'. Every line after the matching header, up to the next '[', becomes one entry in
	 * sTrad.
	 */
	boolean loadTrad(){
		iNofTrads=0;
		
		int iLangLength=sLanguage.length();
		
		byte []iIn=new byte[1];
		
		byte sActLang[]=sLanguage.getBytes();
		
		InputStream TradFile=getClass().getResourceAsStream("/level/trad.txt");

		boolean bLanguageFound=false;
		
		try {
		while (!bLanguageFound){
				TradFile.read(iIn);

				if (iIn[0]=='['){
					bLanguageFound=true;
					for (int i=0;i<iLangLength;i++){
						TradFile.read(iIn);
						if (iIn[0]!=sActLang[i]){
							bLanguageFound=false;
							i=iLangLength;
						}
					}																
					while (iIn[0]!=']'){
						TradFile.read(iIn);
					}
				}
				
			}
			String s="";
			StringBuffer s2=new StringBuffer();
			
			// These two reads consume the CR LF that ends the header line.
			TradFile.read(iIn);
			TradFile.read(iIn);
			
			while(iIn[0]!='['){
				
				TradFile.read(iIn);
				// A CR ends an entry; the first read consumes the LF and the second fetches the
				// first byte of the next line, which is appended below unless it is '['.
				if (iIn[0]==13){
					TradFile.read(iIn);
					TradFile.read(iIn);

					sTrad[iNofTrads]=s;
					s="";
					iNofTrads++;
					if (iNofTrads==MAXNOFTRADS){
						System.out.println("iNofTrads>MAXNOFTRADS !!"+" make MAXNOFTRADS bigger !(MultiOutPut Class)");
					}

				}

				if(iIn[0]!='['){
					s=s+((char)iIn[0]);
				}
			}	

			return true;		
			}
		
		catch(IOException E){
			System.out.println("ERROR: chargement trad.txt");
			return false;
		}
				
	}

	    /**
	     * Offsets are relative to the whole screen and are added to x and y. On a 128-px screen,
	     * an 18-px line centered horizontally gets xbackup (128-18)>>1 = 55. Vertical placement
	     * assumes a single line of height iCharSizeY.
	     */
	    public void print(Graphics g,
				int x,
				int y,
				int iTrad, int anchor){
	    	if (iTrad<MAXNOFTRADS){
				int xbackup=0,ybackup=0;
				
					// The image path passes the anchor to the image's own draw at 0,0.
					if (images[iTrad]!=null){
						images[iTrad].draw(g,xbackup,ybackup,anchor);
					}
					else{
						if ((anchor & Graphics.RIGHT) != 0) {
								xbackup=SCREENWIDTH-iTradSize[iTrad];
						}
						if ((anchor & Graphics.BOTTOM) != 0) {
								ybackup=SCREENHEIGHT-iCharSizeY;
						}
						// bit 2 centers horizontally, bit 1 vertically
						if ((anchor & 2) != 0) {
								xbackup=(SCREENWIDTH-iTradSize[iTrad])>>1;
						}
						if ((anchor & 1) != 0) {
								ybackup=(SCREENHEIGHT-iCharSizeY)>>1;
						}
						
						print(g,
							x+xbackup,
							y+ybackup,
							iTrad);
					}
					
				
	    	}
	    }//print end
	/**
	 * Draws the line's image when set, otherwise its text through the string renderer.
	 */
	public void print(Graphics g,
						int x,
						int y,
						int iTrad){
		if (iTrad<MAXNOFTRADS){
		if (images[iTrad]!=null){
			images[iTrad].draw(g,x,y);

		}
		else{
			print(g,
					x,
					y,
					sTrad[iTrad]);
		}
		}
	}//print end
	
	private void print(Graphics g,
						   int x,
						   int y,
						   String s){
		
		// The literal text "ABCDE" is a placeholder replaced by the player's name.
		if (s.compareTo("ABCDE")==0){
			s=sName;
		}
		 int sLength=s.length();
		 int iAct;
		 int imageoffset;
		 boolean bBlank;
		
		
		 // Maps each character to a cell index: a-z 0-25, A-Z 26-51, 0-9 52-61, and listed
		 // punctuation 62-76. Characters not listed keep their character code as the index. Space
		 // and '*' only advance by iSpaceSize.
		 for (int c=0;c<sLength;c++){
			bBlank=false;
			iAct=s.charAt(c);
			if (iAct==' '){
				bBlank=true;
			}
			else{
				if (iAct>='a'&&iAct<='z'){
					iAct=iAct-'a';
				}
				else
				if (iAct>='A'&&iAct<='Z'){
					iAct=iAct-'A'+26;
				}
				else
				if (iAct>='0'&&iAct<='9'){
					iAct=iAct-'0'+26+26;
				}
				else{//special characters!
					if (iAct=='!')iAct=67;
					if (iAct=='\"')iAct=72;
					if (iAct=='%')iAct=73;
					if (iAct=='\'')iAct=70;
					if (iAct=='(')iAct=74;
					if (iAct==')')iAct=75;
					if (iAct=='*'){
						bBlank=true;
					}
					if (iAct==',')iAct=66;					
					if (iAct=='-')iAct=71;
					if (iAct=='.')iAct=65;
					if (iAct==':')iAct=69;
					if (iAct=='?')iAct=68;
					if (iAct=='@')iAct=76;					
					if (iAct=='/')iAct=64;					
					if (iAct=='>')iAct=63;					
					if (iAct=='<')iAct=62;
				}
			}
			
			if (!bBlank){
				// Cells are 13 per row. 'C' gives 28, which is column 2 and row 2, so the sheet is
				// shifted left by 2 cells and up by 2 cells under the clip.
				imageoffset=iAct%13*iCharSizeX;
				iAct/=13;
				// The clip is replaced per glyph and not restored, so the caller's clip stays
				// changed after drawing.
				g.setClip(x,y,iCharSizeX,iCharSizeY );
				g.drawImage(imFont,x-imageoffset,y-iCharSizeY*iAct,0);
				x+=iCharSpacingX;
			}
			else{
				x+=iSpaceSize;
			}
		}
	}//print end

	public void printKeyboardChar(Graphics g,int x,int y, char ch){
		print(g,x,y,""+ch);
		
	}//printKeyboardChar end

	public void printKeyboardName(Graphics g,int x,int y){
		print(g,x,y,sName);
	}//printKeyboardName end

	
	public void printValue(Graphics g,
			   int x,
			   int y,
			   int iValue,
			   int anchor){
		int xbackup=0,ybackup=0;
		// Width is one full cell plus one advance per extra digit: 345 gives 10+8+8 = 26. Values
		// below 10, including negatives, count as one digit.
		int t0=iValue;
		int valuesize=iCharSizeX;
		while (t0>9){
			t0/=10;
			valuesize+=iCharSpacingX;
		}
		
			
			if ((anchor & Graphics.RIGHT) != 0) {
					xbackup=SCREENWIDTH-valuesize;
			}
			if ((anchor & Graphics.BOTTOM) != 0) {
					ybackup=SCREENHEIGHT-iCharSizeY;
			}
			// bit 2 centers horizontally, bit 1 vertically
			if ((anchor & 2) != 0) {
					xbackup=(SCREENWIDTH-valuesize)>>1;
			}
			if ((anchor & 1) != 0) {
					ybackup=(SCREENHEIGHT-iCharSizeY)>>1;
			}
			
			cheatPrint(g,
				x+xbackup,
				y+ybackup,
				""+iValue);
	}//printValue end
	
	public void printValue(Graphics g,
						   int x,
						   int y,
						   int iValue){
		print(g,x,y,""+iValue);
	}//printValue end
	

	public void resetKeys(){
	for(int i=0;i<10;i++)           	key_num[i] = false;
	up=down=left=right=menu_left=menu_right=false;
	}


	public String sTrad[];
	
	public static String sLanguage=null;
	
	public void soundStateChanged(Sound sound, int event) {
		
	}
	
	public int iMusicPlayed=-1;
	private static int iMusicRunning=0;

	public boolean useMusic=true;

	/**
	 * Restarts the last selected slot, if any.
	 */
	void startMusic(){
		if (iMusicPlayed!=-1){
			startMusic(iMusicPlayed);
		}
	}
	
	/**
	 * Returns without playing if the index is out of range, the slot is empty, or music is off.
	 */
	void startMusic(int iNofMusic) {
		if (iNofMusic>=MAXNOFMIDIWAVES){
			return;
		}
		
		if (null==players[iNofMusic]){
			return;
		}
		if (!useMusic){
			return;
		}
		
		
	    iMusicPlayed=iNofMusic;
		
	    try{
	        Thread.sleep(200);
	    }  catch (InterruptedException e){
	    }
		try {
			// Realizing an already realized player returns at once, so this only matters after it
			// was deallocated.
			players[iNofMusic].realize();
		}
		catch (MediaException e)
		{
			System.out.println("Start realize exc: "+ e);   	
		}

		// Recorded before start, so it is set even if start fails.
		iMusicRunning=iNofMusic;
		try {
			players[iNofMusic].start();
		}
		catch (MediaException e)
		{
			System.out.println("Start musix exc: "+ e);    		
		}
	}
	
	void stopMusic() {
		if (iMusicPlayed!=-1){
			stopMusic(iMusicPlayed);
		}
	}
	void stopMusic(int iNofMusic) {
	    try {
	    	players[iNofMusic].stop();
		} 
	    catch (MediaException e) 
		{
			System.out.println("Stop musix exc: "+ e);    		
		}
		
	}
	
	/**
	 * Filled by loadMidiWaveFile and indexed by music slot, from 0 to MAXNOFMIDIWAVES-1.
	 */
	private Player players[];
	InputStream streams[];
	
}//MultiOutPut end
