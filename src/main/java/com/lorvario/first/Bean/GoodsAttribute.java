/*
 * One name/value pair, shown as a row of the goods attribute table.
 */
package com.lorvario.first.Bean;

public class GoodsAttribute {
    public String name;
    public String value;
}
