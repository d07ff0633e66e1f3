package game;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps hiscores, strings and ints in one RMS store, one record per value, writing only entries
 * marked dirty.
 */
public class RecStore {
	
    public static final int iNofHiscores = 4;
    
    /**
     * Record layout is 1-based: names 1-4, scores 5-8, strings 9-38, ints 39-88.
     */
    private static final int iNofRecs=iNofHiscores+iNofHiscores+RecStore.iNofStrings+RecStore.iNofInts;
    
    public static final int iNofStrings=30;
    public static final int iNofInts=50;
    
	public  int []iHiscore ;
	public  String []sHiscore = new String[iNofHiscores];
	
    private  String []sStrings;
    private  int []iInts;
    
    private RecordStore store=null;
    private boolean []bDirty;
        private static final String sName = "QFA";
    public RecStore()
	    {
	        iHiscore      = new int[iNofHiscores];
		sStrings = new String[iNofStrings];
		iInts = new int [iNofInts];
		store=null;

		bDirty = new boolean[iNofRecs];
		for (int i=0;i<iNofRecs;i++)bDirty[i]=false;
    // Open or create the RMS
    try {
    	// -- Create the record store	
    	
    	//or open it (if it exists already)
    	store = RecordStore.openRecordStore(sName, true); // Open the RMS
    	
    	// -- if it's new write default highscores
    	
    	
    	if (store.getNumRecords() < iNofRecs) {
	    	// Every record starts as the single byte 48.
	    	byte[] nullrecord = { 48 };
	    	
	    	
	    	// Adds one record beyond iNofRecs, so a fresh store holds 89 records.
	    	for (int i = 0; i < iNofRecs+1; i++) {
	    		//putting in zeros. This makes the recordstore bigger
			store.addRecord(nullrecord, 0, 1);
	    	}
	    	
	    	for (int i = 0; i < iNofHiscores; i++) {
			// Writes straight to records 1-4, bypassing the dirty flags.
			save(1+i, "AAA");
	    	}
	    	
	    	for (int i = 0; i < iNofInts; i++) {
				saveInt(i,0);
	    	}
			
	    	save();	// save data (highscore list)
		}
	}
    catch (Exception e) {
		System.out.println("RecStore Exception (cnstrctr):"+e);
      }
    

    //
    // -- Read the data (sHiscore[i] + iHiscore[i])
    // (if a record can't be read sLoad returns null)
    //
    
	//Read into the arrays
    int iRecAct=1;
    
    // -- read the highscore
    for(int i=0; i<iNofHiscores; i++)	{
		sHiscore[i]  = sLoad(iRecAct++);
    }	
    for(int i=0; i<iNofHiscores; i++)	{
		iHiscore[i]  = iLoad(iRecAct++);
    }	
    for(int i=0; i<iNofStrings; i++)	{
		sStrings[i]  = sLoad(iRecAct++);
    }
    for(int i=0; i<iNofInts; i++)	{
		iInts[i]  = iLoad(iRecAct++);
    }	
     
    // Nothing is dirty after loading, so this write does nothing unless setup marked entries.
    save();
  }

	//
	// Add a player to the highscore list (if he made it)
	//
	public void addHiscore(String name, int pkt) {
		if(entersHiscore(pkt)) {
			int newentry = 0;	// future position
			while(iHiscore[newentry]>=pkt)	newentry++;
			//
			// -- move all enties by +1 down to make place for new one,
			//    and delete last entry from list
			//		
			for(int j = iNofHiscores-2; j>=newentry; j--) {
				sHiscore[j+1] = sHiscore[j];
				bDirty[j+1]=true;
				iHiscore[j+1] = iHiscore[j];
				// Score flags sit after the four name flags.
				bDirty[iNofHiscores+j+1]=true;
			}
			// -- now enter the new one into the list and mark it for saving
			sHiscore[newentry] = name;
			bDirty[newentry]=true;		
			iHiscore[newentry] = pkt;
			bDirty[newentry+iNofHiscores]=true;
		}
	}
	public void closeRecStore(){
	save();
		 if(store == null)       return;
		 
		 try       {
			 store.closeRecordStore();
			 store=null;
			 System.gc();
		 }
		 catch(Exception e) {}    
	}
	
	public boolean entersHiscore(int pkt){
	// Must strictly beat the lowest score to enter.
	if ( pkt > iHiscore[iNofHiscores-1])	return true;
	else return false;
    }
	
    //
    // -- private functions
    //
    
    private int iLoad(int iNofRecord) {
    return toint(sLoad(iNofRecord));
    
    }
    
    public static void kill(){

    	try {
	    RecordStore.deleteRecordStore(sName);
    	}
    	catch (Exception e){}

    }
	
	public int loadInt(int id){
		return iInts[id];
	}

	public String loadString(int id){
		return sStrings[id];
	}

	private String sLoad(int iNofRecord){
	String sTemp="";
	 byte []iTempStringBin;
		try{

	    iTempStringBin = store.getRecord(iNofRecord);        // get the highscore
	    if(iTempStringBin == null) {
		System.out.println("Record ID="+iNofRecord+" doesn't exist");
			// A null record reads as "0"; a store error returns null, which iLoad then cannot
			// parse.
			return "0";
	    }
	    
	    // -- turn the binary data into a string
	
	    for(int j=0; j<iTempStringBin.length; j++)
		sTemp = sTemp+(char)iTempStringBin[j];
	}
	
        catch(RecordStoreException e) {
        	System.out.println("Exception (load): "+ e+
        			" ID="+ iNofRecord);
        	return null;    
        }
	return sTemp;
	}
    
    public void save()	
    {
    	int iRecAct =0;
		for(int i=0; i<iNofHiscores; i++)
		{
			// Flag index i maps to record i+1 because iRecAct is incremented before the call.
			if (bDirty[iRecAct++])save(iRecAct,sHiscore[i]);
		}
			for(int i=0; i<iNofHiscores; i++)
			{
				if (bDirty[iRecAct++])save(iRecAct, ""+iHiscore[i]);
			}
				
			for(int i=0; i<iNofStrings; i++)
			{
				if (bDirty[iRecAct++])save(iRecAct,sStrings[i] );
			}	
			for(int i=0; i<iNofInts; i++)
			{
				if (bDirty[iRecAct++])save(iRecAct,""+iInts[i]);
			}	

			for (int i=0;i<iNofRecs;i++) bDirty[i]=false;
    }
    
    private void save(int iNofRecord, String sVar)
    {
		byte cIn[] = sVar.getBytes();
		try  {
			store.setRecord(iNofRecord, cIn, 0, cIn.length);
		}
	catch(RecordStoreException e) {
        	System.out.println("Exception (save): "+ e+
        			" ID="+ iNofRecord);
		}
    }
	public void saveInt(int id,int val){
		iInts[id]=val;
		// Int flags start after hiscore names, scores and strings: id 0 is flag 38, record 39.
		bDirty[id+iNofHiscores+iNofHiscores+iNofStrings]=true;
	}

	public void saveString(int id,String sVal){
		sStrings[id]=sVal;
		bDirty[id+iNofHiscores+iNofHiscores]=true;
	}
    
    private int toint(String str)
    {
    	int temp = 0;
    	for (int i=0;i<str.length();i++)
			{
    		temp *= 10;
			// Assumes plain digits only; a minus sign or other character gives a wrong value
			// without error.
			temp += str.charAt(i) - '0';
			}
			return temp;
    }
	
}//RecStore end
