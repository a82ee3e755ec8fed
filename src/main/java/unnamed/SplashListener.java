package unnamed;

/**
 * Told when the splash window's Cancel is pressed or its window is closed.
 */
public interface SplashListener {
	void onDismiss();
}
