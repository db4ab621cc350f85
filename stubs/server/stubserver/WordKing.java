package stubserver;

/** The actions of one area of the app; see StubServer. */
class WordKing {
    static void register() {
    }
}
