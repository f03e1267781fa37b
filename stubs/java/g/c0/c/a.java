// Renamed Kotlin Function0, the real Kotlin stdlib type under another name.
package g.c0.c;

import kotlin.jvm.functions.Function0;

public interface a<R> extends Function0<R> {
}
