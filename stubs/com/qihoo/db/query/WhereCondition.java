// Stand-in for the vendor's database library (com.qihoo.db, a greenDAO build): a where clause
// with its value.
package com.qihoo.db.query;

public class WhereCondition {
    public final String clause;
    public final String value;

    public WhereCondition(String clause, String value) {
        this.clause = clause;
        this.value = value;
    }
}
