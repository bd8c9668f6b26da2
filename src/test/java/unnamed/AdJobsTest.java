package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class AdJobsTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Phone.startServer();
        Phone.start("unnamed.BomberGame", Phone.host);
    }

    @Test
    public void startLoadsAds() throws Exception {
        Phone.waitFor(() -> Phone.current() instanceof Presenter, 10000);
        Phone.waitFor(() -> ((Presenter) Phone.current()).adShown, 10000);
        System.out.println("LOG: " + Phone.serverLog());
    }
}
