package com.fennevia.app.automarket.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user account, and the poster of an ad.
 */
public class User implements Parcelable {

    private int id;
    private String nom;
    private String prenom;
    private String email;
    private String password;
    private String telephone;
    private String ville;
    private boolean showNumber;
    private boolean particular;
    private boolean active;
    private String dateCreation;

    public User(int id, String nom, String prenom, String email, String password, String telephone,
                String ville, boolean showNumber, boolean particular, boolean active, String dateCreation) {
        this.id = id;
        this.nom = nom;
        this.prenom = prenom;
        this.email = email;
        this.password = password;
        this.telephone = telephone;
        this.ville = ville;
        this.showNumber = showNumber;
        this.particular = particular;
        this.active = active;
        this.dateCreation = dateCreation;
    }

    protected User(Parcel in) {
        this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readByte() != 0, in.readByte() != 0,
                in.readByte() != 0, in.readString());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNom() {
        return nom;
    }

    public String getPrenom() {
        return prenom;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getVille() {
        return ville;
    }

    public boolean isShowNumber() {
        return showNumber;
    }

    public boolean isParticular() {
        return particular;
    }

    public boolean isActive() {
        return active;
    }

    public String getDateCreation() {
        return dateCreation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nom);
        dest.writeString(prenom);
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(telephone);
        dest.writeString(ville);
        dest.writeByte((byte) (showNumber ? 1 : 0));
        dest.writeByte((byte) (particular ? 1 : 0));
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeString(dateCreation);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
