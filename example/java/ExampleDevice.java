/**
 * Part of the example (see Example).
 */
class ExampleDevice {

    static void run() throws Exception {
    }
}
