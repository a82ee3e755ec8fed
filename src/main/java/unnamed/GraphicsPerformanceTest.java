/*
 * Measures frame rate by drawing ten classpath JPEGs in turn into a 1024x768 offscreen image and
 * copying that image to an undecorated frame through a single-buffer strategy. runBenchmark must
 * call initFrame before runFrames, because drawing needs the images, the offscreen graphics and
 * the strategy that initFrame sets up. The main entry point only opens a small frame with two
 * buttons and does not start the benchmark.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferStrategy;
import java.awt.image.DirectColorModel;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class GraphicsPerformanceTest extends JPanel{
    long startTime,endTime;
    final int FRAME_COUNT=300;
    JFrame frame;
    Image offscreenImage;
    Graphics offscreenGraphics;
    BufferStrategy strategy;
    
    final int IMAGE_COUNT=10;
    Image[] images=new Image[IMAGE_COUNT];

    final int METHOD_ID=1;


    int imageIndex=0;

    protected void initPalette(){
          // The masks give 3 bits of red, 3 of green and 2 of blue per byte, so the 256 indices
          // cover every 8-bit color.
          DirectColorModel intModel=new DirectColorModel(8,0x7,0x7<<0x3,0x3<<0x6);
        Color[] colorTable=new Color[256];
        int[] intTable=new int[colorTable.length];
        
        for (int i=0;i<colorTable.length;i++){
            int val=intModel.getRGB(i);
            colorTable[i]=new Color(val);
            intTable[i]=val;
        }
         
        // This is a square-root curve over 4096 inputs, scaled to 0..255; for example, index 1024
        // gives x≈0.25, then y≈0.5, then byte 128.
        byte[] gammaTable=new byte[256*16]; //12 bit gamma table
        for(int i=0;i<gammaTable.length;i++){ //do some gamma
            double scale=1.0/((double)(256*16-1)); //range is 0..1
            double x=i*scale;
            double y=Math.pow(x,0.5);
            gammaTable[i]=((byte)((int)((y*255.0)+0.5)));
        }
    }
  
    protected void initFrame(){
        
        initPalette();
        
        //do load loop
        for(int i=1;i<=IMAGE_COUNT;i++){
            String image="/"+i+".jpg";
            URL url=GraphicsPerformanceTest.class.getResource(image);
            images[i-1]=new ImageIcon(url).getImage();
        }
        
        frame=new JFrame();
        frame.setUndecorated(true);
        frame.setSize(800,600);
        frame.setBackground(Color.black);
        frame.getContentPane().add(this);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setVisible(true);

       
        // The panel must already be in a visible frame here, because Component.createImage returns
        // null for a component that is not displayable.
        offscreenImage=createImage(1024,768);
    	
        offscreenGraphics=offscreenImage.getGraphics();
        System.out.println("Memimage:"+offscreenImage);
        System.out.println("MemGraphics:"+offscreenGraphics);
        offscreenGraphics.setColor(Color.red);
        // The frame is displayable by now, which createBufferStrategy requires.
        frame.createBufferStrategy(1);
        strategy=frame.getBufferStrategy();
    }
    
    
    protected void runFrames(int frames){
        
        System.out.println("Runing with method id="+METHOD_ID);
        
        for(int i=0;i<frames;i++){
            
            // Case 1 draws into the offscreen image, copies it into the strategy's buffer and
            // shows it; case 2 leaves the copy to paint through repaint.
            switch (METHOD_ID){
                case 1: {
                    Graphics g=strategy.getDrawGraphics();

                    drawNextImage(offscreenGraphics);
                    
                    g.drawImage(offscreenImage,0,0,null);
                    
                    strategy.show();
                    break;
                }

                case 2: {
                    drawNextImage(offscreenGraphics);
                    repaint();
                    break;
                }
                
            }
            
            Toolkit.getDefaultToolkit().sync(); //sync to avoid queueing

        }
    }

    protected void drawNextImage(Graphics g){
        g.drawImage(images[imageIndex],0,0,null);
        // Each call draws the next image, cycling imageIndex from 0 to 9 and then wrapping back.
        imageIndex++;
        if (imageIndex>=IMAGE_COUNT) imageIndex=0;
    }
    
    protected void drawRandomRect(){
        int x=(int)(Math.random()*1000);
        int y=(int)(Math.random()*1000);
        int w=(int)(Math.random()*100);
        int h=(int)(Math.random()*100);
        // The gray level comes from x; for example, x=600 gives 600%255=90.
        int f=x%255;
        offscreenGraphics.setColor(new Color(f,f,f));
        offscreenGraphics.fillRect(x,y,w,h);

    }

    public void paint(Graphics g){
        // Nothing is drawn until initFrame has created the offscreen image.
        if (offscreenImage!=null) g.drawImage(offscreenImage,0,0,null);
    }

    public void runBenchmark(){
           
        initFrame();
        
        System.out.println("After sleep");
        
        startTime=System.currentTimeMillis();
        runFrames(FRAME_COUNT);
        endTime=System.currentTimeMillis();
        
        // Integer division truncates, so 300 frames in 12.9 seconds gives 12 and prints FPS 25; a
        // run shorter than one second prints nothing.
        long millis=(endTime-startTime)/1000; //get seconds
        if (millis!=0){
            System.out.println("FPS:"+(FRAME_COUNT/millis));
        }
    }
    
    public static JFrame createFrame(boolean undecorated){
        JFrame frame=new JFrame();
        frame.setUndecorated(undecorated);
        
        return(frame);
    }
     
    public static void main(String[] args) {
        JFrame frame=createFrame(false);
        JPanel buttonPanel=new JPanel();
        JButton open=new JButton("A");
        JButton close=new JButton("B");
        // Only button A gets a listener, which is built from the frame and the button panel.
        open.addActionListener(new ReopenWindowListener(frame,buttonPanel));
        
        buttonPanel.add(open);
        buttonPanel.add(close);
        
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(buttonPanel);
        frame.pack();
        frame.setVisible(true);
        
    }

    public static void pause(int millis){
        // An interrupt ends the sleep early and is swallowed.
        try{ Thread.sleep(millis);
        }catch (InterruptedException ie){}
    }
}
