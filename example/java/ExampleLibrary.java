/**
 * Part of the example (see Example).
 */
class ExampleLibrary {

    static void run() throws Exception {
    }
}
