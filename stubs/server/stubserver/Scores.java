package stubserver;

/** The actions of one area of the app; see StubServer. */
class Scores {
    static void register() {
    }
}
