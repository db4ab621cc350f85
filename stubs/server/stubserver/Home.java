package stubserver;

/** The actions of one area of the app; see StubServer. */
class Home {
    static void register() {
    }
}
