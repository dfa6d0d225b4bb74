/*
 * Holds seven fixed integer attribute arrays, plus index constants that address entries in them by
 * position.
 */
package app.resources;

/**
 * Styleable attribute arrays
 */
public abstract class StyleableAttrs {
    /**
     * Entries are read by position through the index constants below, so reordering any array
     * changes which value an index reaches.
     */
    public static final int[] attrsOne = new int[]{
            16843173,
            16843551,
            2130968625};
    public static final int[] attrsTwo = new int[]{
            2130968979,
            2130968980,
            2130968981,
            2130968982,
            2130968983,
            2130968984,
            2130968985
    };
    public static final int[] attrsThree = new int[]{
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130968977,
            2130968986,
            2130968987,
            2130968988,
            2130969558
    };
    public static final int[] attrsFour = new int[]{
            16842755,
            16842960,
            16842961
    };
    public static final int[] attrsFive = new int[]{
            16842755,
            16842961
    };
    public static final int[] attrsSix = new int[]{
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };
    public static final int[] attrsSeven = new int[]{
            16843173,
            16844052
    };

    //Array indices for the attributes
    public static final int firstIndex = 0;
    public static final int secondIndex = 1;
    public static final int thirdIndex = 2;
    /**
     * Indices restart at 0 here, so fourthIndex and fifthIndex are positions 0 and 1 of whichever
     * array they are applied to, not continuations of the first three.
     */
    public static final int fourthIndex = 0;
    public static final int fifthIndex = 1;
}
