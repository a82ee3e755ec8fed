package unnamed;

/** 
* This encapsulates the logic for the curve table.
* Each curve has 17 control points (x,y); an unused point has x=-1.
*/
public class CurveModel {
    int[][][] curveTable; //this points to the store - each point has x,y
    int lowerBound;
    int upperBound;                //cached bounding box
    int activeIndex=-1;            //cached dragging value
    CurveTable store; //the contains logic to manage the table

    public final static int SNAP_RANGE=8;  //how far from snap point a user has to click to get snap to happen
    public final static int MAX_ERROR=1000000;
    public final static int MAX_VALUE=255;
    public final static int BLOCK_SIZE=32;
    
    public final static int MODE_SET=1; //set the current point - end area
    public final static int MODE_RESET=2; //clear any pending drag
    public final static int MODE_DRAG=3; //update value for start point
    public final static int MODE_EXTRA=4; //no action
       

    public CurveModel() {
        
        upperBound=-1;
        lowerBound=-1;
        
        store=new CurveTable();
        store.init(); //init the table
        curveTable=store.controlPoints;
    }
    
    //delegate methods to the store
    public char[] getLabel(int n){return(store.getCurveTable(n));}
    public char[] getDescription(int n){return(store.compressTable(n));}
    public int[][] getCurve(int n){return(store.getControlPoints(n));}
    public void resetCurve(int n){store.resetCurve(n);}
    
    
    /**
     * Copies into the shared table row by row, then rebuilds the curve; null is ignored.
     */
    public void setCurve(int n,int[][] pnt){
        if (pnt==null) return;
        int i,j;
        for (i=0;i<pnt.length;i++){
            for (j=0;j<pnt[0].length;j++){
                curveTable[n][i][j]=pnt[i][j];
            }
        }
        
        store.buildCurve(n); //buildup or interpolate as needed
    }

    public void editCurvePoint(int table,int mode,int x,int y){
        
        // The slot is the nearest set point by x only; if none is within SNAP_RANGE, the slot is
        // (x+8)/16, so x=255 gives 16, the last of 17.
        final int maxError=1000000;
        int bestIndex=0;
        int bestDelta=maxError;
        
        //only go into action if mouse really falls out of bounds
        if (y<0) y=0;
        if (y>MAX_VALUE) y=MAX_VALUE;
        if (x<0) x=0;
        if (x>MAX_VALUE) x=MAX_VALUE;

        //scan table to see how far away point is from others
        for(int i=0;i<17;i++){    //search table to see if it falls near any snap points
            if (curveTable[table][i][0]==-1) continue;
            if (Math.abs(x-curveTable[table][i][0]) < bestDelta){
				bestDelta=Math.abs(x-curveTable[table][i][0]);
				bestIndex=i;  //store the current one to update for!            	
            }
        }
        
        //ok the other way - handle snap only
        if (bestDelta > SNAP_RANGE){
            bestIndex=((x+SNAP_RANGE)/0x10);
        }

        
        switch (mode){
            
            case MODE_SET: //when set hit, select what point is closest by
                lowerBound=-1;
                //find the low bounded point that is already set that is valid
                for(int i=bestIndex-1;i>=0;--i){
                    if (curveTable[table][i][0]!=-1){
						lowerBound=curveTable[table][i][0];  
						break;
					}
                }
                
                // 256 lies above any clamped x, so the top point can move to 255.
                upperBound=256; //default when no point is set above
                for(int i=bestIndex+1;i<17;i++){
                    if (curveTable[table][i][0]!=-1){
						upperBound=curveTable[table][i][0];  
						break;
					}
                }
                
                activeIndex=bestIndex;  //cache so we dont have to scan for it (operator could be real hyper)
                curveTable[table][activeIndex][0]=x; //make the edit
				// Y is stored inverted (255-y), so screen top is the maximum value.
				curveTable[table][activeIndex][1]=MAX_VALUE-y;
                store.buildCurve(table);   //rebuild filter values
                break;
                
            case MODE_RESET: //clear any held value
                activeIndex=-1;
                break;
                
            case MODE_DRAG: //drag current point around
				if (activeIndex==-1) return; //noop - nothing active
				// While dragging, the point is removed and only put back while x stays strictly
				// between its neighbours; outside that range it stays deleted.
				curveTable[table][activeIndex][0]=-1; //delete what we are dragging around
				if (x>lowerBound && x<upperBound){
					int index=((x+SNAP_RANGE)/0x10);
					// It moves to the snap slot only if that slot is free; otherwise it keeps its
					// old slot.
					if (curveTable[table][index][0]==-1) activeIndex=index;  //one is free above or below?
					curveTable[table][activeIndex][0]=x; //make the edit
					curveTable[table][activeIndex][1]=MAX_VALUE-y; 
				}
				
				store.buildCurve(table); //make a path and build it
				
				break;

            case MODE_EXTRA: //no action
                break;
        }
    }
}
