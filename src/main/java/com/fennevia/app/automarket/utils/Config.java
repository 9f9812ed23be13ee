/*
 * Holds fragment identifiers 0 and 1 and the string key PARAM_FRAGMENT_ID.
 */
package com.fennevia.app.automarket.utils;

public class Config {

    public static final int OFFRES_FRAGMENT = 0;
    public static final int DEMANDES_FRAGMENT = 1;

    public static final String PARAM_FRAGMENT_ID = "param_fragment_id";
}
