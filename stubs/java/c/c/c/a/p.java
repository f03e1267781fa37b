package c.c.c.a;

/** Stand-in for Guava's renamed Strings: a(..) is isNullOrEmpty. */
public final class p {
    private p() {
    }

    public static boolean a(String string) {
        return string == null || string.isEmpty();
    }
}
