// Stand-in for the vendor's data library (com.qihoo.data): a column that query conditions name.
package com.qihoo.data.query;

public class Property {
    public final String columnName;

    public Property(String columnName) {
        this.columnName = columnName;
    }

    public WhereCondition eq(Object value) {
        return new WhereCondition(columnName + " = ?", String.valueOf(value));
    }
}
