// Stand-in for the vendor's data library (com.qihoo.data): a built query; list() runs it.
package com.qihoo.data.query;

import java.util.List;

public class Query<T> {
    /** Runs a selection on the store's table. */
    public interface Source<T> {
        List<T> select(String where, String[] args, int limit);
    }

    private final Source<T> mSource;
    private final String mWhere;
    private final String[] mArgs;
    private final int mLimit;

    Query(Source<T> source, String where, String[] args, int limit) {
        mSource = source;
        mWhere = where;
        mArgs = args;
        mLimit = limit;
    }

    public List<T> list() {
        return mSource.select(mWhere, mArgs, mLimit);
    }
}
