package unnamed;

/**
 * Takes the colour offsets of the video settings for the view and applies them.
 */
public interface PixelSink {

	public abstract void setPixel(int red, int green, int blue);

	public abstract void finish();

}
