/* Stand-in for the game services library's DataHolder: the services cannot be had here, so no
   rows are ever loaded into one. */
package com.google.android.gms.common.data;

public final class DataHolder {
    private DataHolder() {
    }

    /** An empty holder. */
    public static DataHolder e() {
        return new DataHolder();
    }
}
