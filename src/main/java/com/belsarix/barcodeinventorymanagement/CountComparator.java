/*
 * Sorts products by count in descending order, so 5 sorts before 2. Equal counts compare as 0, and
 * null items sort after all non-null ones.
 */
package com.belsarix.barcodeinventorymanagement;

import java.util.Comparator;

// Compares product item by numeric count
class CountComparator implements Comparator<ProductInfo>
{
    public int compare(ProductInfo o1, ProductInfo o2)
    {
        if(o1 == null)
            return o2 == null ? 0 : 1;

        if(o2 == null)
            return -1;

        int count1 = o1.count;
        int count2 = o2.count;

        if(count2 < count1)
            return -1;

        if(count1 < count2)
            return 1;

        return 0;
    }
}
