// Renamed Kotlin collections helper, passed on to the real Kotlin stdlib: o(..) is
// collectionSizeOrDefault.
package g.x;

import kotlin.collections.CollectionsKt;

public final class k_2 {
    private k_2() {
    }

    public static <T> int o(Iterable<? extends T> iterable, int defaultSize) {
        return CollectionsKt.collectionSizeOrDefault(iterable, defaultSize);
    }
}
