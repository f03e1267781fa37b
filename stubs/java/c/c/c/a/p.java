// Stand-in for Guava's renamed Strings: a(..) is isNullOrEmpty.
package c.c.c.a;

public final class p {
    private p() {
    }

    public static boolean a(String string) {
        return string == null || string.isEmpty();
    }
}
