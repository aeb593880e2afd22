// Stand-in for the vendor's data library (com.qihoo.data): the columns of the home-grid table.
package com.qihoo.data.model;

import com.qihoo.data.query.Property;

public class BookmarkRecordDao {
    public static final String TABLE = "grid_site";

    public static class Properties {
        public static final Property Id = new Property("_id");
        public static final Property Title = new Property("title");
        public static final Property Url = new Property("url");
        public static final Property Logo = new Property("logo");
        public static final Property State = new Property("state");
        public static final Property Position = new Property("position");
    }
}
