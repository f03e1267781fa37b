// Renamed Kotlin Intrinsics, passed on to the real Kotlin stdlib: e(..) is checkNotNullParameter,
// d(..) is checkNotNullExpressionValue.
package g.c0.d;

import kotlin.jvm.internal.Intrinsics;

public final class n {
    private n() {
    }

    public static void e(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
