/*
 * Sorts products alphabetically by name ignoring case, so "apple" comes before "Banana". Products
 * with null names come next, and null products come last.
 */
package com.belsarix.barcodeinventorymanagement;

import java.util.Comparator;

// Compares product info by name
class NameComparator implements Comparator<ProductInfo>
{
    public int compare(ProductInfo o1, ProductInfo o2)
    {
        if(o1 == null)
            return o2 == null ? 0 : 1;

        if(o2 == null)
            return -1;

        String name1 = o1.name;
        String name2 = o2.name;

        if(name1 == null)
            return name2 == null ? 0 : 1;

        if(name2 == null)
            return -1;

        return name1.compareToIgnoreCase(name2);
    }
}
