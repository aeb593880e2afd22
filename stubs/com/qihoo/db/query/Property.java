// Stand-in for the vendor's database library (com.qihoo.db, a greenDAO build): a column;
// eq(value) is "column equals value".
package com.qihoo.db.query;

public class Property {
    private final String column;

    public Property(String column) {
        this.column = column;
    }

    public WhereCondition eq(String value) {
        return new WhereCondition(column + " = ?", value);
    }
}
