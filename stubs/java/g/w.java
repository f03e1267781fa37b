// Renamed Kotlin Unit: a is Unit.INSTANCE of the real Kotlin stdlib.
package g;

import kotlin.Unit;

public final class w {
    public static final Unit a = Unit.INSTANCE;

    private w() {
    }
}
