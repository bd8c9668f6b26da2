package bcs.mad;

/**
 * A surface that an in-app widget draws onto, usually a MadCanvas.
 */
public interface MadSurface
{
    int getWidth();

    int getHeight();

    boolean isShown();

    /**
     * Asks for this rectangle, in surface coordinates, to be drawn again.
     */
    void repaintMad(int x, int y, int width, int height);
}
