/*
 * Mutable holder of three Strings and one boolean, all assigned by the constructor; MyApplication
 * keeps one instance through setEtape3.
 */
package com.fennevia.app.automarket.models;

public class Etape3 {

    public String nom;
    public String telephone;
    public String email;
    public boolean switchValue;

    public Etape3(String nom, String telephone, String email, boolean switchValue) {
        this.nom = nom;
        this.telephone = telephone;
        this.email = email;
        this.switchValue = switchValue;
    }
}
