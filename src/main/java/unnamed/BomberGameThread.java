package unnamed;

/**
 * The game loop: a tick of the game and a new picture every TICK_MILLIS while not paused, until
 * the game is over or stopped.
 */
public class BomberGameThread extends Thread
{
    static int TICK_MILLIS = 40;
    /**
     * Static and shared with the canvas, which reads it in draw and keyPressed.
     */
    static boolean bolShouldPause = false;
    private static boolean bolShouldStop = false;
    private BomberGameCanvas theCanvas;

    public BomberGameThread(BomberGameCanvas aCanvas)
    {
        theCanvas = aCanvas;
        // Clears a stop left over from an earlier thread, so a stop requested before construction
        // is lost.
        bolShouldStop = false;
    }

    static void requestStop()
    {
        bolShouldStop = true;
    }

    void pause()
    {
        bolShouldPause = true;
    }

    // resumes the game, starting the loop of a new game
    void go()
    {
        bolShouldPause = false;
        if (!isAlive()) start();
    }

    public void run()
    {
        // Once the game is over or a stop is requested the loop ends, and this thread cannot run
        // again.
        while (!bolShouldStop && !BomberGameCanvas.bolGameOver)
        {
            if (!bolShouldPause)
            {
                theCanvas.advance();
                theCanvas.draw();
            }
            try
            {
                // It also sleeps while paused, so a pause costs one poll every 40 * SLOWDOWN ms.
                Thread.sleep(TICK_MILLIS * BomberGame.SLOWDOWN);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }
}
