package g;

import kotlin.Unit;

/** Renamed Kotlin Unit: a is Unit.INSTANCE of the real Kotlin stdlib. */
public final class w {
    public static final Unit a = Unit.INSTANCE;

    private w() {
    }
}
