package stubserver;

/** The actions of one area of the app; see StubServer. */
class Wrong {
    static void register() {
    }
}
