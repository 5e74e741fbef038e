import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The example: plays Unity's and the device's part for each job and prints what comes back.
 * Run it with {@code mvn -B test -Pexample}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExampleDevice.ProcessMemory.class)
public class Example {

    @Test
    public void run() throws Exception {
        ExampleInit.run();
        ExampleSignIn.run();
        ExampleBackup.run();
        ExampleDevice.run();
        ExampleLibrary.run();
    }

    static void print(String line) {
        System.out.println("[example] " + line);
    }
}
