/*
 * Holds a catalog tree: sections, each with an order value and groups, each group listing BookItem
 * entries; CatalogSection sorts by descending order.
 */
package jalrorix.booksdk.bean;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class BookCatalog {

    public List<CatalogSection> sections;

    public static class CatalogGroup {

        public String itemname;
        public ArrayList<BookItem> item;
    }

    public static class CatalogSection implements Comparable<CatalogSection> {

        public String icon;
        public String sectionname;
        public int order;
        public ArrayList<CatalogGroup> section;

        @Override
        public int compareTo(@NonNull CatalogSection o) {
            // Higher order sorts first: with orders 3 and 1, the section with 3 returns -1 and
            // lands ahead, and equal orders return 0.
            if (this.order > o.order) {
                return -1;
            } else if (this.order < o.order) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
