/*
 * Persists one row of the SearchHistoryBean table through ActiveAndroid, holding a description
 * string, an integer type and a long time. Saving, loading and deleting rows come from the
 * inherited Model methods.
 */
package com.calsalio.hisap.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "SearchHistoryBean")
public class SearchHistoryBean extends Model implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Column _ID with foreign-key rules. No accessor here sets it, and it is separate from the Id
     * key that Model manages through getId().
     */
    @Column(name = "_ID", onDelete = Column.ForeignKeyAction.SET_NULL,
            onUpdate = Column.ForeignKeyAction.CASCADE)
    private int id;

    @Column(name = "searchDesc")
    private String searchDesc;

    @Column(name = "searchType")
    private int searchType;

    @Column(name = "time")
    private long time;

    public String getSearchDesc() {
        return searchDesc;
    }

    public void setSearchDesc(String searchDesc) {
        this.searchDesc = searchDesc;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    /**
     * Leaves id out of the text, so two rows with equal description, type and time print the same.
     */
    @Override
    public String toString() {
        return "SearchHistoryBean{" +
                "searchDesc='" + searchDesc + '\'' +
                ", time=" + time +
                ", searchType=" + searchType +
                '}';
    }
}
