/*
 * Stores one user's account record in Realm: a unique id, the sign-in method, and an optional name
 * and email. Values are read and written only through plain getters and setters, and toString
 * prints all four fields for logging.
 */
package lemon.com.plasticcalc;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class UserEntryModel extends RealmObject {
    /**
     * As the Realm primary key, each stored record must have a distinct userId.
     */
    @PrimaryKey
    private String userId; //unique user id
    private String authMethod; //authentication method
    private String name; //user's name
    private String email; //user's email

    /**
     * Realm needs a public no-argument constructor to create instances itself.
     */
    public UserEntryModel(){}

    /**
     * Name and email stay null until their setters are called.
     */
    public UserEntryModel(String userId, String authMethod){
        this.authMethod = authMethod;
        this.userId = userId;
    }

    public String getUserId(){
        return userId;
    }

    public void setUserId(String userId){
        this.userId = userId;
    }

    public String getAuthMethod(){
        return authMethod;
    }

    public void setAuthMethod(String authMethod){
        this.authMethod = authMethod;
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getEmail(){
        return email;
    }

    public void setEmail(String email){
        this.email = email;
    }

    @Override
    public String toString() {
        // Fields that were never set print as null.
        return "UserEntryModel{" +
                "userId='" + userId + '\'' +
                ", authMethod='" + authMethod + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
