package com.fennevia.app.automarket.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One ad: its title (nom), type (1 offre, 2 demande), category (1 to 4), photos, place, date
 * ("yyyy-MM-dd HH:mm:ss"), price, comment and poster.
 */
public class Annonce implements Parcelable {

    private String nom;
    private int type;
    private int categorie;
    private List<Photos> photos;
    private String lieu;
    private String date;
    private String prix;
    private String commentaire;
    private User annonceur;

    protected Annonce(Parcel in) {
        nom = in.readString();
        type = in.readInt();
        categorie = in.readInt();
        photos = in.createTypedArrayList(Photos.CREATOR);
        lieu = in.readString();
        date = in.readString();
        prix = in.readString();
        commentaire = in.readString();
        annonceur = in.readParcelable(User.class.getClassLoader());
    }

    public String getNom() {
        return nom;
    }

    public int getType() {
        return type;
    }

    public int getCategorie() {
        return categorie;
    }

    public List<Photos> getPhotos() {
        return photos;
    }

    public String getLieu() {
        return lieu;
    }

    public String getDate() {
        return date;
    }

    public String getPrix() {
        return prix;
    }

    public String getCommentaire() {
        return commentaire;
    }

    public User getAnnonceur() {
        return annonceur;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nom);
        dest.writeInt(type);
        dest.writeInt(categorie);
        dest.writeTypedList(photos);
        dest.writeString(lieu);
        dest.writeString(date);
        dest.writeString(prix);
        dest.writeString(commentaire);
        dest.writeParcelable(annonceur, flags);
    }

    public static final Creator<Annonce> CREATOR = new Creator<Annonce>() {
        @Override
        public Annonce createFromParcel(Parcel in) {
            return new Annonce(in);
        }

        @Override
        public Annonce[] newArray(int size) {
            return new Annonce[size];
        }
    };
}
