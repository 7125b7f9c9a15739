/*
 * Local Realm record of one saved entry: its key, weight and date, plus four flags showing which
 * remote sums have already counted its weight.
 */
package lemon.com.plasticcalc;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class EntryRealmModel extends RealmObject {

    /**
     * The entry's Firebase push key; the Functions setters find the record by this field.
     */
    @PrimaryKey
    private String key;
    private double weight;
    private String date;
    /**
     * AddFragment sets each to true after the matching transaction commits: dailySums for Daily
     * Sums, dailyUserSums for Daily User Sums, totalSum and userSum for Total sum and User sum.
     */
    private boolean dailySumsUpdated, dailyUserSumsUpdated, totalSumUpdated, userSumUpdated;

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public EntryRealmModel() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isDailySumsUpdated() {
        return dailySumsUpdated;
    }

    public void setDailySumsUpdated(boolean dailySumsUpdated) {
        this.dailySumsUpdated = dailySumsUpdated;
    }

    public boolean isDailyUserSumsUpdated() {
        return dailyUserSumsUpdated;
    }

    public void setDailyUserSumsUpdated(boolean dailyUserSumsUpdated) {
        this.dailyUserSumsUpdated = dailyUserSumsUpdated;
    }

    public boolean isTotalSumUpdated() {
        return totalSumUpdated;
    }

    public void setTotalSumUpdated(boolean totalSumUpdated) {
        this.totalSumUpdated = totalSumUpdated;
    }

    public boolean isUserSumUpdated() {
        return userSumUpdated;
    }

    public void setUserSumUpdated(boolean userSumUpdated) {
        this.userSumUpdated = userSumUpdated;
    }

    /**
     * createRealmEntry calls this right after createObject, so a new record starts with no sum
     * counted.
     */
    public void setDefaultBooleans() {
        setDailySumsUpdated(false);
        setDailyUserSumsUpdated(false);
        setTotalSumUpdated(false);
        setUserSumUpdated(false);
    }


}
