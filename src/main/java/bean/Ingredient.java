package bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A pk, name and quantity record that is written and read as JSON under the keys "pk", "name" and
 * "quantity". Quantity is kept as free text, not as a number.
 */
public class Ingredient {

    private int pk_ingredient;
    private String name;
    private String quantity;

    public Ingredient(int pk_ingredient, String name, String quantity) {

        this.pk_ingredient = pk_ingredient;
        this.name = name;
        this.quantity = quantity;
    }

    /**
     * Getter of the pk_ingredient.
     * 
     * @return pk_ingredient
     */
    public int getPk_ingredient() {

        return this.pk_ingredient;
    }

    /**
     * Setter of the pk_ingredient.
     * 
     * @param pk_ingredient new value for pk_ingredient
     */
    public void setPk_ingredient(int pk_ingredient) {

        this.pk_ingredient = pk_ingredient;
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
     * Getter of the quantity.
     * 
     * @return quantity
     */
    public String getQuantity() {

        return this.quantity;
    }

    /**
     * Setter of the quantity.
     * 
     * @param quantity new value for quantity
     */
    public void setQuantity(String quantity) {

        this.quantity = quantity;
    }

    /**
     * Converts this object's attributes to a JSON object.
     * 
     * @return Ingredient as a JSON object.
     */
    public JsonElement toJSON() {

        JsonObject response = new JsonObject();

        response.addProperty("pk", pk_ingredient);
        response.addProperty("name", name);
        // A null quantity is written as JSON null, which fromJSON reads back as null.
        response.addProperty("quantity", quantity);

        return response;
    }

    /**
     * Converts a JSON representation of this object, to its equivalent Java object.
     * 
     * @param json The JSON object to convert
     * @return Ingredient
     */
    public static Ingredient fromJSON(String json) {

        // Every key must be present, because get() returns null for a missing key and the
        // isJsonNull() call then throws. A key that is present but JSON null keeps the default: 0
        // for pk, null for the strings.
        JsonObject singleIngred = new Gson().fromJson(json, JsonObject.class);
        
        int pk_ingredient = 0;
        String ingredientName = null, quantity = null;
        
        if(!singleIngred.get("pk").isJsonNull())
            pk_ingredient = singleIngred.get("pk").getAsInt();

        if(!singleIngred.get("name").isJsonNull())
            ingredientName = singleIngred.get("name").getAsString();

        if(!singleIngred.get("quantity").isJsonNull())
            quantity = singleIngred.get("quantity").getAsString();

        return new Ingredient(
            pk_ingredient,
            ingredientName,
            quantity
        );
    }

    /**
     * Strict variant: any null or missing key throws instead of falling back to a default.
     */
    @Deprecated
    public static Ingredient fromJSONOld(String json) {

        JsonObject singleIngred = new Gson().fromJson(json, JsonObject.class);

        return new Ingredient(
            singleIngred.get("pk").getAsInt(),
            singleIngred.get("name").getAsString(),
            singleIngred.get("quantity").getAsString()
        );
    }
}
