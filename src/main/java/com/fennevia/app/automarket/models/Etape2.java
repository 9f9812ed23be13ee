/*
 * Mutable holder whose constructor assigns titreAnnonce, commentAnnonce and prixAnnonce as
 * Strings, so the price is never parsed here, plus villePos and villeItem; MyApplication stores
 * one instance through setEtape2.
 */
package com.fennevia.app.automarket.models;

public class Etape2 {

    public String titreAnnonce;
    public String commentAnnonce;
    public String prixAnnonce;
    public int villePos;
    public String villeItem;

    public Etape2(String titreAnnonce, String commentAnnonce, String prixAnnonce, int villePos, String villeItem) {
        this.titreAnnonce = titreAnnonce;
        this.commentAnnonce = commentAnnonce;
        this.prixAnnonce = prixAnnonce;
        this.villePos = villePos;
        this.villeItem = villeItem;
    }
}
