/*
 * Plain holder of four public mutable fields: a String array of images and a category position,
 * item text and type, all set by the constructor; MyApplication keeps one instance.
 */
package com.fennevia.app.automarket.models;

public class Etape1 {

    public String[] images;
    public int categoriePos;
    public String categorieItem;
    public int categorieType;

    public Etape1(String[] images, int categoriePos, String categorieItem, int categorieType) {
        this.images = images;
        this.categoriePos = categoriePos;
        this.categorieItem = categorieItem;
        this.categorieType = categorieType;
    }

}
