/*
 * Holds the Context given at construction in a private field.
 */
package lemon.com.plasticcalc;

import android.content.Context;

public class Utils {

    private Context context;
    public Utils(Context c){
        this.context = c;
    }
}
