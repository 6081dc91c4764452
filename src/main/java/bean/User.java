package bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A user record. avatarPath travels under the JSON key "image", not "avatarPath", in both toJSON
 * and fromJSON.
 */
public class User {
    
    private int pk_user;
    private String name;
    private String email;
    private String description;
    private String password;
    private String avatarPath;

    /**********
     * CONSTRUCTOR
     **********/
    public User(int pk_user, String name, String email, String description, String password, String avatarPath) {
        
        this.pk_user = pk_user;
        this.name = name;
        this.email = email;
        this.description = description;
        this.password = password;
        this.avatarPath = avatarPath;
    }

    /**
     * Getter of the pk_user.
     * 
     * @return pk_user
     */
    public int getPk_user() {

        return this.pk_user;
    }

    /**
     * Setter of the pk_user.
     * 
     * @param pk_user new value for pk_user
     */
    public void setPk_user(int pk_user) {

        this.pk_user = pk_user;
    }

    /**
     * Getter of the name.
     * 
     * @return name
     */
    public String getName() {

        return this.name;
    }

    /**
     * Setter of the name.
     * 
     * @param name new value for name
     */
    public void setName(String name) {

        this.name = name;
    }

    /**
     * Getter of the email.
     * 
     * @return email
     */
    public String getEmail() {

        return this.email;
    }

    /**
     * Setter of the email.
     * 
     * @param email new value for email
     */
    public void setEmail(String email) {

        this.email = email;
    }

    /**
     * Getter of the description.
     * 
     * @return description
     */
    public String getDescription() {

        return this.description;
    }

    /**
     * Setter of the description.
     * 
     * @param description new value for description
     */
    public void setDescription(String description) {

        this.description = description;
    }

    /**
     * Getter of the password.
     * 
     * @return password
     */
    public String getPassword() {

        return this.password;
    }

    /**
     * Setter of the password.
     * 
     * @param password new value for password
     */
    public void setPassword(String password) {

        this.password = password;
    }

    /**
     * Getter of the avatarPath.
     * 
     * @return avatarPath
     */
    public String getAvatarPath() {

        return this.avatarPath;
    }

    /**
     * Setter of the avatarPath.
     * 
     * @param avatarPath new value for avatarPath
     */
    public void setAvatarPath(String avatarPath) {

        this.avatarPath = avatarPath;
    }

    /**
     * Converts this object's attributes to a JSON object.
     * 
     * @return User as a JSON object.
     */
    public JsonElement toJSON() {

        JsonObject response = new JsonObject();

        response.addProperty("pk", pk_user);
        response.addProperty("name", name);
        response.addProperty("email", email);
        response.addProperty("description", description);
        // The password is written out in whatever form the caller stored it, so any JSON produced
        // here carries it as well.
        response.addProperty("password", password);
        // This key must stay in step with the key fromJSON reads, or the avatar path is lost on a
        // round trip.
        response.addProperty("image", avatarPath);

        return response;
    }

    /**
     * Converts a JSON representation of this object, to its equivalent Java object.
     * 
     * @param json The JSON object to convert
     * @return User
     */
    public static User fromJSON(String json) {

        // All six keys must be present, because get() returns null for a missing key and
        // isJsonNull() then throws. A key that is JSON null gives 0 for pk and null for the
        // strings, so a user with no description or avatar still parses.
        JsonObject singleUser = new Gson().fromJson(json, JsonObject.class);

        int pk_user = 0;
        String name = null;
        String email = null;
        String description = null;
        String password = null;
        String avatarPath = null;
        
        if (!singleUser.get("pk").isJsonNull())
            pk_user = singleUser.get("pk").getAsInt();

        if(!singleUser.get("name").isJsonNull())
            name = singleUser.get("name").getAsString();

        if(!singleUser.get("email").isJsonNull())
            email = singleUser.get("email").getAsString();

        if(!singleUser.get("description").isJsonNull())
            description = singleUser.get("description").getAsString();

        if(!singleUser.get("password").isJsonNull())
            password = singleUser.get("password").getAsString();

        // The avatar comes from "image", matching the key toJSON writes.
        if(!singleUser.get("image").isJsonNull())
            avatarPath = singleUser.get("image").getAsString();
            
        return new User(
            pk_user,
            name,
            email,
            description,
            password,
            avatarPath
        );
    }

    /**
     * Strict variant: any null or missing field throws, for example for a user with no description
     * or no avatar.
     */
    @Deprecated
    public static User fromJSONOld(String json) {

        JsonObject singleUser = new Gson().fromJson(json, JsonObject.class);

        return new User(
            singleUser.get("pk").getAsInt(),
            singleUser.get("name").getAsString(),
            singleUser.get("email").getAsString(),
            singleUser.get("description").getAsString(),
            singleUser.get("password").getAsString(),
            singleUser.get("image").getAsString()
        );
    }
}
