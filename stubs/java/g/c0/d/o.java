// Renamed Kotlin Lambda (the base of compiled lambdas), passed on to the real Kotlin stdlib.
package g.c0.d;

import kotlin.jvm.internal.Lambda;

public abstract class o<R> extends Lambda<R> {
    public o(int arity) {
        super(arity);
    }
}
