/*
 * Application class that enables multidex and acts as a process-wide holder. onCreate stores the
 * instance in a static field that getInstance returns. Static setters keep references to an
 * OffresPagerFragment and a DemandePagerFragment, and instance setters keep one Etape1, Etape2 and
 * Etape3 object. All of these are null until set and are lost when the process ends. The static
 * checkPlayServices reports whether Google Play services can be used and, when they cannot, shows
 * an update dialog or a message.
 */
package com.fennevia.app.automarket.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;

import com.fennevia.app.automarket.fragments.DemandePagerFragment;
import com.fennevia.app.automarket.fragments.OffresPagerFragment;
import com.fennevia.app.automarket.models.Etape1;
import com.fennevia.app.automarket.models.Etape2;
import com.fennevia.app.automarket.models.Etape3;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class MyApplication extends MultiDexApplication {

    private static MyApplication mInstance;
    private static OffresPagerFragment offreFragment;
    private static DemandePagerFragment demandeFragment;
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 50;

    private Etape1 etape1;
    private Etape2 etape2;
    private Etape3 etape3;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate, lets classes in secondary dex files load on devices
        // without native multidex support.
        MultiDex.install(this);
    }

    public static OffresPagerFragment getOffreFragment() {
        return offreFragment;
    }

    public static void setOffreFragment(OffresPagerFragment fragment) {
        offreFragment = fragment;
    }

    public static DemandePagerFragment getDemandeFragment() {
        return demandeFragment;
    }

    public static void setDemandeFragment(DemandePagerFragment fragment) {
        demandeFragment = fragment;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        mInstance = this;
    }

    public synchronized static MyApplication getInstance(){
        return mInstance;
    }

    public Etape1 getEtape1() {
        return etape1;
    }

    public void setEtape1(Etape1 etape1) {
        this.etape1 = etape1;
    }

    public Etape2 getEtape2() {
        return etape2;
    }

    public void setEtape2(Etape2 etape2) {
        this.etape2 = etape2;
    }

    public Etape3 getEtape3() {
        return etape3;
    }

    public void setEtape3(Etape3 etape3) {
        this.etape3 = etape3;
    }

    // Vérifie la disponibilité des Google Play Services, propose une mise à jour si possible
    public static boolean checkPlayServices(final Activity context) {
        // Returns true only when the availability check gives SUCCESS; any other result returns
        // false, even while the update dialog is still open.
        boolean available = true;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                // Request code 50 identifies this dialog's result when it comes back to the
                // activity's onActivityResult.
                Dialog dialog = apiAvailability.getErrorDialog(context, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // Cancelling only dismisses the dialog and shows a reminder; the
                                // method has already returned false by then.
                                dialogInterface.dismiss();
                                Toast.makeText(context, "Vous devez mettre à jour google play services", Toast.LENGTH_LONG).show();
                            }
                        });
                dialog.show();
            } else {
                Toast.makeText(context, "Pas supporté", Toast.LENGTH_LONG).show();
            }
            available = false;
        }
        return available;
    }

}
