// Stand-in for the vendor's data library (com.qihoo.data): conditions and a limit, built into a Query.
package com.qihoo.data.query;

import java.util.ArrayList;
import java.util.List;

public class QueryBuilder<T> {
    private final Query.Source<T> mSource;
    private final List<WhereCondition> mConditions = new ArrayList<>();
    private int mLimit;

    public QueryBuilder(Query.Source<T> source) {
        mSource = source;
    }

    public QueryBuilder<T> where(WhereCondition condition) {
        mConditions.add(condition);
        return this;
    }

    public QueryBuilder<T> limit(int limit) {
        mLimit = limit;
        return this;
    }

    public Query<T> build() {
        StringBuilder where = new StringBuilder();
        String[] args = new String[mConditions.size()];
        for (int i = 0; i < args.length; i++) {
            if (i > 0) where.append(" AND ");
            where.append(mConditions.get(i).clause);
            args[i] = mConditions.get(i).value;
        }
        return new Query<>(mSource, where.length() == 0 ? null : where.toString(), args, mLimit);
    }
}
