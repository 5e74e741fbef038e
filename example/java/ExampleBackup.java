/**
 * Part of the example (see Example).
 */
class ExampleBackup {

    static void run() throws Exception {
    }
}
