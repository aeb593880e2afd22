// Stand-in for the vendor's data library (com.qihoo.data): one condition of a query, its value a parameter.
package com.qihoo.data.query;

public class WhereCondition {
    final String clause;
    final String value;

    WhereCondition(String clause, String value) {
        this.clause = clause;
        this.value = value;
    }
}
