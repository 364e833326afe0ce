package com.belsarix.barcodeinventorymanagement;

// One product of the inventory
public class ProductInfo
{
    public String name = null;
    public String code = null;
    public double price = 0;
    public String note = null;
    public int count = 0;
}
