/*
 * Holds two groups of helpers over a Context and a Realm instance opened in the constructor. Three
 * setters mark, by entry key, which remote sums have counted an EntryRealmModel, each in an
 * asynchronous Realm transaction; AddFragment calls them after the matching Firebase transaction
 * commits. The other two methods write and read the profile bitmap at imageDir/profile.jpg in
 * app-private storage, so both must keep that folder and file name in step.
 */
package lemon.com.plasticcalc;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Functions {

    private final String TAG = "CashTag";
    private final String LOGIN_TAG = "LoginTag";
    private Context context;
    private Realm realm;

    public Functions(Context context) {
        this.context = context;
        // This one instance runs the async transactions of all three setters.
        realm = Realm.getDefaultInstance();
    }

    /**
     * Sets the all-users daily flag. The record must already exist, as createRealmEntry makes it;
     * otherwise findFirst gives null and the setter call throws inside the transaction.
     */
    public void updateDailySumOfAllUsersRealm(final String currentSaveEntryKey) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                EntryRealmModel entryRealmModel = realm.where(EntryRealmModel.class)
                        .equalTo("key", currentSaveEntryKey)
                        .findFirst();
                entryRealmModel.setDailySumsUpdated(true);
                Log.d(TAG, "updateDailySumOfAllUsers: updated - " + entryRealmModel.getKey());
            }
        });
    }

    /**
     * Same lookup, setting the per-user daily flag.
     */
    public void updateTodayDailyUserSumRealm(final String currentSaveEntryKey) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                EntryRealmModel entryRealmModel = realm.where(EntryRealmModel.class)
                        .equalTo("key", currentSaveEntryKey)
                        .findFirst();
                entryRealmModel.setDailyUserSumsUpdated(true);
                Log.d(TAG, "updateTodayDailyUserSum: updated - " + entryRealmModel.getKey());
            }
        });
    }

    /**
     * refName picks the flag, "userSumRef" or "totalSumRef"; any other value sets no flag, though
     * the log line still runs.
     */
    public void updateSumRealm(final String currentSaveEntryKey, final String refName) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                EntryRealmModel entryRealmModel = realm.where(EntryRealmModel.class)
                        .equalTo("key", currentSaveEntryKey)
                        .findFirst();
                if (refName.equals("userSumRef")) {
                    entryRealmModel.setUserSumUpdated(true);
                } else if (refName.equals("totalSumRef")) {
                    entryRealmModel.setTotalSumUpdated(true);
                }
                Log.d(TAG, "updateSum: updated - " + entryRealmModel.getKey());

            }
        });
    }


    /**
     * Writes the bitmap as PNG, where the quality argument has no effect, into a file named
     * profile.jpg. Returns the directory path, not the file path, or null when writing failed.
     */
    public String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(context);
        // path to /data/data/lemon.com.plasticcalc/app_imageDir
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        // loadImageFromStorage opens this same name, so renaming it means changing both methods.
        File myPath = new File(directory, "profile.jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myPath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            if (!bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                // compress returning false means the image was not written, which is reported the
                // same way as an exception, as null.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit, including both early returns, so the stream is closed either
            // way.
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d(LOGIN_TAG, "getAbsolutePath: " + directory.getAbsolutePath());
        return directory.getAbsolutePath();
    }

    /**
     * Gives null when the file is missing, reading fails, or decodeStream can't decode the data.
     */
    public Bitmap loadImageFromStorage() {
        Bitmap b = null;
        try {
            // The app_imageDir folder that saveToInternalStorage writes into.
            File f=new File(new ContextWrapper(context).getDir("imageDir", Context.MODE_PRIVATE), "profile.jpg");
            Log.d(LOGIN_TAG, "loadImageFromStorage file path is: " + f.getAbsolutePath());
            // A missing file throws FileNotFoundException, an IOException, so the catch below
            // leaves b null.
            FileInputStream stream = new FileInputStream(f);
            b = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

}
