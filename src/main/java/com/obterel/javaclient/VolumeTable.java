/*
 * Edits per-video level curves stored in LevelStore, each with 17 point slots holding a domain and
 * MAX_LEVEL minus the range, where -1 marks an empty slot. setLevel mode 1 picks or creates a
 * point and records its neighbours as bounds, mode 3 moves that point within those bounds, and
 * mode 2 clears the selection. Mode 3 depends on selectedIndex, lowerBound and upperBound left by
 * an earlier mode 1 call. Changes go straight into the store's array and are then written through
 * persist.
 */
package com.obterel.javaclient;

public class VolumeTable {

	int levels[][][];
	int lowerBound;
	int upperBound;
	int selectedIndex=-1;
	LevelStore dataStore;

	public static final int SNAP_THRESHOLD=8;
	public static final int MAX_DISTANCE=1000000;
	public static final int MAX_LEVEL=255;
	public static final int BLOCK_SIZE=32;

	public static final int ACCESS_ADMIN=1;

	public static final int ACCESS_REMOTE_VIEW=2;
	
	public static final int ACCESS_UNUSED=3;
		
	public static final int ACCESS_CHANGE_PASSWORD=4;
	
	public VolumeTable() {
		upperBound=-1;
		lowerBound=-1;
		dataStore=new LevelStore();
		dataStore.load();
		// levels is the store's own array, so writes here change the store's data before persist
		// is called.
		levels=dataStore.levels;
	}
	
	public char[] getLabels(int videoID) {
		return dataStore.getLabels(videoID);
	}
	
	public char[] getDescriptions(int videoID) {
		return dataStore.getDescriptions(videoID);
	}
	
	public int[][] getLevelTable(int videoID) {
		return dataStore.getLevelTable(videoID);
	}
	
	public void clearLevels(int videoID) {
		dataStore.clearLevels(videoID);
	}
	
	public void setLevelTable(int videoID,int[][] table) {
		
		if(table==null) {
			return;
		}
		
		for(int i=0;i<table.length;i++) {
			// Every row is copied using the length of row 0; a null table changes and persists
			// nothing.
			for(int j=0;j<table[0].length;j++) {
				levels[videoID][i][j]=table[i][j];
			}
		}

		dataStore.persist(videoID);
	}
	
	public void setLevel(int videoID,int mode,int domain,int range) {
		
		int xindex,pindex;
		int leastDistance=MAX_DISTANCE;
		
		//limits
		if(range<0) {
			range=0;
		}
		if(range>MAX_LEVEL) {
			range=MAX_LEVEL;
		}
		
		if(domain<0) {
			domain=0;
		}
		if(domain>MAX_LEVEL) {
			domain=MAX_LEVEL;
		}
		
		pindex=0;
		// Finds the nearest existing point, for example domain 100 with points at 96 and 112 picks
		// 96 at distance 4.
		for(int i=0;i<17;i++){
			if(levels[videoID][i][0]!=-1) {
				if(Math.abs(domain-levels[videoID][i][0])<leastDistance){
					leastDistance=Math.abs(domain-levels[videoID][i][0]);
					pindex=i;
				}
			}
		}

		//no existing point close enough: snap to one of the 17 slots
		if(leastDistance>SNAP_THRESHOLD) {
			// Slot index (domain+8)/16 maps 0..255 onto 0..16, for example 100 gives 108/16=6 and
			// 255 gives 263/16=16.
			pindex=(domain+SNAP_THRESHOLD)/16;			
		}
						
		switch(mode) {
		case 1: 
	    	
			// -1 and 256 lie outside 0..255, so a missing neighbour leaves that side unbounded for
			// mode 3.
			lowerBound=-1;//lower limit
			xindex=pindex-1;
			while(xindex>=0){
				if(levels[videoID][xindex][0]!=-1) {
					lowerBound=levels[videoID][xindex][0];
					break;
				}
				xindex--;
			}
			
			upperBound=256;//upper limit
			xindex=pindex+1;
			while(xindex<17){
				if(levels[videoID][xindex][0]!=-1) {
					upperBound=levels[videoID][xindex][0];
					break;
				}
				xindex++;
			}
			
			selectedIndex=pindex;			
			levels[videoID][selectedIndex][0]=domain;
			// The level is stored inverted, for example range 200 is stored as 55.
			levels[videoID][selectedIndex][1]=(MAX_LEVEL-range);
			
			dataStore.persist(videoID);
			break;

		case 2: 
			selectedIndex=-1;
			break;
			
		case 3:
			
			if(selectedIndex==-1) {
				return;
			}
						
			// The old position is cleared first, so a domain that is not strictly between the
			// bounds leaves the point removed.
			levels[videoID][selectedIndex][0]=-1;
			
			if(domain>lowerBound&&
			   domain<upperBound){
				pindex=(domain+SNAP_THRESHOLD)/16;
				// If the snapped slot is already taken, the point stays in its previous slot with
				// the new values.
				if(levels[videoID][pindex][0]==-1) {
					selectedIndex=pindex;
				}
				levels[videoID][selectedIndex][0]=domain;
				levels[videoID][selectedIndex][1]=(MAX_LEVEL-range);
			}
			
			dataStore.persist(videoID);			
			break;
		}		
	}
}
