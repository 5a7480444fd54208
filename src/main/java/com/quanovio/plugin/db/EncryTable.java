/*
 * Plain holder for a table's name, a list of its column names and an int flag named isWild, each
 * reached through a getter and setter, with no logic of its own.
 */
package com.quanovio.plugin.db;

import java.util.List;

public class EncryTable {

    private String tName;
    private List<String> tColumns;
    private int isWild;

    public String gettName() {
        return tName;
    }

    public void settName(String tName) {
        this.tName = tName;
    }

    public List<String> gettColumns() {
        return tColumns;
    }

    public void settColumns(List<String> tColumns) {
        this.tColumns = tColumns;
    }

    public int getIsWild() {
        return isWild;
    }

    public void setIsWild(int isWild) {
        this.isWild = isWild;
    }
}
