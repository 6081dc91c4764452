package bean;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * A recipe with its ingredient and step lists. In its JSON, "fk" is the user key, while in a
 * Step's JSON "fk" is the recipe key.
 */
public class Recipe {
    
    private int pk_recipe;
    private int fk_user;
    private String name;
    private String description;
    private String image;
    private ArrayList<Ingredient> ingredients;
    private ArrayList<Step> steps;

    /**
     * The lists are stored as given, not copied, so later changes by the caller show up through
     * the getters and in toJSON.
     */
    public Recipe(int pk_recipe, int fk_user, String name, String description, String image, ArrayList<Ingredient> ingredients, ArrayList<Step> steps) {

        this.pk_recipe = pk_recipe;
        this.fk_user = fk_user;
        this.name = name;
        this.description = description;
        this.image = image;
        this.ingredients = ingredients;
        this.steps = steps;
    }

    /**
     * Getter of the pk_recipe.
     * 
     * @return pk_recipe
     */
    public int getPk_recipe() {

        return this.pk_recipe;
    }

    /**
     * Setter of the pk_recipe.
     * 
     * @param pk_recipe new value for pk_recipe
     */
    public void setPk_recipe(int pk_recipe) {

        this.pk_recipe = pk_recipe;
    }

    /**
     * Getter of the fk_user.
     * 
     * @return fk_user
     */
    public int getFk_user() {

        return this.fk_user;
    }

    /**
     * Setter of the fk_user.
     * 
     * @param fk_user new value for fk_user
     */
    public void setFk_user(int fk_user) {

        this.fk_user = fk_user;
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
     * Getter of the image.
     * 
     * @return image
     */
    public String getImage() {

        return this.image;
    }

    /**
     * Setter of the image.
     * 
     * @param image new value for image
     */
    public void setImage(String image) {

        this.image = image;
    }

    /**
     * Getter of the ingredients.
     * 
     * @return ingredients
     */
    public ArrayList<Ingredient> getIngredients() {

        return this.ingredients;
    }

    /**
     * Setter of the ingredients.
     * 
     * @param ingredients new value for ingredients
     */
    public void setIngredients(ArrayList<Ingredient> ingredients) {

        this.ingredients = ingredients;
    }

    /**
     * Getter of the steps.
     * 
     * @return steps
     */
    public ArrayList<Step> getSteps() {

        return this.steps;
    }

    /**
     * Setter of the steps.
     * 
     * @param steps new value for steps
     */
    public void setSteps(ArrayList<Step> steps) {

        this.steps = steps;
    }

    /**
     * Converts this object's attributes to a JSON object.
     * 
     * @return Recipe as a JSON object.
     */
    public JsonElement toJSON() {

        // Both lists must be non-null here. fromJSON leaves a list null when its key is not a JSON
        // array.
        JsonArray jsonIngredients = new JsonArray();

        for(Ingredient ingredient: this.ingredients)
             jsonIngredients.add(ingredient.toJSON());
        
        JsonArray jsonSteps = new JsonArray();

        // Steps are written in list order. Priority travels inside each step and is not used to
        // sort.
        for(Step step: this.steps)
             jsonSteps.add(step.toJSON());

        JsonObject response = new JsonObject();

        response.addProperty("pk", pk_recipe);
        response.addProperty("fk", fk_user);
        response.addProperty("name", name);
        response.addProperty("description", description);
        response.addProperty("image", image);
        response.add("ingredients", jsonIngredients);
        response.add("steps", jsonSteps);

        return response;
    }

    /**
     * Converts a JSON representation of this object, to its equivalent Java object.
     * 
     * @param json The JSON object to convert
     * @return Recipe
     */
    public static Recipe fromJSON(String json) {

        // As in Ingredient, every scalar key must be present, and a JSON null falls back to 0 or
        // null. "ingredients" and "steps" must also be present as keys, since get() returns null
        // for a missing one.
        JsonObject singleRecipe = new Gson().fromJson(json, JsonObject.class);
        
        int pk_recipe = 0;
        int fk_user = 0;
        String name = null;
        String description = null;
        String image = null;
        ArrayList<Ingredient> ingredients = null;
        ArrayList<Step> steps = null;
        
        if(!singleRecipe.get("pk").isJsonNull())
            pk_recipe = singleRecipe.get("pk").getAsInt();

        if(!singleRecipe.get("fk").isJsonNull())
            fk_user = singleRecipe.get("fk").getAsInt();

        if(!singleRecipe.get("name").isJsonNull())
            name = singleRecipe.get("name").getAsString();

        if(!singleRecipe.get("description").isJsonNull())
            description = singleRecipe.get("description").getAsString();

        if(!singleRecipe.get("image").isJsonNull())
            image = singleRecipe.get("image").getAsString();

        // A JSON null or any other non-array value leaves ingredients null rather than empty, so
        // null and [] stay distinct after parsing.
        if(singleRecipe.get("ingredients").isJsonArray()) {
            
            JsonArray jsonIngred = singleRecipe.get("ingredients").getAsJsonArray();
            ingredients = new ArrayList<>();
            // Each element must be a JSON object. It is turned back into text and parsed again by
            // Ingredient.fromJSON, so every ingredient must carry all of its own keys.
            for(JsonElement jsonElement: jsonIngred)
                ingredients.add(Ingredient.fromJSON(jsonElement.getAsJsonObject().toString()));
        }

        // The same null-versus-empty rule applies to steps.
        if(singleRecipe.get("steps").isJsonArray()) {
            
            JsonArray jsonStep = singleRecipe.get("steps").getAsJsonArray();
            steps = new ArrayList<>();
            for(JsonElement jsonElement: jsonStep)
                steps.add(Step.fromJSON(jsonElement.getAsJsonObject().toString()));
        }

        return new Recipe(
            pk_recipe,
            fk_user,
            name,
            description,
            image,
            ingredients,
            steps
        );
    }

    /**
     * Strict variant: a null scalar throws, and both arrays are required. Nested items still go
     * through the lenient fromJSON, so null fields inside an ingredient or step are tolerated.
     */
    @Deprecated
    public static Recipe fromJSONOld(String json) {

        JsonObject singleRecipe = new Gson().fromJson(json, JsonObject.class);

        int pk_recipe = singleRecipe.get("pk").getAsInt();
        int fk_user = singleRecipe.get("fk").getAsInt();
        String name = singleRecipe.get("name").getAsString();
        String description = singleRecipe.get("description").getAsString();
        String image = singleRecipe.get("image").getAsString();
        JsonArray jsonIngred = singleRecipe.get("ingredients").getAsJsonArray();
        JsonArray jsonStep = singleRecipe.get("steps").getAsJsonArray();
        ArrayList<Ingredient> ingredients = new ArrayList<>();
        ArrayList<Step> steps = new ArrayList<>();
        
        for(JsonElement jsonElement: jsonIngred)
            ingredients.add(Ingredient.fromJSON(jsonElement.getAsJsonObject().toString()));
        for(JsonElement jsonElement: jsonStep)
            steps.add(Step.fromJSON(jsonElement.getAsJsonObject().toString()));

        return new Recipe(
            pk_recipe,
            fk_user,
            name,
            description,
            image,
            ingredients,
            steps
        );
    }
}
