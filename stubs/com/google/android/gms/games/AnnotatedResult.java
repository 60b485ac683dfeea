// Stand-in for the result that Play Games clients hand back (see GamesApi).
package com.google.android.gms.games;

public class AnnotatedResult {

    private final Object value;

    AnnotatedResult(Object value) {
        this.value = value;
    }

    public Object get() {
        return value;
    }
}
