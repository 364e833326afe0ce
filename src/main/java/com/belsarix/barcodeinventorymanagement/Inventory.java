/*
 * Holds the products in memory and mirrors them to one JSON file. The constructor reads the array
 * once, callers change products through add, resetCounts or the public list, and save writes the
 * whole list back over the file. add looks codes up with find, so adding a known code updates that
 * product instead of adding another. toCsv renders the same list, in the same order, with a header
 * row for export.
 */
package com.belsarix.barcodeinventorymanagement;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The products, kept as JSON in one file of the app's files folder.
 */
public class Inventory
{
    /**
     * Public and changed directly by the panel and the activity for sorting, removing and
     * clearing. Its order is the row order on screen and in the saved JSON and the CSV.
     */
    public ArrayList<ProductInfo> products = new ArrayList<ProductInfo>();

    private File file;

    public Inventory(File file)
    {
        this.file = file;
        // A missing or unreadable file leaves the inventory empty.
        try {
            // If an element fails to parse, the products read before it stay loaded and the rest
            // are skipped.
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for(int i=0; i<array.length(); ++i)
            {
                JSONObject o = array.getJSONObject(i);
                ProductInfo pi = new ProductInfo();
                pi.name = o.optString("name", null);
                pi.code = o.optString("code", null);
                pi.price = o.optDouble("price", 0);
                pi.note = o.optString("note", null);
                pi.count = o.optInt("count", 0);
                products.add(pi);
            }
        }catch(Throwable t){}
    }

    public ProductInfo find(String code)
    {
        for(ProductInfo pi : products)
        {
            // Null codes never match, and the first match in list order wins.
            if(pi.code != null && pi.code.equals(code))
                return pi;
        }
        return null;
    }

    /**
     * A known code updates that product; a null price leaves its price as it is. Returns null
     * without a name or a code.
     */
    public ProductInfo add(String name, String code, int count, Double price, String note)
    {
        if(name == null || code == null)
            return null;

        ProductInfo pi = find(code);
        if(pi == null)
        {
            pi = new ProductInfo();
            // A new code is appended, so it shows as the last row until the list is sorted.
            pi.code = code;
            products.add(pi);
        }
        pi.name = name;
        // Count and note are replaced, not added to, e.g. count 5 stored and 3 passed leaves 3,
        // and a null note clears the old one.
        pi.count = count;
        if(price != null)
            pi.price = price;
        pi.note = note;
        return pi;
    }

    public void resetCounts()
    {
        for(ProductInfo pi : products)
            pi.count = 0;
    }

    public boolean save()
    {
        try {
            JSONArray array = new JSONArray();
            for(ProductInfo pi : products)
            {
                JSONObject o = new JSONObject();
                o.put("name", pi.name);
                o.put("code", pi.code);
                o.put("price", pi.price);
                o.put("note", pi.note);
                o.put("count", pi.count);
                array.put(o);
            }
            // Rewrites the whole file each time; any failure prints the stack trace and returns
            // false.
            FileOutputStream out = new FileOutputStream(file);
            out.write(array.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            return true;
        }catch(Throwable t){
            t.printStackTrace();
            return false;
        }
    }

    // A field holding a comma, quote or line break is quoted, its quotes doubled.
    private static String csvField(String s)
    {
        if(s == null)
            return "";
        if(s.indexOf(',') < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0)
            return s;
        // E.g. Tea, "green" becomes "Tea, ""green""" with outer quotes.
        return "\"" + s.replace("\"", "\"\"") + "\"";
    }

    public String toCsv()
    {
        StringBuilder sb = new StringBuilder("Name,Code,Count,Price,Note\n");
        for(ProductInfo pi : products)
        {
            // Count and price are appended as plain numbers (2.5, 3.0), which never need quoting.
            sb.append(csvField(pi.name)).append(',').append(csvField(pi.code)).append(',')
                    .append(pi.count).append(',').append(pi.price).append(',')
                    .append(csvField(pi.note)).append('\n');
        }
        return sb.toString();
    }
}
