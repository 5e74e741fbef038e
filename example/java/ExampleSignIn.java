/**
 * Part of the example (see Example).
 */
class ExampleSignIn {

    static void run() throws Exception {
    }
}
