/*
 * Models one loot slot: a random roll by difficulty chooses empty, sword, armor, gold or potion,
 * and swords and armor also get a material and a set of bonus templates whose summed effects
 * become their stat bonuses. Items turn into and back from a fixed-width character string, price
 * themselves from material and template bonuses, draw their description through a shared
 * MultiOutPut, and exchange contents through Switch. The Random and MultiOutPut are static, so the
 * last constructor call sets them for every item.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Item {
	static Random random = null;
	
	public static final int EMPTY=0,
		SWORD=1,
		ARMOR=2,
		GOLD=3,
		POTION=4;
	
	public int iGold=0;

	public int iWhat, 
		iBonusDamage=0,
		iBonusArmor=0, 
		iBonusSpeed=0,
		iBonusLifeMax=0, 
		iMaterial=0;
	
	/**
	 * One flag per bonus template, indexed like the rows of iBonus and the columns of iRatio;
	 * seven entries.
	 */
	public boolean bTemplate[]={false,false,false,false,false,false,false};

	private static int iMaterialCost[]={0,50,200,800};
	
	static MultiOutPut mu=null;
	public Item(MultiOutPut _mu,Random _random) {
		random = _random;
		mu = _mu;
	}
	
	public Item(Random _random) {
		random=_random;
		iWhat=EMPTY;
	}

	
	private static final String sWordParts[]={"casse ","du vent ","de vie ","lourd ","de pouvoir ","mauvais ","de Dacrid"};

	private final String sMaterialArmor[]={"de cuir","en cuivre","en metal","Noir"};
	private final String sMaterialSword[]={"leger","en cuivre","en metal","Noir"};

	/**
	 * Produces 13 characters: type and material offset from 'A', the four bonuses offset from 'J'
	 * so that 'J' is zero and 'I' is -1, then T or F per template. iGold is not written, so gold
	 * amounts are not kept in this form.
	 */
	String getSaveString() {
		String s=""+(char)('A'+iWhat)+(char)('A'+iMaterial)+
					(char)('J'+iBonusArmor)+(char)('J'+iBonusDamage)+
					(char)('J'+iBonusLifeMax)+(char)('J'+iBonusSpeed);
		
		for (int i=0;i<bTemplate.length;i++) {
			if (bTemplate[i]) {
				s+="T";
			} else {
				s+="F";
			}
		}
		
		return s;
	}
	
	private static int iLog[]={0,3,6,12,24,50,100,200,400,800,1600,4000,8000,16000,32000,64000};
	
	static Item ItSw=new Item(random);
	/**
	 * Swaps every field of a and b by copying through the single static scratch item ItSw.
	 */
	static void Switch(Item a,Item b) {
		ItSw.set(a);
		a.set(b);
		b.set(ItSw);
	}
	
	/**
	 * Prices from material cost plus the summed template bonuses, not the stored bonus fields, so
	 * a material's base damage or armor adds no value. Example: a copper sword (material 1) with
	 * only template 3 starts at 50, adds iLog[6]*20=2000 for damage 6, and subtracts iLog[2]*10=60
	 * for speed -2, giving 1990 when selling and 2985 when buying.
	 */
	public int iValue(boolean _bSell) {
		if (iWhat==EMPTY) return 0;
		if (iWhat==POTION) return 1;
		
		int iBonus=0;
		int iSpeed=0;
		int iLifeMax=0;
		int iCost=iMaterialCost[iMaterial];
		
		for (int t=0;t<iRatio[0].length;t++) if (bTemplate[t]) {
			iBonus+=this.iBonus[t][0];
			iSpeed+=this.iBonus[t][1];
			iLifeMax+=this.iBonus[t][2];
		}
		
		int iValueDamage=0;
		int iValueArmor=0;
		if (iWhat==SWORD) iValueDamage=iBonus;
		if (iWhat==ARMOR) iValueArmor=iBonus;
		
		// iLog has 16 entries, so each summed bonus must stay within -15 to 15 (four good templates
		// reach 15), and positive speed within 7 since it is doubled.
		if (iValueArmor>0) iCost+=iLog[iValueArmor]*20;
		else iCost-=iLog[-iValueArmor]*8;

		if (iValueDamage>0) iCost+=iLog[iValueDamage]*20;
		else iCost-=iLog[-iValueDamage]*8;
		
		if (iSpeed>0) iCost+=iLog[iSpeed*2]*30;
		else iCost-=iLog[-iSpeed]*10;
		
		if (iLifeMax>0) iCost+=iLog[iLifeMax]*8;
		else iCost-=iLog[-iLifeMax]*2;
		
		// Floors the price at 2 when selling and 5 when buying, before the buying markups apply.
		if (iCost<=0) iCost=2;
		if (iCost<5&&_bSell==false) iCost=5;
		
		//multiply by 150% if bought
		if (_bSell==false) iCost=iCost*3/2;
		
		//make armor more expensive
		if (iWhat==ARMOR&&!_bSell) iCost=iCost*3/2;
		return iCost;
	}

	public void newItem(int _iDiff) {
		iBonusDamage=0;
		iBonusArmor=0; 
		iBonusSpeed=0;
		iBonusLifeMax=0; 
		iMaterial=0;
		
		// Walks the difficulty row as cumulative percentages; every row sums to 100 and get100
		// returns 0 to 99, so one type is always chosen. Setting i past the end stops the loop at
		// the first match.
		int iRoll=get100();
		int iSum=0;
		for (int i=0;i<iFindWhatRatio[0].length;i++) {
			iSum+=iFindWhatRatio[_iDiff][i];
			if (iRoll<iSum) {
				iWhat=i;
				i=iFindWhatRatio[0].length;
			} 
		}
		
		if (iWhat==GOLD) {
			// Gold grows with the square of difficulty: at difficulty 1 the modulus is 28, giving
			// 1 to 28.
			iGold=1+Math.abs(random.nextInt()%(7*(_iDiff+1)*(_iDiff+1)));
			return;
		}
		if (iWhat==EMPTY) return;
		if (iWhat==POTION) return;

		iMaterial=0;

		// Each higher material rolls on its own and overwrites the lower one, so the highest index
		// whose roll passes wins.
		for (int i=1;i<iMaterialRatio[0].length;i++)
			if (get100()<iMaterialRatio[_iDiff][i]) iMaterial=i;
		
		int l=iRatio[0].length;
		for (int i=0;i<l;i++) bTemplate[i]=bTemplate(i,_iDiff);
		
		int iBonus=0;
		for (int i=0;i<l;i++) {
			if (bTemplate[i]) {
				iBonus+=this.iBonus[i][0];
				iBonusSpeed+=this.iBonus[i][1];
				iBonusLifeMax+=this.iBonus[i][2];
			}
		}
		// Template sums go to damage for swords and to armor for armor, each plus the material's
		// base value.
		if (iWhat==SWORD) {
			iBonusDamage+=iBonus+iSwordDamage[iMaterial];
			iBonusArmor+=0;
		}
		if (iWhat==ARMOR) {
			iBonusArmor+=iBonus+iArmorArmor[iMaterial];
			iBonusDamage+=0;
		}
	}
	
	public void flush() {
	}
	
	public void print(Graphics g,int x,int y) {
		// Nothing is drawn until the constructor taking a MultiOutPut has run. The type text is
		// message 337+iWhat; only swords and armor go on to material, template and stat lines.
		if (mu==null) return;
		mu.print(g,x,y,337+iWhat,2);
		if (iWhat!=SWORD&&iWhat!=ARMOR) return;
		y+=mu.iCharSizeY;
		if (iWhat==ARMOR) mu.print(g,x,y,314+iMaterial,2);
		else mu.print(g,x,y,324+iMaterial,2);
		
		for (int t=0;t<iRatio[0].length;t++) if (bTemplate[t]) {
			y+=mu.iCharSizeY;
			mu.print(g,x,y,304+t,2);
		}
		y+=mu.iCharSizeY*2;
		x+=130;
		int xx=-25;
		mu.print(g,x,y,346);mu.printValue(g,x+xx,y,iBonusLifeMax);
		y+=mu.iCharSizeY;
		mu.print(g,x,y,347);mu.printValue(g,x+xx,y,iBonusSpeed);
		y+=mu.iCharSizeY;
		mu.print(g,x,y,348);mu.printValue(g,x+xx,y,iBonusDamage);
		y+=mu.iCharSizeY;
		mu.print(g,x,y,349);mu.printValue(g,x+xx,y,iBonusArmor);
		y+=mu.iCharSizeY;
	}
	
	/**
	 * Reads the layout written by getSaveString in the same field order; a string shorter than 13
	 * characters makes charAt throw.
	 */
	void set(String s) {
		int iPos=0;
		iWhat=s.charAt(iPos++)-'A';
		iMaterial=s.charAt(iPos++)-'A';
		iBonusArmor=s.charAt(iPos++)-'J';
		iBonusDamage=s.charAt(iPos++)-'J';
		iBonusLifeMax=s.charAt(iPos++)-'J';
		iBonusSpeed=s.charAt(iPos++)-'J';
		for (int t=0;t<bTemplate.length;t++) {
			if (s.charAt(iPos++)=='T') bTemplate[t]=true;
			else bTemplate[t]=false;
		}
	}
	private void set(Item a) {
		iWhat=a.iWhat;
		iBonusDamage=a.iBonusDamage;
		iBonusArmor=a.iBonusArmor;
		iBonusSpeed=a.iBonusSpeed;
		iBonusLifeMax=a.iBonusLifeMax;
		iMaterial=a.iMaterial;
		iGold=a.iGold;
		for (int t=0;t<bTemplate.length;t++) bTemplate[t]=a.bTemplate[t];
			
	}
	
	//per difficulty: chance of empty, sword, armor, gold, potion
	private int iFindWhatRatio[][]={ 
			{  5,  5,  5, 45, 40},
			{  5, 20, 15, 40, 20},
			{  5, 20, 15, 35, 25},
			{  8, 16, 16, 30, 30},
			{  0,100,  0,  0,  0}
	};
	//per difficulty: chance of each bonus template
	int iRatio[][]={
				 {  50,  3,  0,  0,  0,  0,  0},
				 {   5, 25,  5,  3,  1,  3,  0},
				 {   0, 10,  8,  6,  7,  5,  0},
				 {   0,  7,  9, 20, 20, 20,  0},
				 {   0,  0,  0,  0,  0,  0,100}
	};
	int iSwordDamage[]={1,2,3,4};
	int iArmorArmor[]={1,2,3,4};
	
	int iMaterialRatio[][]={
			 {100,  0,  0,  0},
			 {100, 20,  3,  1},
			 {100, 30, 30, 10},
			 {100, 50, 50, 50},
			 {  0,  0,  0,100}
	};

	//per bonus template: damage or armor bonus,speed,life
	int iBonus[][]={
				{  -1,  0,  0},
				{  -1,  1,  0},
				{   1,  0,  4},
				{   6, -2,  0},
				{   3,  1,  0},
				{   5, -1, -4},
				{   0,  2,  6}
		};

	boolean bTemplate(int i,int j) {
		// Template i appears with iRatio[j][i] percent chance, so 0 means never and 100 means
		// always.
		if (iRatio[j][i]>get100()) return true;
		else return false;
	}
	private int get100() {
		// Math.abs of the remainder keeps the result in 0 to 99.
		return Math.abs(random.nextInt()%100);
	}
}
