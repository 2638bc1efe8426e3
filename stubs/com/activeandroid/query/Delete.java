// Stand-in for the ActiveAndroid ORM (not served by a registry): start of a DELETE.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
