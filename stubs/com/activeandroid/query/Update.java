// Stand-in for the ActiveAndroid ORM (not served by a registry): start of an UPDATE.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {
    private final Class<? extends Model> mType;

    public Update(Class<? extends Model> type) {
        mType = type;
    }

    /** The SET part, as the caller writes it. */
    public Set set(String set) {
        return new Set(mType, set);
    }
}
