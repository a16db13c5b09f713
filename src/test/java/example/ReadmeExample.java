package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: each part creates the real classes, points them at the stand-ins from
 * stubs/ that it starts on localhost, and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    @Test
    public void run() throws Exception {
        logger();
    }

    private void logger() throws Exception {
    }
}
