/*
 * Composites six stacked image layers into a host's offscreen buffer. Layer 0 is the scrollable
 * base image; layers 1 to 5 (two label layers, a popup shared by every manager, and two plain
 * image layers) are drawn over it with a per-layer alpha gain. Most updates follow one pattern:
 * flushLayer repaints the base image over a layer's bounds to erase it, the layer changes,
 * refreshLayer draws it again, and refreshOthers redraws the other valid layers that may have been
 * covered. The current layer, the scroll origin and the centering offset posOffset are shared
 * state used by pixel access, painting and invalidation. setHost, then setSize or resetOrigin,
 * must run before drawing, since painting calls the host and the bounds code reads boundsOfAll.
 */
package unnamed;

import com.obterel.javaclient.DrawCommand;
import com.obterel.javaclient.LinkedQueue;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.awt.image.WritableRaster;

public class LayerManager{

	/**
	 * Layers are indexed 0 to 5; the loops that start at 1 skip the base layer.
	 */
	private static final int LAYER_COUNT = 6;

        public ImagePanel[] layers = new ImagePanel[LAYER_COUNT];
    
        public static final int LAYER_MAIN = 1;
        public static final int LAYER_OVERLAY = 2;
        public static final int LAYER_POPUP = 3;                
        /**
         * Layer that pixel access, getCurrentWidth/Height and invalidate act on; NO_LAYER is index
         * 0, the base image itself.
         */
        private int currentLayer;
	
        /**
         * Scroll position within layer 0; it is subtracted only when layer 0 is drawn, while other
         * layers are drawn at their own rect.
         */
        Point origin;
	/**
	 * Offset that centers the content in a larger host buffer, and is added to caller coordinates
	 * in updateLayerRect and drawLayerRect.
	 */
	Point posOffset;
	Dimension size;
        /**
         * Visible part of the content in buffer coordinates: placed at posOffset, with its size
         * capped by the buffer size.
         */
        Rectangle bounds;
        /**
         * Host buffer bounds, refreshed by each updateBounds call.
         */
        Rectangle boundsOfAll;
	LayerHost host;
        Graphics g;
        /**
         * Buffer area outside layer 0, used as the host clip; null when layer 0 sits at offset
         * (0,0), which makes updateClipFor do nothing.
         */
        Area clipArea;
        int width;
	int height;
        LabelPanel mainLayer;
        LabelPanel overlayLayer;
        /**
         * Static, so every manager shares one popup; it is created by the first constructor call
         * only.
         */
        static PopupLayer popupLayer=null;

        float opacity=0.6f;

        /**
         * True when built without a fixed size; translucent layers are then backed by layer 0's
         * image instead of the host background, and the popup is not painted by invalidateRegion
         * or paintQueue.
         */
        boolean simpleMode;

	/**
	 * Area erased by a flushLayer without repaint; the next refreshLayer that repaints marks it
	 * dirty and clears it.
	 */
	Rectangle pendingRect;

        /**
         * Last values passed to setColorOffset, kept so a repeated call with the same x, y and
         * width skips the redraw.
         */
        int anchorX,anchorY,anchorWidth;

        public static final int NO_LAYER = 0;

        boolean autoRefresh=true;

        /**
         * Pending popup draw commands, drained in order by paintQueue.
         */
        LinkedQueue queue;

    /**
     * fixedSize gives both label layers a 400 by 50 rect at (2,2) and turns simpleMode off.
     */
    public LayerManager(boolean fixedSize){
		int i;

                queue=new LinkedQueue();	

                clipArea=new Area();
		origin=new Point(0,0);
		posOffset=new Point(0,0);
		size=new Dimension();
		bounds=new Rectangle();

                // create six layers
		currentLayer=NO_LAYER;  // disabled
		for(i=0;i<LAYER_COUNT;i++){
			// Each slot starts as a plain ImagePanel; slots 1, 2 and 3 are replaced below.
			layers[i]=new ImagePanel(i);
		}

                //
                // set layer gain to 1.0 for layers 1-5
                //
		for(i=1;i<LAYER_COUNT;i++){
			// Layer 0 keeps its own gain; layers 1 to 5 start opaque before setTransparency lowers some
			// of them.
			layers[i].setGain(1.0f);
		}

		if(fixedSize){
			simpleMode=false;
		}
		else{

			simpleMode=true;
		}
                // Placeholder rect until setSize gives layer 0 its real size.
                layers[0].setRect(1,1,1,1);
                mainLayer=new LabelPanel(LAYER_MAIN);            
                mainLayer.activate();
		if(fixedSize){
	                mainLayer.setRect(2,2,400,50);
		}
                layers[LAYER_MAIN]=mainLayer;
                //layer 2 is for text overlay 
                overlayLayer=new LabelPanel(LAYER_OVERLAY);        
                overlayLayer.activate();
		if(fixedSize){
	                overlayLayer.setRect(2,2,400,50);
		}

                layers[LAYER_OVERLAY]=overlayLayer;    
	     	// This value is overwritten moments later by setTransparency, which applies the opacity
	     	// field to the overlay.
	     	layers[LAYER_OVERLAY].setGain(0.6f);
                // the popup layer is shared by all managers
                if (popupLayer==null){
                    // Starts hidden; later managers reuse this instance along with whatever state
                    // it has reached.
                    popupLayer=new PopupLayer(LAYER_POPUP);                
                    popupLayer.activate();    
                    popupLayer.setRect(0,0,400,50);    
                    popupLayer.setVisible(false);                               
                }
                layers[LAYER_POPUP]=popupLayer;
        
                // layer 0 is active from the beginning
                layers[NO_LAYER].activate();

		// Must run after the popup is assigned, since setTransparency sets its gain and would fail on a
		// null popupLayer.
		setTransparency(opacity);
        }

        //
        //
        public void clearLayers(){
            // The popup is shared, so deactivating it here affects every manager; after the array
            // is cleared, any method that indexes layers fails.
            popupLayer.deactivate();
            for (int x=0;x<layers.length;x++)
                layers[x]=null;
       }


        //
        //
        public Image getOverlayImage(){
            // The cast holds because the constructor puts overlayLayer in slot 2.
            return ((LabelPanel)layers[LAYER_OVERLAY]).getLabelImage();
        }      

        //
        //
	public void setTransparency(float value){
	    // Only layer 4, the overlay and the shared popup take the new gain; layers 1 and 5 keep
	    // theirs.
	    opacity=value;	
            layers[4].setGain(value);
            layers[LAYER_OVERLAY].setGain(value);
            popupLayer.setGain(value);
            
	}   
        
        //
        //
        public int mirrorIndex(int index){
            // Indices 1 to 5 are mirrored around the stack, e.g. 2 becomes 4 and 5 becomes 1; 0
            // and out-of-range values come back unchanged.
            if (index > NO_LAYER && index < LAYER_COUNT){
                return LAYER_COUNT-index;
            }
            return index;
        }

        public LabelPanel getStatusLabel(){
            return mainLayer;
        }
    //
    //
    public void refreshMain(){
        // Editing is ended before the redraw, then the other valid layers are drawn again so they
        // stay on top.
        mainLayer.endEdit();
        refreshLayer(mainLayer.getMode(),true);
        refreshOthers(LAYER_MAIN);

    }

    //
    //
    void refreshOthers(int excepted){
        // Valid layers are redrawn from bottom to top, so a higher layer ends up over a lower one
        // where they overlap.
        for (int i=1;i<LAYER_COUNT;i++)
            if (( i!=excepted) && (layers[i].isValid()))
                refreshLayer(layers[i].getMode(),true);
    }
    
    //
    //
    public void flushMain(){
        // Editing starts before the erase, and the other layers are then redrawn over the cleared
        // area.
        mainLayer.beginEdit();
        flushLayer(mainLayer.getMode(),true);
        refreshOthers(mainLayer.getMode());
    }
    
    public void setHost(LayerHost host){
		this.host=host;
	}
    
    //
    //
    ImagePanel getImagePanel(int layer){	
		return layers[layer];
    }


    //
    //
    public void updateLayerRect(int layer,int x,int y,int width,int height){
        // The overlay label is erased first, so a new or moved layer is not drawn under a stale
        // label.
        if (overlayLayer.isValid()){
            overlayLayer.beginEdit();
            flushLayer(LAYER_OVERLAY,true);
            refreshOthers(LAYER_OVERLAY);
        }
        //if exists, remove it 
        if (layers[layer].isValid())
            removeLayer(layer);

        // An existing copy of the layer was erased and deactivated above, so the old area is
        // restored before the new rect is set.
        layers[layer].activate();
        // Caller coordinates are relative to the content; posOffset converts them to buffer
        // coordinates, e.g. x=10 with a 100-pixel centering offset lands at 110.
        x+=posOffset.x;
        y+=posOffset.y;
        layers[layer].setRect(x,y,width,height);
    }

    //
    //
    public void redrawAll(){
            // invalidate works on currentLayer, so each valid layer is made current in turn and
            // the saved value is restored at the end.
            int back=currentLayer;

            for (int i=0;i<LAYER_COUNT;i++){
            	if (layers[i].isValid()){
                    currentLayer=i;
                    invalidate(0,0,layers[i].getWidth(),layers[i].getHeight());   
                }
            }            
            setCurrentLayer(back);
        }

        public Rectangle getLayerBounds(int layer){
            Rectangle r=layers[layer].getRect();
            Rectangle r1;

            //test if any valid intersection in the main layer and the others
            r1=layers[NO_LAYER].getRect();
            // the origin has been changed
            if (!(r1.x==0 && r1.y==0))
                r=r.intersection(r1);

            return r;
        }


    //
    //
    public void flushLayer(int layer,boolean bRepaint){

        // The base layer has nothing under it to restore, so flushing it does nothing.
        if (layer==NO_LAYER)
            return;
        host.beginUpdate();

        Rectangle r;

        r=getLayerBounds(layer);

        //direct copy, no transparent effects
        paintLayer(NO_LAYER,r.x,r.y,r.width,r.height);  

        // With bRepaint false the area is only remembered in pendingRect, so a later repainting
        // refreshLayer marks it dirty together with its own rect.
        if(bRepaint){
            host.markDirty(r);
            updateClipFor(layer);
            pendingRect=null;
        }
        else
            pendingRect=r;

    }

    public void refreshLayer(int layer,boolean bRepaint){

        // Layer 0 is never drawn here; it is painted through invalidate and scrollTo.
        if(layer==0){
            return;
        }
    	if (!layers[layer].isValid())
            return;
        
	host.beginUpdate();
    	Rectangle r;
       		
            r=new Rectangle(layers[layer].getRect());        
	    if (r ==null)
                return;

            paintLayer(layer,r.x,r.y,r.width,r.height);
  
            if(bRepaint){
                    // The clip is rebuilt with no layer exempted, so every valid overlay is cut
                    // out of the margin clip.
                    updateClipFor(NO_LAYER);
                    host.markDirty(r);
                    if (pendingRect != null) {

                        host.markDirty(pendingRect);
                        pendingRect=null;
                    }
            }
    }

    //
    //
    public void removeLayer(int layer){
       
        // special values select a cursor instead of a layer
        if ((layer & 0xffff) ==65534){
            // The mask means any int with these low 16 bits takes a cursor branch, e.g. -2 &
            // 0xffff is 65534 and selects cursor 1; no layer is touched in these branches.
            host.setScreenCursor(1);
        }
        else if ((layer & 0xffff) ==65533){
            host.setScreenCursor(2);
        }
        else if ((layer & 0xffff) ==65532){
            host.setScreenCursor(3);
        }
        else{
            // Pixel access falls back to the base layer once its layer is removed.
            if (layer==currentLayer)
                currentLayer=NO_LAYER;
            
            if (!layers[layer].isValid())
                return;
            // The layer is erased while still active, then deactivated so refreshOthers and later
            // clip updates no longer count it.
            flushLayer(layer,true);
            layers[layer].deactivate();
            refreshOthers(layer);   
        }

        
        
    }

    //  Refresh layers other than layer 0
    //
    public void refreshAllLayers(){
        // Layers are redrawn bottom to top, each marking its own rect dirty.
        for (int i=1;i<LAYER_COUNT;i++){
            if (layers[i].isValid()){
                refreshLayer(i,true);
            }
        }

    }

	//
	//
    public void setCurrentLayer(int layer){
        
        // currentLayer is set even for an invalid layer, and pixel access then targets that layer.
        currentLayer=layer;
        if (layers[layer].isValid()==true)
            currentLayer=layer;
        
    }



    //
    //
    public void drawLayerRect(int layer,int x,int y,int width,int height){
    	
        // posOffset is applied before the checks, turning content coordinates into buffer
        // coordinates.
        x+=posOffset.x;
        y+=posOffset.y;
     
        if(layer==0){
            return;
        }
        
        if (!layers[layer].isValid())
            return;
        // currentLayer is saved so it can be restored after the redraw.
        int temp=currentLayer;

        // The old area is erased before the reshape, then the layer is drawn at its new rect and
        // the rest are redrawn over the cleared area.
        flushLayer(layer,true);
    	layers[layer].reshapeRect(x,y,width,height);
        refreshLayer(layer,true);
        setCurrentLayer(temp);
        refreshOthers(layer);

    }

    //
    //  Clears a layer image
    //
    public void clearLayer(int layer){
        layers[layer].refresh();
    }


    //
    //
    public void showLayer(int layer){
        // A non-base layer is erased from the buffer after reset; for layer 0, invalidate runs on
        // currentLayer with layer 0's full size.
        layers[layer].reset();
        if (layer == NO_LAYER)
            invalidate(0,0,layers[layer].getWidth(),layers[layer].getHeight());
        else
            flushLayer(layer,true);
    }

    //
    //
    Color decodeColor(int color){
        // Reads a 15-bit color with 5 bits per channel (red in bits 10 to 14) and scales each
        // channel to 0..248, e.g. 0x7FFF gives (248,248,248) and 0x7C00 gives (248,0,0).
        return new Color(((color>>10) & 0x1f)<<3,
                         ((color>>5) & 0x1f)<<3,
                         (color & 0x1f)<<3);            
    }

    // param x,y:format is a percentage
    // x,y value range from 0..1.0f
    public void setLabel(float x,float y,int fg,int bg,int mode,String label){

        // fg and bg use the 15-bit format read by decodeColor; label must not be null.
        boolean
            colorChanged=false,
            textChanged=false;


        //current layer set to label
        if ((mode & 2)>0){

		   // Mode bit 2 hides the label: the overlay is erased, the others are redrawn, and no new
		   // text is set.
		   overlayLayer.beginEdit();
           flushLayer(LAYER_OVERLAY,true);
	       refreshOthers(LAYER_OVERLAY);
           
           return;
        }
		else{
			//remove the other popups
		   for(int i=3;i<LAYER_COUNT;i++){
                // Every valid layer from 3 up, including the shared popup, is removed before a
                // label is shown.
                if (layers[i].isValid())
                   removeLayer(i);
		   }           
		}
        Color color1=decodeColor(fg);
        Color color2=decodeColor(bg);                
        // The colors are written to the overlay at once, but the redraw below only happens if
        // something differs.
        if (!color1.equals(overlayLayer.getTextColor())){
            overlayLayer.setTextColor(color1);
            colorChanged=true;
        }    
        if (!color2.equals(overlayLayer.getBackgroundColor())){
            overlayLayer.setBackgroundColor(color2);
            colorChanged=true;
        }
        if (!label.equals(overlayLayer.getText()))
            textChanged=true;

        // Text that matches but is not current on the overlay still counts as changed and is drawn
        // again.
        if (!overlayLayer.isTextCurrent())
            textChanged=true;

        // An unchanged label returns here, so repeated identical calls do not erase and redraw it.
        if (colorChanged || textChanged){
            overlayLayer.beginEdit();
            flushLayer(LAYER_OVERLAY,true);

            refreshOthers(LAYER_OVERLAY);
        }
        else
            return;
        
  	Rectangle labelRect;
        labelRect=computeLabelBounds(x,y,label);
	// An empty label leaves the overlay erased by the flush above, with no new text drawn.
	if(label.equals(""))
	   return;

        // Bounds and text are set before endEdit, and the layer is drawn only afterwards.
        overlayLayer.setLabelBounds(labelRect);
        overlayLayer.setText(label);
        overlayLayer.endEdit();

        refreshLayer(LAYER_OVERLAY,true);
    }

    //
    // Getting the current bounds of the label
    //
    protected Rectangle computeLabelBounds(float x,float y,String label){

        // The fractions scale layer 0's size, capped by the buffer size; boundsOfAll must have
        // been set by updateBounds, e.g. 800 wide with x=0.9 puts the label at 720, and a
        // 120-pixel-wide label is then pulled back to 680 so it fits.
        int xRange=layers[0].getWidth();
        int yRange=layers[0].getHeight();

        //if its invalid
        if (xRange<=0)
            xRange=boundsOfAll.width;
        if (yRange<=0)
            yRange=boundsOfAll.height;
		//check if it exceeds it window
		if(xRange>boundsOfAll.width)
			xRange=boundsOfAll.width;
		if(yRange>boundsOfAll.height)
			yRange=boundsOfAll.height;

        Rectangle labelRect=new Rectangle();
        // Height and width come from the overlay's font metrics, so the label is kept inside the
        // range below.
        labelRect.height=overlayLayer.getTextHeight();
        labelRect.x=(int)(xRange*x);
        labelRect.y=(int)(yRange*y);

        labelRect.width=overlayLayer.measureText(label);
        //bounds checking
        if (labelRect.x+labelRect.width>xRange)
            labelRect.x=xRange-labelRect.width;
        // A label wider than the range is pinned to 0 and may extend past the right edge.
        if (labelRect.x<0)
            labelRect.x=0;
        if (labelRect.y+labelRect.height>yRange)
            labelRect.y=yRange-labelRect.height;
        if (labelRect.y<0)
            labelRect.y=0;                
        return labelRect;
    }
    
    public int[] getPixels(){
        // Both pixel paths act on currentLayer; getRaster falls back to layer 0's raster when the
        // current layer has none.
        return layers[currentLayer].getPixels();
    }

    //
    //
    public WritableRaster getRaster(){
        WritableRaster r=layers[currentLayer].getRaster();
        if (r!=null){
            return r;
        }
        else
            return layers[NO_LAYER].getRaster();
    }

    //
    //
    public void resetOrigin(){
        // The scroll is reset to the top-left, then layer 0 is placed at the new centering offset
        // and the margin clip is rebuilt.
        origin.x=0;
        origin.y=0;
        updateBounds();
	layers[NO_LAYER].setRect(posOffset.x,posOffset.y,width,height);
        if ((posOffset.x == 0) && (posOffset.y == 0))
            clipArea=null;
        else
            updateClip();
    }


    //
    //getbounds depends on the size of the host window only
    //
    protected void updateBounds(){
        // These locals hold the same values as the fields they shadow.
        int width=this.width;
        int height=this.height;

	if (host==null)
	   return;
	
        // With no host the offsets and bounds are left unchanged.
        boundsOfAll=host.getBufferBounds();
 	
        // A wider buffer centers the content, e.g. buffer 1000 and content 800 give posOffset.x =
        // 100 and bounds.width = 800; a narrower buffer gives offset 0 and bounds the buffer's
        // width.
        if (boundsOfAll.width>this.width){            
            bounds.width=this.width;
            posOffset.x=(boundsOfAll.width-width)/2;
        }
       	else{
            bounds.width=boundsOfAll.width;            
            posOffset.x=0;
	}

	//  vertical centering
        if (boundsOfAll.height>this.height){            
            bounds.height=this.height;
            posOffset.y=(boundsOfAll.height-height)/2;
        }
	else{
            bounds.height=boundsOfAll.height;            
            posOffset.y=0;
	}

        bounds.x=posOffset.x;
        bounds.y=posOffset.y;
        // When preset scaling applies, centering is dropped: offsets become 0 and bounds take the
        // full content size.
        if (DisplayScale.computeScale()){
            // use preset scale
            posOffset.x=0;
            bounds.x=0;
            posOffset.y=0;
            bounds.y=0;
            bounds.width=this.width;
            bounds.height=this.height;            
        }

	// The popup follows the centering offset only while the screen panel is inactive.
	if (!ScreenPanel.getInstance().isActive() && popupLayer!=null)
            popupLayer.setOrigin(posOffset.x,posOffset.y);            
    }


    //
    //
    public void setSize(int width,int height,boolean reset){    
	this.width=width;
        this.height=height;
        // Layer 0 is first set at (0,0) and later moved to the offset computed by updateBounds.
        layers[NO_LAYER].setRect(0,0,width,height);  
        
        //reset the origin of scroll
        origin.x=0;
        origin.y=0;
        
        for (int i=0;i<LAYER_COUNT;i++){
            // Every layer, including layer 0, is given the content size.
            layers[i].setOffset(width,height);  
        }
        
	updateBounds();
         		
	// reset keeps the content at the buffer's top-left even when the buffer is larger.
	if (reset)
            posOffset.x=posOffset.y=0;
	 
        layers[NO_LAYER].setRect(posOffset.x,posOffset.y,width,height);
        // With no offset layer 0 fills from the buffer origin, so there is no margin to clip.
        if ((posOffset.x == 0) && (posOffset.y == 0))
            clipArea=null;
        else
            updateClip();
    }
    
    //
    //  The clip area is the host area outside of layer 0
    //
    private void updateClip(){
        try{
	    // The clip is the buffer area minus layer 0's rect, i.e. the centering margin; any
	    // exception leaves clipArea null, which disables updateClipFor.
	    Rectangle r1=layers[NO_LAYER].getRect();
            clipArea=new Area(boundsOfAll);

            Area r2=new Area(r1);
            clipArea.subtract(r2);
        }
        catch(Exception e){
            clipArea=null;
            e.printStackTrace();
        }

    }


    //
    //
    public void updateClipFor(int layerNo){

        Area clipArea2;
        if (clipArea==null)
            return;

        // A clone is used so clipArea itself keeps only the margin.
        clipArea2=(Area)clipArea.clone();
        
        // Valid overlays other than layerNo are cut out, so repaints of the margin leave them
        // alone.
        for (int i=1;i<LAYER_COUNT;i++){
            if (i!=layerNo && layers[i].isValid()){
		clipArea2.subtract(new Area(layers[i].getRect()));
            }
        }

        // The host is left alone when no overlay changed the clip and layerNo's rect does not
        // reach into it.
        if (clipArea2.equals(clipArea) && !clipArea2.intersects(layers[layerNo].getRect()))
            return ;

        host.setBufferClip(clipArea2);
        host.repaintScreen();
    }

    public void redrawLayer(int layer){
        // invalidate acts on currentLayer, so the target layer is made current only for this call.
        int temp=currentLayer;

        currentLayer=layer;
        invalidate(0,0,layers[layer].getWidth(),layers[layer].getHeight());  
       	currentLayer=temp;
    }
    

    //
    //  The manager owns the pixel map operation semantics
    //
    //
    public void setChars(int layer,char[] chars){
        // An inactive layer gets the new table without a redraw.
        layers[layer].setLookupTable(chars);
        if (layers[layer].isValid())
            redrawLayer(layer);        
    }
	
    public void appendChars(int layer,char[] chars){
        // Unlike setChars, this redraws whether or not the layer is valid.
        layers[layer].setBlockLookupTable(chars);
        redrawLayer(layer);
    }

    // 
    public void setLayerFlag(int layer,boolean b){
                layers[layer].switchLut(b);
        redrawLayer(layer);
    }

    //
    //
    public void setColorOffset(int layer,int x,int y,int width){
          // Last x, y and width are cached across every layer, so a repeat call, even for a
          // different layer, skips the update and redraw.
          if (anchorX!=x || anchorY!=y || anchorWidth!=width){
              
           anchorX=x;
           anchorY=y;
            anchorWidth=width;
            layers[layer].setOffsets(x,y,width);
            redrawLayer(layer);
      }
    }



    //
    //
    public void activateLayer(int layer){
        layers[layer].switchLut(true);
        redrawLayer(layer);  
    }

    //
    //
    public int getCurrentWidth(){
        return layers[currentLayer].getWidth();
    }

    //
    //
    public int getCurrentHeight(){
        return layers[currentLayer].getHeight();
    }

    //
    //
    public void setPixels(int x,int y,int width,int height,int[] pixels){
        layers[currentLayer].readRegion(x,y,width,height,pixels);
    }


    //
    //
    public void drawPixels(int x,int y,int width,int height,int[] pixels){
        layers[currentLayer].writeRegion(x,y,width,height,pixels);
    }

    //
    //
    public void paintLayer(int layer,int x,int y,int width,int height){
        // Draws only inside the given rectangle; an invalid layer paints nothing.
        if (!layers[layer].isValid())
            return;

	   Rectangle r;	
	   
   	   g=host.getBufferGraphics();
           
           Graphics2D g2=(Graphics2D)g;
         	   
   	   float gain=layers[layer].getGain();
           r=layers[layer].getRect();
           // Clear the color before repaint
           if (gain!=1.0f  && layer!=NO_LAYER){
               
               
               Rectangle r2=layers[NO_LAYER].getRect();
               
               g2.setClip(x,y,width,height);
               g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1.0f));      
               
               // simpleMode uses layer 0's image, shifted by the scroll origin; otherwise the
               // host's whole background image is drawn at (0,0).
               if (simpleMode){
                   g2.drawImage(layers[NO_LAYER].getImage3(),r2.x-origin.x,r2.y-origin.y,null);
               }else
                   g2.drawImage(host.getBackgroundImage(),0,0,null);
               
           }
           
           // The layer is blended at its gain over what was just drawn.
           g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,gain));
           g2.setClip(x,y,width,height);
           // Only layer 0 scrolls; other layers stay at their rect in buffer coordinates.
           if (layer==NO_LAYER){	
               g2.drawImage(layers[layer].getImage3(),r.x-origin.x,r.y-origin.y,null);
           }
           else{
	       g2.drawImage(layers[layer].getImage3(),r.x,r.y,null);
           }
           
    }

    //
    //  Clips to the whole image when it is scaled to fit the host,
    //  otherwise to the given rectangle
    //
    void setScaledClip(Graphics2D g2,Rectangle clip,int imageWidth,int imageHeight){
        // When scaling applies and the image is larger than the buffer, the clip covers the whole
        // image; otherwise the given clip is used.
        Rectangle r=host.getBufferBounds();
        if (DisplayScale.computeScale() &&
            (imageWidth>r.width || imageHeight>r.height)){
            float scaleX=(float)r.width/imageWidth;
            float scaleY=(float)r.height/imageHeight;
            int scaledX=(int)(clip.x*scaleX-0.5);
            int scaledY=(int)(clip.y*scaleY-0.5);
            int scaledWidth=(int)(clip.width*scaleX+0.5);
            int scaledHeight=(int)(clip.height*scaleY+0.5);
            if (scaledX<0){
                int clamped=0;
            }
            if (scaledY<0){
                int clamped=0;
            }
            g2.setClip(new Rectangle(0,0,imageWidth,imageHeight));
        }
        else
            g2.setClip(clip);
    }

    //
    //  Draws the image, shrunk to the host bounds when scaling is on
    //
    void drawScaledImage(Graphics2D g2,Image img,Rectangle r){
        // Only dimensions larger than the buffer shrink, e.g. a 1600x500 rect in an 800x600 buffer
        // is drawn as 800x500 with SCALE_FAST.
        Image scaled=img;
        g=host.getBufferGraphics();
        Rectangle r2=host.getBufferBounds();
        if (DisplayScale.computeScale() &&
            (r.width>r2.width || r.height>r2.height)){
            scaled=img.getScaledInstance(r.width>r2.width?r2.width:r.width,
                                         r.height>r2.height?r2.height:r.height,Image.SCALE_FAST);
        }
        g2.drawImage(scaled,r.x,r.y,null);
    }

    //
    //
    public void invalidateRegion(int x,int y,int width,int height,boolean bAll){
      
	Rectangle r;      
      
        //recorded in the indexed map for later use
        layers[currentLayer].notifyBounds(x,y,width,height);
        // Turns the layer-relative region into buffer coordinates; null means it is outside the
        // visible area and nothing is painted.
        r=intersectLayer(currentLayer,x,y,x+width,y+height);
        if (r==null)
            return;

        //concurrency problem
        host.suspendUpdates();

        // The current layer is painted first, then every higher layer that overlaps, so they stay
        // on top; lower layers are not repainted.
        paintLayer(currentLayer,r.x,r.y,r.width,r.height);

         for (int i=currentLayer+1;i<LAYER_COUNT;i++)
	     if (layers[i].intersects(r) &&
                 !(simpleMode==true && i==LAYER_POPUP))     
                 paintLayer(i,r.x,r.y,r.width,r.height);

        host.resumeUpdates();
        // The region is marked dirty only when bAll is true.
        if (bAll)
            host.markDirty(r);
    }

    public void setAutoRefresh(boolean b){
        autoRefresh=b;
    }

    //
    //
    public void invalidate(int x,int y,int width,int height){
        // autoRefresh decides whether the host is told the region is dirty.
        if (autoRefresh)
            invalidateRegion(x,y,width,height,true);
        else
            invalidateRegion(x,y,width,height,false);
    }
        

        public void invalidateIf(int x,int y,int width,int height,boolean bAll){
            // Marks dirty only when the caller asks for it and autoRefresh is on.
            if (autoRefresh && bAll)
                invalidateRegion(x,y,width,height,true);
            else
                invalidateRegion(x,y,width,height,false);

        }

    //
    //
    public void resetLayer(int layer){
    	layers[layer].resetImage();
    }

        //
	//
	public Rectangle getVisibleBounds(){
	    Rectangle r1,r2;
	    
            r1=new Rectangle();
            r2=new Rectangle();
            // Layer 0's position combined with the visible size from bounds; null if the layer 0
            // slot was cleared.
            try{
                r1=layers[0].getRect();
                return new Rectangle(r1.x,r1.y,bounds.width,bounds.height);
            }
            catch(NullPointerException e){
                return null;
            }
        }

        //
	//
	public Point scrollTo(Point p,boolean bRepaint){
            // With bRepaint the point is clamped to the scrollable range, e.g. width 1200 and
            // bounds.width 800 allow x from 0 to 400, so 500 becomes 400, and the clamped point
            // becomes the new origin.
            Point p2=new Point(p);
            if (bRepaint){
                // Null when the content is smaller than the buffer in both directions, so there is
                // nothing to scroll.
                if (width<boundsOfAll.width && height<boundsOfAll.height)
                    return null;  //out of range

                Point p3=p;

                if (p3.x<0){
                    p2.x=0;
                }
                else if (p3.x>(width-bounds.width)){
                    p2.x=width-bounds.width;
                }
                else
                    p2.x=p3.x;

                if (p3.y<0){
                    p2.y=0;
                }
                else if (p3.y>(height-bounds.height)){
                    p2.y=height-bounds.height;
                }
		else
                    p2.y=p3.y;

                origin=p2;
            }

	    // no clipping for now
            for (int i=1;i<LAYER_COUNT;i++)
                if (layers[i].isValid())
                    flushLayer(i,false);

            // Overlays were erased without marking dirty, leaving pendingRect at the last erased
            // layer's bounds.
            g=host.getBufferGraphics();


            host.beginUpdate();


            Rectangle r=layers[0].getRect();  
            // Layer 0 is drawn shifted by p2 with no clip set here; the overlays are then drawn
            // again, and none of these steps marks the buffer dirty.
            g.drawImage(layers[0].getImage3(),r.x-p2.x,r.y-p2.y,null);

            for (int i=1;i<LAYER_COUNT;i++)
                if (layers[i].isValid())
                    refreshLayer(i,false);

            return p2;
	}
   
        
	//
	//
	//when the scroll bar is  dragged, it just fast draw a rectangle
	//and wait for the scrolling is done
	public void drawFrame(Point p){

		// The whole buffer is blacked out, the content is drawn at p, and a white frame marks the
		// visible bounds.
		this.g=host.getBufferGraphics();
                                                 
		g.setColor(Color.black);
		g.fillRect(boundsOfAll.x,boundsOfAll.y,boundsOfAll.width,boundsOfAll.height);

		// With bRepaint false the origin is left as it is and p is used unclamped.
		scrollTo(p,false);

		g.setColor(Color.white);
		
		Graphics2D g3=(Graphics2D)g;
		
		g3.setStroke(new BasicStroke(1.0f));  // solid 
		g3.drawRect(bounds.x,bounds.y,bounds.width,bounds.height);

                // The whole buffer is marked dirty because the black fill covers it.
                host.markDirtyRect(boundsOfAll.x,boundsOfAll.y,
                                   boundsOfAll.width,boundsOfAll.height);
      }


        //
        //
        public Rectangle intersectLayer(int layerNo,int x,int y,int right,int bottom){
           
           // For layer 0 the region is checked against the viewport at the scroll origin, and its
           // start is clamped to that origin, then mapped to buffer coordinates. E.g. origin
           // (100,0), region x 50 to 250, layer 0 at x=20: x3 starts at 100, becomes 120, then 20
           // after subtracting the origin, with width 200.
           int x2,y2,x3,y3,width2,height2,width3,height3;

           x2=origin.x;
           y2=origin.y;

           width2=boundsOfAll.width;
           height2=boundsOfAll.height;

           x3=x;
           y3=y;

           if (layerNo==NO_LAYER){           
               
               if (right<x2 || x>=(x2+width2))
                   return null;     // not visible

               if (bottom<y2 || y>=(y2+height2))
                   return null;  // not visible
               
               if (x<=x2){
                   x3=x2;
               }

               if (y<=y2){
                   y3=y2;
               }

           }
           // Width and height are taken from the caller's x and y, not from the clamped start.
           width3=right-x;
           height3=bottom-y;

           Rectangle r=layers[layerNo].getRect();
           x3+=r.x;
           y3+=r.y;           
           
           if (layerNo==NO_LAYER){
               x3-=origin.x;
               y3-=origin.y;
           }
           
           return new Rectangle(x3,y3,width3,height3);
       }

        //
        public Rectangle clipRect(int x, int y, int right, int bottom){

            // Same visibility test as intersectLayer for layer 0, but with no layer offset
            // applied.
            int x2,y2,width,height;

            x2=origin.x;
            y2=origin.y;

            width=boundsOfAll.width;
            height=boundsOfAll.height;

            if (right<x2 || x>=(x2+width))
                return null;     // not visible

            if (bottom<y2 || y>=(y2+height))
                return null;  // not visible

            return new Rectangle((x<=x2)?x2:x,
                                 (y<=y2)?y2:y,
                                 right-x,bottom-y);
        }


        //
        //
        //  Returns the position of which the layer will be displayed
        //
	//
	public Point getOrigin(){
            // A copy is returned, so callers cannot move the scroll origin.
            return new Point(origin);
        }

        //
        //
        //  Sensitive to type, negative value returns the bookmark also
        //
	//
	public synchronized int paintQueue(DrawCommand cmd){
            // Synchronized so that only one thread drains the queue and draws the popup at a time.
            // Type 6 commands run on the popup at once; all others are queued and run in order
            // below. A result of -1 means the popup was hidden or invalidated; otherwise the
            // popup's pending id is returned.
            boolean valid,visible;
            Rectangle r;
            if (cmd.type==6){
                popupLayer.executeCommand(cmd);
            }
            else
                queue.enqueue(cmd);

            // returns if any pending bookmark returned from a request
            // skips if bookmark match the command index
            if ((popupLayer.getPendingId()>=0) && 
                (cmd.type!=6 || cmd.imageId!=popupLayer.getPendingId()))  
                return popupLayer.takePendingId();  

            while (queue.isEmpty()==false){

                cmd=(DrawCommand)queue.peek();
                // Validity and visibility are recorded before the command so that the check below
                // only reacts to a change.
                valid=popupLayer.isValid();
                visible=popupLayer.isVisible();

                r=popupLayer.executeCommand(cmd);

                //if invalidated or hidden, notify the caller
                if ((!popupLayer.isValid() || !popupLayer.isVisible()) && 
                    (valid!=popupLayer.isValid() || visible!=popupLayer.isVisible())){
                    flushLayer(LAYER_POPUP,true);
                    queue.dequeue();  // pull the offending request out
                    return -1;
                }

                //required to correct the dirty area for the old image
                if (visible && popupLayer.isValid() && popupLayer.isVisible()){
                    Rectangle r2=new Rectangle(popupLayer.dirtyRect);
                    Rectangle r3=new Rectangle(popupLayer.getRect());
                    if (!r2.equals(r3)){  //new bounds
                        popupLayer.dirtyRect=r3;
                        popupLayer.setClipRect(r2);
                        flushLayer(LAYER_POPUP,true);                                            
                        popupLayer.setClipRect(r3);
                    }
                }

                if (r==null)
                    // nothing to paint
                    cmd=null;
                
                // In non-simple mode the popup is drawn at once within the command's rect, backed
                // by layer 0 first when it is translucent.
                if(cmd!=null && simpleMode==false){
                    Rectangle r2=popupLayer.getRect();
                    host.beginUpdate();

                    g=host.getBufferGraphics();
        
                    Graphics2D g2=(Graphics2D)g;
                    float gain=popupLayer.getGain();
                    if (gain!=1.0f){
                       Rectangle r3=layers[NO_LAYER].getRect();

                       g2.setClip(r);
                       g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1.0f));      

                 g2.drawImage(layers[NO_LAYER].getImage3(),r3.x-origin.x,r3.y-origin.y,null);

                    }

                    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,gain));

                    g2.setClip(r);                           
                    g2.setClip(r);                           
                    g2.drawImage(popupLayer.getImage3(),r2.x,r2.y,null); 
                    host.markDirty(r);
                }
                JCs9k.sleepMillis(0);


                // A new pending id stops the loop with this command still at the head, so it runs
                // again on the next call.
                if (popupLayer.getPendingId()>=0)
                    break;  // had async request
                
                    queue.dequeue();
            }
            
            return popupLayer.takePendingId();
        }
    

    public void printState(){
	// Prints the current layer index and rect to standard output.
	System.out.println("Current layer:+"+currentLayer+"rect:"+layers[currentLayer].getRect());
    }    


    //
    //  Walks the outline of the area; the segments are not used
    //
    public static void traverseArea(Area area){
	PathIterator pi=area.getPathIterator(null);
	double[] coords=new double[6];
	while (!pi.isDone()){
		if (pi.currentSegment(new double[6])==PathIterator.SEG_CLOSE){
		}
		pi.next();
  	}
    }
}
