package bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One recipe step. "fk" holds the owning recipe's key, and priority is a plain int with no range
 * check.
 */
public class Step {
    
    private int pk_step;
    private int fk_recipe;
    private String description;
    private int priority;

    public Step(int pk_step, int fk_recipe, String description, int priority) {

        this.pk_step = pk_step;
        this.fk_recipe = fk_recipe;
        this.description = description;
        this.priority = priority;
    }

    /**
     * Getter of the pk_step.
     * 
     * @return pk_step
     */
    public int getPk_step() {

        return this.pk_step;
    }

    /**
     * Setter of the pk_step.
     * 
     * @param pk_step new value for pk_step
     */
    public void setPk_step(int pk_step) {

        this.pk_step = pk_step;
    }

    /**
     * Getter of the fk_recipe.
     * 
     * @return fk_recipe
     */
    public int getFk_recipe() {

        return this.fk_recipe;
    }

    /**
     * Setter of the fk_recipe.
     * 
     * @param fk_recipe new value for fk_recipe
     */
    public void setFk_recipe(int fk_recipe) {

        this.fk_recipe = fk_recipe;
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
     * Getter of the priority.
     * 
     * @return priority
     */
    public int getPriority() {

        return this.priority;
    }

    /**
     * Setter of the priority.
     * 
     * @param priority new value for priority
     */
    public void setPriority(int priority) {

        this.priority = priority;
    }

    /**
     * Converts this object's attributes to a JSON object.
     * 
     * @return Step as a JSON object.
     */
    public JsonElement toJSON() {

        JsonObject response = new JsonObject();

        // These key names match the ones fromJSON reads, so the output parses back into the same
        // field values.
        response.addProperty("pk", pk_step);
        response.addProperty("fk", fk_recipe);
        response.addProperty("description", description);
        response.addProperty("priority", priority);

        return response;
    }

    /**
     * Converts a JSON representation of this object, to its equivalent Java object.
     * 
     * @param json The JSON object to convert
     * @return Step
     */
    public static Step fromJSON(String json) {

        // All four keys must be present. A JSON null pk, fk or priority becomes 0 and a null
        // description stays null, so after parsing a real 0 cannot be told apart from a null.
        JsonObject singleStep = new Gson().fromJson(json, JsonObject.class);

        int pk_step = 0;
        int fk_recipe = 0;
        String description = null;
        int priority = 0;
        
        if(!singleStep.get("pk").isJsonNull())
            pk_step = singleStep.get("pk").getAsInt();

        if(!singleStep.get("fk").isJsonNull())
            fk_recipe = singleStep.get("fk").getAsInt();

        if(!singleStep.get("description").isJsonNull())
            description = singleStep.get("description").getAsString();

        if(!singleStep.get("priority").isJsonNull())
            priority = singleStep.get("priority").getAsInt();

        return new Step(
            pk_step,
            fk_recipe,
            description,
            priority
        );
    }

    /**
     * Strict variant: a null or missing key throws rather than falling back to a default.
     */
    @Deprecated
    public static Step fromJSONOld(String json) {

        JsonObject singleStep = new Gson().fromJson(json, JsonObject.class);

        return new Step(
            singleStep.get("pk").getAsInt(),
            singleStep.get("fk").getAsInt(),
            singleStep.get("description").getAsString(),
            singleStep.get("priority").getAsInt()
        );
    }
}
