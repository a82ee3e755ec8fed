/*
 * Holds a screen image in an integer RGB BufferedImage that callers fill and read back one
 * rectangle of pixels at a time, optionally passing pixels through per-channel lookup tables built
 * from a 256-entry tone curve plus red, green and blue offsets. setRect must run first, since it
 * sizes the image and caches the pixel array that writeRegion writes into directly. While a filter
 * is active, backBuffer keeps the unfiltered picture: writeRegion stores raw pixels there and
 * adjusted ones in image, readRegion returns the raw copy, and setLookupTable or setOffsets
 * re-filter the whole backBuffer into image. Turning the filter off copies backBuffer back into
 * image and drops it.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.LookupOp;
import java.awt.image.ShortLookupTable;
import java.awt.image.WritableRaster;

import javax.swing.JPanel;

import aten.CC2000Client.CC2000ClientHandler;

public class ImagePanel extends JPanel
{
	//-------- フィールド変数
	public final int STATE_OFF  =  0;		// ノーマル終了状態
	public final int STATE_ON   =  1;		// 起動中状態
	public final int STATE_BUSY =  2;		// 処理中状態

	int	originX;	// イメージの最端表示点
	int	originY;	//	原点は、セットされたパラメータでトータルセットされる。

	int	bufferWidth;		//	バッファ（＝ビットマップ解像度）の横サイズ
	/**
	 * getHeight reports this value even when image carries 15 extra rows.
	 */
	int bufferHeight;		//	バッファの縦サイズ（イメージは16の倍数でない場合15ライン余分に確保される）

	int		status;			// イメージ取り込み状態
	int		offsetX;		// X軸画像オフセット
	int		offsetY;		// Y軸画像オフセット
	Rectangle	bounds;		// このパネルの範囲
	int			spareCounter;
	
	int	mode;
	BufferedImage	image = null;
	BufferedImage	backBuffer = null;
	/**
	 * Replaced whenever setRect reallocates image, so writes always go to the current image.
	 */
	int[] pixels;		// イメージのバッファを直に参照する。

	LookupOp lookupOp = null;
	float gain;
	
	short[] lut = null;			// フィルタ用ルックアップテーブル
	short[] savedLut = null;

	boolean filterActive = false;
	boolean offsetActive = false;
	boolean curveActive = false;
	
	int		redOffset;
	int		greenOffset;
	int		blueOffset;

	ColorModelMapper	config = ColorModelMapper.getInstance();

	public ImagePanel( int mode ) {
		status = STATE_OFF;
		this.mode = mode;
		gain = 1.0f;
		// Identity tables, entry i maps to i, so rebuildFilter sees no curve until some entry
		// differs from its index.
		lut = new short[ 256 ];
		savedLut = new short[ 256 ];
		int	i;
		for ( i = 0; i < 256; ++ i ) {
			lut[ i ] = (short)i;
			savedLut[ i ] = (short)i;
		}
	}

	public void setGain( float g ) {
		gain = g;
	}

	public float getGain() {
		return gain;
	}

	public int getMode() {
		return mode;
	}

	public void activate() {
		status = STATE_BUSY;
	}
	
	public void deactivate() {
		status = STATE_OFF;
	}

	public void reshapeRect( int i1, int i2, int i3, int i4 ) {
		setRect( i1, i2, i3, i4 );
	}

	public void refresh() {
	}

	public void reset() {
		resetImage();
	}

	public synchronized int[] getPixels() {
		return ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
	}

	public synchronized WritableRaster getRaster() {
		if ( image == null ) return null;
		return image.getRaster();
	}

	public int[] getExtraPixels() {
		return null;
	}

	public synchronized void notifyBounds( int x, int y, int w, int h ) {
	}

	//		イメージ取り出し（受け取った配列に画像データを書き込む）
	public synchronized void readRegion( int x, int y, int w, int h, int[] pix ) {
		int[] buf;
		
		if ( filterActive ) {
			// フィルター適用前の元画像バッファを使う。
			buf = ((DataBufferInt)backBuffer.getRaster().getDataBuffer()).getData();
		} else {
			// 画そのまま
			buf = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
		}
		
	    for ( int n = 0; n < h; n ++ ) {
	    	System.arraycopy( buf, x + ( ( y + n ) * bufferWidth ), pix, ( n * w ), w );
	    }
	}

	/**
	 * Applies to one pixel the same mapping the LookupOp applies to the image, forcing alpha
	 * opaque. With an identity curve and redOffset 250, 0x102030 gives r = 16 + 250 = 266, clipped
	 * to 255, so 0xffff2030.
	 */
	private int adjustPixel( int pix ) {
		int r = ( pix & 0xff0000 ) >> 16;
		int g = ( pix & 0xff00 ) >> 8;
		int b = ( pix & 0xff );

		// テーブルの切り替え
		if ( curveActive ) {
			r = lut[ r ];
			g = lut[ g ];
			b = lut[ b ];
		}
		
		// RGBの補正
		if ( offsetActive ) {
			r += redOffset;
			g += greenOffset;
			b += blueOffset;
			// clips...
			
			if ( r > 255 ) r = 255;
			if ( r < 0 ) r = 0;
			if ( g > 255 ) g = 255;
			if ( g < 0 ) g = 0;
			if ( b > 255 ) b = 255;
			if ( b < 0 ) b = 0;
		}

		pix = 0xff000000 | ( r << 16 ) | ( g << 8 ) | b;

		return pix;
	}

	/**
		作業用テーブルを保存するか、保存用テーブルから作業用テーブルへ戻します
	 */
	public void switchLut( boolean curveActive ) {
		// Passing false restores the unfiltered image and the saved curve; passing true snapshots
		// the current curve. backBuffer stays set, and image is not re-filtered here.
		if ( !curveActive ) {
			// 元の画像→作業用へコピー
			if ( backBuffer != null ) copyImage( backBuffer, image );
			System.arraycopy( savedLut, 0, lut, 0, lut.length );
		} else {
			// 作業用テーブル→保存用テーブルへコピー
			System.arraycopy( lut, 0, savedLut, 0, lut.length );
		}

		rebuildFilter();
	}

	/**
		テーブルをどんな形でも受け取ります。ただしフィルターは
		適用時と解除時では画像への作用が異なるので元画像はコピーされ退避されます
	 */
	public synchronized void setLookupTable( char[] table ) {
		int	i;
		for ( i = 0; i < table.length; ++ i ) {
			this.lut[ i ] = (short)table[ i ];
		}

		rebuildFilter();
		
		// テーブルの適用
		if ( filterActive ) {
			// The copy is taken only when no backBuffer exists, so it holds the unfiltered
			// picture; later calls filter from it rather than from image, so effects do not pile
			// up.
			if ( backBuffer == null && image != null ) {
				backBuffer = new BufferedImage( image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB );
				copyImage( image, backBuffer );
			}
			
			if ( lookupOp != null ) {
				try {
					lookupOp.filter( backBuffer, image );
				} catch ( Exception ex ) {
					CC2000ClientHandler.getInstance().showText( 0, "ex name:" + ex.getClass().getName() + "," + ex.getLocalizedMessage() );
					ex.printStackTrace();
				}
			}
		} else {
			// Discarding the copy lets writeRegion write straight to image again.
			if ( backBuffer != null && image != null ) copyImage( backBuffer, image );
			backBuffer = null;
		}

	}

	public void setBlockLookupTable( char[] table ) {
		int	i;
		for ( i = 0; i < table.length; ++ i ) {
			// Each entry takes the first value of its group of eight, giving a stepped curve;
			// entries 8 to 15 all become table[8]. The caller's array is changed in place.
			table[ i ] = table[ i / 8 * 8 ];
		}
		setLookupTable( table );
	}

	/**
		フィルターの状態を判定し、ルックアップ処理を作り直します
	 */
	protected void rebuildFilter() {
		// Both flags are recomputed from scratch, so whatever a caller set before is overwritten.
		offsetActive = false;
		curveActive = false;
		
		if ( redOffset != 0 || greenOffset != 0 || blueOffset != 0 ) {
			offsetActive = true;
		}
		
		int	i;
		for ( i = 0; i < lut.length; ++ i ) {
			if ( lut[ i ] != i ) {
				curveActive = true;
				break;
			}
		}
		
		// When no filter is active, lookupOp keeps its previous value; it is only used inside
		// filterActive branches.
		filterActive = curveActive | offsetActive;
		
		if ( filterActive ) {
			short[] r = new short[ 256 ];
			short[] g = new short[ 256 ];
			short[] b = new short[ 256 ];
			int ir, ig, ib;
			
			// Each channel entry is lut[i] plus that channel's offset, clamped to 0..255;
			// lut[100]=120 with greenOffset -130 gives g[100]=0.
			for ( i = 0; i < lut.length; ++ i ) {
				ir = i;
				ig = i;
				ib = i;
				
				// テーブルの切り替え
				if ( curveActive ) {
					ir = lut[ i ];
					ig = lut[ i ];
					ib = lut[ i ];
				}
				
				// RGBの補正
				if ( offsetActive ) {
					ir += redOffset;
					if ( ir > 255 ) ir = 255;
					if ( ir < 0 ) ir = 0;

					ig += greenOffset;
					if ( ig > 255 ) ig = 255;
					if ( ig < 0 ) ig = 0;

					ib += blueOffset;
					if ( ib > 255 ) ib = 255;
					if ( ib < 0 ) ib = 0;
				}

				r[ i ] = (short)ir;
				g[ i ] = (short)ig;
				b[ i ] = (short)ib;
			}

			short[][] table = { r, g, b };
			ShortLookupTable lut = new ShortLookupTable( 0, table );
			// One table per band of the three-band integer RGB image.
			lookupOp = new LookupOp( lut, null );
		}
	}

	/**
		RGB補正
	 */
	public void setOffsets( int r, int g, int b ) {
		// These flags are overwritten by rebuildFilter, which decides from the offsets and lut.
		filterActive = true;
		redOffset = r;
		greenOffset = g;
		blueOffset = b;

		if ( redOffset != 0 || greenOffset != 0 || blueOffset != 0 ) {
			offsetActive = true;
		}
		
		rebuildFilter();

		// テーブルの適用
		if ( filterActive ) {
			if ( backBuffer == null && image != null ) {
				backBuffer = new BufferedImage( image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB );
				copyImage( image, backBuffer );
			}
			
			if ( lookupOp != null ) {
				try {
					lookupOp.filter( backBuffer, image );
				} catch ( Exception ex ) {
					CC2000ClientHandler.getInstance().showText( 0, "ex name:" + ex.getClass().getName() + "," + ex.getLocalizedMessage() );
					ex.printStackTrace();
				}
			}
		} else {
			if ( backBuffer != null && image != null ) copyImage( backBuffer, image );
			backBuffer = null;
		}
	}
	
	//-------------- writeRegion()
	//		指定された画像をディスプレイバックバッファに、１ラインごとぶっこむ。
	public void writeRegion( int x, int y, int w, int h, int[] pix ) {
	
		int		length;
		length = w * h;
		int	i;
		
		// Raw pixels go to backBuffer, then pix is adjusted in place, so the caller's array ends
		// up holding the filtered values.
		if ( filterActive && backBuffer != null ) {
			// フィルター適用中は元画像をバックバッファに退避する
			int[] buf = ((DataBufferInt)backBuffer.getRaster().getDataBuffer()).getData();		
			
			for ( i = 0; i < h; ++ i ) {
				System.arraycopy( pix, ( i * w ), buf, x + ( ( y + i ) * bufferWidth ), w );
			}
			
			for ( i = 0; i < length; ++ i ) {
				pix[ i ] = adjustPixel( pix[ i ] );
			}
		}
		
		int[] buf = pixels;
		for ( i = 0; i < h; ++ i ) {
			int dstBase = ( x + ( ( y + i ) * bufferWidth ) );

			// A row that would run past the end of the pixel array is skipped whole rather than
			// cut short.
			if ( ( dstBase + w ) <= buf.length ) {
				System.arraycopy( pix, ( i * w ), buf, dstBase, w );
			}
		}
	}
	
	@Override
	public int getWidth() {
		return bufferWidth;
	}
	
	@Override
	public int getHeight() {
		return bufferHeight;
	}

	public Rectangle getRect() {
		return bounds;
	}

	public void setOffset( int x, int y ) {
		offsetX = x;
		offsetY = y;
	}

	//------------ setRect
	public synchronized void setRect( int x, int y, int w, int h ) {
		bounds = new Rectangle( x, y, w, h );
		originX = x;
		originY = y;
        
        // サイズが変更されている。
		if ( bufferWidth != w || bufferHeight != h ) {
            bufferWidth  = w;
            bufferHeight = h;

			// 16の倍数で無いと、strips型のVersionの場合はエラーとなる、みたい。
			if ( bufferHeight % 16 != 0 ) {
				// The image is padded, not rounded: h=600 gives 600 % 16 = 8, so the image gets
				// 615 rows.
				h += 15;
			}

			image = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB );
			pixels = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();

			// The resized backBuffer starts blank, like the new image.
			if ( backBuffer != null ) {
				if ( backBuffer.getWidth() != image.getWidth()
					|| backBuffer.getHeight() != image.getHeight() )
				{
					// バックバッファの再生成
					backBuffer = new BufferedImage( image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB );
				}
			}
		}
	}

	public Image getImage3() {
		return image;
	}

	@Override
	public boolean isValid() {
		if ( status == STATE_OFF ) return false;
		if ( image == null ) return false;
		return true;
	}
	
	/**
	 * Draws src at the origin; the buffers share size because setRect resizes them together.
	 */
	private synchronized void copyImage( BufferedImage src, BufferedImage dst ) {
		Graphics g = dst.createGraphics();
		g.drawImage( src, 0, 0, null );
		g.dispose();
	}

	public synchronized void resetImage() {
		// Fills the whole image, padding rows included; backBuffer is left as it was.
		if ( status == STATE_OFF ) return;
		
		Graphics g = image.createGraphics();

		// 全体を黒で塗りつぶす
		g.setColor( Color.black );
		g.setClip( 0, 0, image.getWidth(), image.getHeight() );
		g.fillRect( 0, 0, image.getWidth(), image.getHeight() );
		g.dispose();
	}

	public boolean intersects( Rectangle clip ) {
		if ( !isValid() ) return false;
		return bounds.intersects( clip );
	}

	@Override
	public void setLocation( int x, int y ) {
		originX = x;
		originY = y;
		bounds.x = x;
		bounds.y = y;
	}
}
