/*
 * Exposes a JAX-RS resource under the path db that turns JSON request bodies into MySQL recipe and
 * user queries and returns JSON text. Each REST method parses its body with Gson and reads named
 * members, then passes them to a lower-case db method. That method calls an upper-case DB method,
 * which runs the SQL, and then turns the outcome into JSON or a quoted message. Every DB method
 * uses the single jdbcConnection field: it opens it through dbConnect and closes it in a finally
 * block through dbDisconnect, so DB methods must run one after another and never nested. Creating
 * a recipe inserts its row and then reuses the update path, which compares the submitted
 * ingredients and steps with the stored ones inside one transaction.
 */
package rest;

import at.favre.lib.crypto.bcrypt.BCrypt;

import bean.Ingredient;
import bean.Recipe;
import bean.Step;
import bean.User;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

// parsing JSON to method's argument and redirecting them

@Path("db")
public class AccessDB {

    @Context
    private UriInfo context;

    /**
     * Every DB method shares this connection, and null means none is open. dbConnect only opens a
     * connection when this is null, so a call made while another method still holds it gets false
     * and does no database work.
     */
    private Connection jdbcConnection = null;
   
    /**
     * Creates a new instance of AccessDB
     */
    public AccessDB() {
    }

//  R E S T     E N D P O I N T S
//  POST - createRecipe
    @POST
    @Path("createRecipe")
    @Produces("application/json;charset=utf-8")
    @Consumes(MediaType.APPLICATION_JSON)
    public String RESTcreateRecipe(String content) {

        // Every member read below must be present. JsonObject.get returns null for a missing
        // member and the chained getAsInt or getAsString then throws, so an incomplete body fails
        // before any database call is made.
        JsonObject contenu = new Gson().fromJson(content, JsonObject.class);
        int fk_user = contenu.get("fk_user").getAsInt();
        String name = contenu.get("name").getAsString();
        String description = contenu.get("description").getAsString();
        String image = contenu.get("image").getAsString();
        // ingredients and steps must be JSON arrays. Each element is written back to text and
        // handed to the bean's own fromJSON instead of being read field by field here.
        JsonArray jsonIngredients = contenu.get("ingredients").getAsJsonArray();
        JsonArray jsonSteps = contenu.get("steps").getAsJsonArray();

        // The list keeps the array order, which decides the order of inserts later in
        // DBupdateRecipe.
        ArrayList<Ingredient> ingredients = new ArrayList<Ingredient>();
        for(JsonElement jsonIngredient : jsonIngredients){
            Ingredient ingredient = Ingredient.fromJSON(jsonIngredient.toString());
            ingredients.add(ingredient);
        }

        ArrayList<Step> steps = new ArrayList<Step>();
        for(JsonElement jsonStep : jsonSteps){
            Step step = Step.fromJSON(jsonStep.toString());
            steps.add(step);
        }

        // The freshly inserted recipe has no stored ingredients or steps to match positive keys
        // against. So on this path only items whose key is zero or negative are written by the
        // update step.
        return dbcreateRecipe(fk_user, name, description, image,ingredients,steps);
    }

//  POST - createUser
    @POST
    @Path("createUser")
    @Produces("application/json;charset=utf-8")
    @Consumes(MediaType.APPLICATION_JSON)
    public String RESTcreateUser(String content) {

        // The plain password is read here and hashed in dbcreateUser before anything reaches the
        // database.
        JsonObject contenu = new Gson().fromJson(content, JsonObject.class);
        String name = contenu.get("name").getAsString();
        String email = contenu.get("email").getAsString();
        String password = contenu.get("password").getAsString();

        // The answer is always a quoted JSON message, never the new user's key.
        return dbcreateUser(name,email,password);
    }

//  DELETE - deleteRecipe
    @DELETE
    @Path("deleteRecipe")
    @Produces("application/json;charset=utf-8")
    @Consumes(MediaType.APPLICATION_JSON)
    public String RESTdeleteRecipe(String content) {

        // Both keys go to the DELETE, which removes the row only when the recipe key belongs to
        // fk_user.
        JsonObject contenu = new Gson().fromJson(content, JsonObject.class);
        int pk_recipe = contenu.get("pk_recipe").getAsInt();
        int fk_user = contenu.get("fk_user").getAsInt();

        return dbdeleteRecipe(pk_recipe,fk_user);
    }

//  GET - getAllRecipes  
    @GET
    @Path("getAllRecipes")
    @Produces("application/json;charset=utf-8")
    public String RESTgetAllRecipes() {

        // Takes no body. It answers with a JSON array of recipes, or with a quoted message when
        // the query failed.
        return dbgetAllRecipe();
    }

//  GET - getMyUser
    @GET
    @Path("getMyUser")
    @Produces("application/json;charset=utf-8")
    @Consumes(MediaType.APPLICATION_JSON)
    public String RESTgetMyUser(String content) {

        // The body's member pk selects the user row even though this is a GET. Unlike getUser, the
        // answer includes the email.
        JsonObject contenu = new Gson().fromJson(content, JsonObject.class);
        int pk_user = contenu.get("pk").getAsInt();

        return dbgetMyUser(pk_user);
    }

//  GET - getRecipe
    @GET
    @Path("getRecipe")
    @Produces("application/json;charset=utf-8")
    @Consumes(MediaType.APPLICATION_JSON)
    public String RESTgetRecipe(String content) {

        // The member pk holds the recipe key; the answer nests the author's name and avatar under
        // fk.
        JsonObject contenu = new Gson().fromJson(content, JsonObject.class);
        int pk_recipe = contenu.get("pk").getAsInt();

        return dbgetRecipe(pk_recipe);
    }

//  GET - getUser
    @GET
    @Path("getUser")
    @Produces("application/json;charset=utf-8")
    @Consumes(MediaType.APPLICATION_JSON)
    public String RESTgetUser(String content) {

        JsonObject contenu = new Gson().fromJson(content, JsonObject.class);
        // Same body shape as getMyUser, but the answer leaves the email empty.
        int pk_user = contenu.get("pk").getAsInt();

        return dbgetUser(pk_user);
    }

//  GET - getRecipeOfUser
    @GET
    @Path("getRecipeOfUser")
    @Produces("application/json;charset=utf-8")
    @Consumes(MediaType.APPLICATION_JSON)
    public String RESTgetRecipeOfUser(String content) {

        JsonObject contenu = new Gson().fromJson(content, JsonObject.class);
        // Here pk is the owner's key, and the answer lists that user's recipes in the same shape
        // as getAllRecipes.
        int pk_user = contenu.get("pk").getAsInt();

        return dbgetRecipeOfUser(pk_user);
    }    

//  PUT - updateRecipe
    @PUT
    @Path("updateRecipe")
    @Produces("application/json;charset=utf-8")
    @Consumes(MediaType.APPLICATION_JSON)
    public String RESTupdateRecipe(String content) {

        // Same body as createRecipe plus pk for the recipe key. The key of each ingredient and
        // step decides whether it is inserted, changed, kept or removed, as traced in
        // DBupdateRecipe.
        JsonObject contenu = new Gson().fromJson(content, JsonObject.class);
        int pk_recipe = contenu.get("pk").getAsInt();
        int fk_user = contenu.get("fk_user").getAsInt();
        String name = contenu.get("name").getAsString();
        String description = contenu.get("description").getAsString();
        String image = contenu.get("image").getAsString();
        JsonArray jsonIngredients = contenu.get("ingredients").getAsJsonArray();
        JsonArray jsonSteps = contenu.get("steps").getAsJsonArray();

        ArrayList<Ingredient> ingredients = new ArrayList<Ingredient>();
        for(JsonElement jsonIngredient : jsonIngredients){
            Ingredient ingredient = Ingredient.fromJSON(jsonIngredient.toString());
            ingredients.add(ingredient);
        }

        ArrayList<Step> steps = new ArrayList<Step>();
        for(JsonElement jsonStep : jsonSteps){
            Step step = Step.fromJSON(jsonStep.toString());
            steps.add(step);
        }

        return dbupdateRecipe(pk_recipe,fk_user, name, description, image,ingredients,steps);
    }

//  PUT - updateUser
    @PUT
    @Path("updateUser")
    @Produces("application/json;charset=utf-8")
    @Consumes(MediaType.APPLICATION_JSON)
    public String RESTupdateUser(String content) {

        // Only description and image can be changed here; name, email and password are left
        // untouched.
        JsonObject contenu = new Gson().fromJson(content, JsonObject.class);
        int pk_user = contenu.get("pk").getAsInt();
        String description = contenu.get("description").getAsString();
        String image = contenu.get("image").getAsString();

        return dbupdateUser(pk_user, description, image);
    }

//
//    
//  C O M M U N I C A T I O N     W I T H     T H E     D A T A B A S E    
//
    public String dbcreateRecipe(int fk_user, String name, String description, String image,ArrayList<Ingredient> ingredients, ArrayList<Step> steps){
        // Holds the plain-text answer, which is encoded once to JSON at the end.
        String answer = null;

        // Returns the generated key of the new row, or -666 when the connection, the insert or the
        // key lookup failed.
        int pk_recipe = DBaddRecipe(fk_user, name, description, image);
        
        // -666 means the recipe could not be inserted
        boolean poursuit = true;
        // Any value other than -666 is taken as the key of the new recipe.
        switch( pk_recipe) {
            case -666  :
                poursuit = false;
                break;
            default:
                break;
        }
        
        if(poursuit){
            // dbupdateRecipe already returns a quoted JSON string, and the concatenation is
            // encoded again below. A success therefore comes back as a JSON string whose inner
            // message keeps its quotes in escaped form.
            answer = "Creating AND " + dbupdateRecipe(pk_recipe,fk_user,name,description,image,ingredients,steps);
        }else{
            answer = "unable to add recipe";
        }
        
        return new Gson().toJson(answer);
    }
    
    /**
     * Hashes the password, inserts the user and maps the numeric result code to a readable
     * message.
     */
    public String dbcreateUser(String name, String email, String password){
        // A bcrypt cost of 12 means 2^12 key-expansion rounds. hashToString yields one
        // self-describing string holding version, cost and a random salt, so the same password
        // hashes differently each call and a later check must verify against this stored string.
        String pwdCrypted =BCrypt.withDefaults().hashToString(12, password.toCharArray());
        // DBaddUser returns 1 on insert, 69 when the name or email is taken, and 420 on connection
        // or SQL failure. Any other value falls into the default branch.
        int result = DBaddUser(name, email, pwdCrypted);
        String answer = null;

        // Each branch embeds the submitted name, and the email too when it is taken, in the
        // message text.
        switch( result) {
            case 69  :
                answer = "username '"+name+"' or email '"+email+"' already taken";
                break;
            case 420 :
                answer = "error when trying to add user '"+name+"'";
                break;
            case 1:
                answer = "user '"+name+"' has successfully been added";
                break;
            default:
                answer = "an unkown catastrophic error has occured trying to add the user '"+name+"'";
                break;
        }

        return new Gson().toJson(answer);
    }

    public String dbdeleteRecipe(int pk_recipe,int fk_user){
        // Starts with the failure message, so any false from DBdeleteRecipe keeps it. That
        // includes a recipe owned by another user.
        String result = new Gson().toJson("an error has occured during the process of deleting the recipe");
        
        boolean answer = DBdeleteRecipe(pk_recipe,fk_user);

        if(answer){
            result = new Gson().toJson("recipe successfully deleted");
        }
        return result;
    }

    public String dbgetAllRecipe(){
        // null from DBgetAllRecipe means failure, while an empty list still produces an empty JSON
        // array.
        String result = new Gson().toJson("unable to access the recipes");

        ArrayList<Recipe> rawRecipes = DBgetAllRecipe();

        if(rawRecipes != null){
            JsonArray ja = new JsonArray();
            // Each Recipe is turned into JSON by its own toJSON, in the order in which rows first
            // introduced it.
            for(Recipe rawRecipe : rawRecipes)
                ja.add(rawRecipe.toJSON());
            result = ja.toString();
        }
        return result;
    }    

    public String dbgetMyUser(int pk){
        // The failure message stays when DBgetMyUser returns null, which covers an unknown key as
        // well as SQL errors.
        String result = new Gson().toJson("unable to find user");
        
        User myUser = DBgetMyUser(pk);

        if(myUser != null){
            // A User from DBgetMyUser carries the email, which DBgetUser leaves as an empty
            // string.
            result = myUser.toJSON().toString();
        }
        return result;
    }
    
    public String dbgetRecipe(int pk){
        String result = new Gson().toJson("unable to find recipe");
        
        // DBgetRecipe already returns finished JSON text with the author nested under fk, so it is
        // passed through unchanged.
        String recipe = DBgetRecipe(pk);

        if(recipe != null){
            result = recipe;
        }
        return result;
    }

    public String dbgetUser(int pk){
        // Same pattern as dbgetMyUser, built on the query that reads no email.
        String result = new Gson().toJson("unable to find user");

        User user = DBgetUser(pk);

        if(user != null){
            result = user.toJSON().toString();
        }
        return result;
    }

    public String dbupdateRecipe(int pk_recipe,int fk_user, String name, String description, String image,ArrayList<Ingredient> ingredients, ArrayList<Step> steps){
        
        // Both branches below overwrite this initial value.
        String result = new Gson().toJson("if you see this error, a catastrophic error has occured");      
        
        // false covers a missing recipe, a recipe owned by another user and any SQL failure. The
        // transaction rolls back in each of these cases.
        boolean answer = DBupdateRecipe(pk_recipe,fk_user,name,description,image,ingredients,steps);

        if(answer){
            result = new Gson().toJson("Recipe updated successfully");
        } else {
            result = new Gson().toJson("Recipe failed to update");
        }
        return result;
    }

    public String dbupdateUser(int pk, String description, String image){
        
        String result = new Gson().toJson("if you see this error, a catastrophic error has occured");      
        
        // false when no user row has that key or the statement failed.
        boolean answer = DBupdateUser(pk,description,image);

        if(answer){
            result = new Gson().toJson("User updated successfully");
        } else {
            result = new Gson().toJson("User failed to update");
        }
        return result;
    }

    public String dbgetRecipeOfUser(int pk_user){
        // Same mapping as dbgetAllRecipe, limited to one owner's recipes.
        String result = new Gson().toJson("unable to access the recipes");
        
        ArrayList<Recipe> rawRecipes = DBgetRecipeOfUser(pk_user);

        if(rawRecipes != null){
            JsonArray ja = new JsonArray();
            for(Recipe rawRecipe : rawRecipes)
                ja.add(rawRecipe.toJSON());
            result = ja.toString();
        }
        return result;
    }    


//
//    
//  M Y S Q L
//

    private boolean dbConnect() {
        // ok stays false when a connection is already open. Callers then treat the existing
        // connection as a failure rather than sharing it.
        boolean ok = false;
        
        try {
            if(jdbcConnection == null){
                // Loads the MySQL driver class so that DriverManager can find it for the URL
                // below.
                Class.forName("com.mysql.jdbc.Driver");
                // allowMultiQueries lets one prepared statement carry several semicolon-separated
                // statements. The ingredient insert in DBupdateRecipe relies on this to insert an
                // ingredient and its link in one call.
                jdbcConnection = DriverManager.getConnection("jdbc:mysql://localhost:3306/recipeapp_151_ldm_db_recipe?allowMultiQueries=true", "recipeapp_133db", "DB_PASSWORD_PLACEHOLDER");
                ok = true;
            }
        } catch (SQLException ex) {
            // Both failures are only logged; the caller sees false and skips its work.
            Logger.getLogger(AccessDB.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(AccessDB.class.getName()).log(Level.SEVERE, null, ex);
        }
        return (ok);
    }
 
    private boolean dbDisconnect() {
        // Returns true only when an open connection was closed.
        boolean ok = false;
        
        if (jdbcConnection != null) {
            try {
                jdbcConnection.close();
                // The field goes back to null only after a successful close, which is what lets
                // the next dbConnect open a fresh connection.
                jdbcConnection = null;
                ok = true;
            } catch (SQLException ex) {
                Logger.getLogger(AccessDB.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return ok;
    }

    public int DBaddRecipe(int fk_user, String name, String description, String image){
        // -666 is returned unless both the insert and the key lookup succeed.
        int result = -666;
        if(dbConnect()){
            PreparedStatement stmt = null;
            String statementText = "";

            statementText = "INSERT INTO recipeapp_151_ldm_db_recipe.t_recipe (FK_User, Name, Description, Image) "+
                            "VALUES ( ? , ? , ? , ? );";
            

            
            if(jdbcConnection != null){
                try{

                    if ((stmt = jdbcConnection.prepareStatement(statementText)) != null) {
                        stmt.setInt(1,fk_user);
                        stmt.setString(2,name);
                        stmt.setString(3,description);
                        stmt.setString(4,image);

                        // MySQL keeps LAST_INSERT_ID per connection. The lookup therefore has to
                        // run on this same open connection right after the insert to get this
                        // recipe's key.
                        if(stmt.executeUpdate() > 0) {
                            //return LAST_INSERT_ID          
                            ResultSet rs = jdbcConnection.prepareStatement("SELECT LAST_INSERT_ID()").executeQuery(); 
                            // SELECT LAST_INSERT_ID() always yields one row, so the result of next
                            // is not checked.
                            rs.next();
                            result = rs.getInt(1);

                            rs.close();
                            rs = null;
                        }

                        stmt.close();
                        stmt = null;
                    }


                } catch(Exception e) {
                    // Any exception, including a failed key lookup after a successful insert,
                    // reports -666.
                    result = -666;
                } finally{
                    // Closing here puts jdbcConnection back to null, so the dbupdateRecipe call
                    // that follows can connect again.
                    dbDisconnect();
                }
            }
        }
        return result;
    }

    // 69 means name or email already taken, 420 means the insert failed
    public int DBaddUser(String name, String email, String password){
        // Starts as the failure code, so both a failed connection and an exception return 420.
        int result = 420;

        if(dbConnect()){
            PreparedStatement checkStmt = null;
            String checkStatementText = "";

            checkStatementText = "SELECT count(*) FROM recipeapp_151_ldm_db_recipe.t_user user "+
                                 "WHERE ((user.Email = ?) "+
                                        "OR (user.Name = ?));";
            
            if(jdbcConnection != null){
                try{

                    boolean checkPassed = false;

                    // The check matches on either column, so a user is refused when the email or
                    // the name alone is already used by anyone.
                    if ((checkStmt = jdbcConnection.prepareStatement(checkStatementText)) != null) {
                        checkStmt.setString(1,email);
                        checkStmt.setString(2,name);

                        // count(*) always returns exactly one row, so next is not checked.
                        ResultSet rs = checkStmt.executeQuery();

                        rs.next();
                        // Zero means neither the email nor the name exists yet; any other count
                        // leaves checkPassed false and leads to 69.
                        if(rs.getInt(1) == 0){
                            checkPassed = true;
                        }

                        checkStmt.close();
                        checkStmt = null;
                    }

                    if(checkPassed){

                    PreparedStatement stmt = null;
                    String statementText = "";

                    // The stored password is the bcrypt string passed in from dbcreateUser, not
                    // the plain text.
                    statementText = "INSERT INTO recipeapp_151_ldm_db_recipe.t_user (Name, Email, Password, AvatarPath)"+
                                    "VALUES ( ? , ? , ? , ? );";

                    if ((stmt = jdbcConnection.prepareStatement(statementText)) != null) {
                        stmt.setString(1,name);
                        stmt.setString(2,email);
                        stmt.setString(3,password);
                        // Every new user starts with the same default avatar path, which
                        // updateUser can later replace.
                        stmt.setString(4,"http://recipeapp.example/resources/default.png");

                        // executeUpdate returns the number of rows written. The result becomes 1
                        // only when a row was actually written; otherwise 420 remains.
                        if(stmt.executeUpdate() > 0) {
                            //1 means the user was added
                            result = 1;
                        }

                        stmt.close();
                        stmt = null;
                    }

                    }
                    else{
                        // Reached when the count was not zero.
                        result = 69;
                    }
                } catch(Exception e) {
                    // Any SQL failure in either the check or the insert reports 420, even after a
                    // successful check.
                    result = 420;
                } finally{
                    dbDisconnect();
                }
            }
        }
        return result;
    }

    public boolean DBdeleteRecipe(int pk_recipe,int fk_user){
        // Stays false unless a row matched both the recipe key and the owner key.
        boolean answer = false;
        if(dbConnect()){
            PreparedStatement stmt = null;
            String statementText = "";

            statementText = "DELETE FROM recipeapp_151_ldm_db_recipe.t_recipe "+
                            " WHERE PK_Recipe = ? AND FK_User = ?;";
            

            
            if(jdbcConnection != null){
                try{

                    if ((stmt = jdbcConnection.prepareStatement(statementText)) != null) {
                        stmt.setInt(1,pk_recipe);
                        stmt.setInt(2,fk_user);

                        // A recipe owned by another user matches zero rows and gives false, the
                        // same as a key that does not exist.
                        answer = stmt.executeUpdate() > 0;
                    }
                    stmt.close();
                    stmt = null;


                } catch(Exception e) {
                    // On an exception dbDisconnect in finally still closes the connection.
                    answer = false;
                } finally{
                    dbDisconnect();
                }
            }
        }
        return answer;
    }

    public ArrayList<Recipe> DBgetAllRecipe(){
        // null signals a connection or query failure. An empty list means the query ran but found
        // no rows.
        ArrayList<Recipe> result = null;
        
        if(dbConnect()){
            PreparedStatement stmt = null;
            ResultSet rs = null;
            String statementText = "";
            
            // one row per recipe/ingredient pair, grouped into recipes below
            statementText = "SELECT recette.PK_Recipe pk_recette,"
            
            + " recette.FK_User fk_user,"
              
              + " recette.Name name, "
                + "recette.Description description,"
                + " recette.Image image,"
                + " TR.Quantity quantity,"
                + " ingredient.PK_Ingredient pk_ingredient,"
                + " ingredient.Name ingredient "
            + "FROM recipeapp_151_ldm_db_recipe.t_recipe recette "
            + "INNER JOIN "
                + "recipeapp_151_ldm_db_recipe.tr_recipe_ingredient TR "
                    + "ON TR.FPK_Recipe = recette.PK_Recipe "
            + "INNER JOIN "
                + "recipeapp_151_ldm_db_recipe.t_ingredient ingredient "
                    + "ON TR.FPK_Ingredient = ingredient.PK_Ingredient;";
            
            if(jdbcConnection != null){
                try{
                    
                if ((stmt = jdbcConnection.prepareStatement(statementText)) != null) {
                    
                    if ((rs = stmt.executeQuery()) != null) {
                        // Rows arrive one per recipe and ingredient pair and are grouped by recipe
                        // key here. The inner joins drop any recipe without an ingredient link,
                        // and no steps are read, so each recipe gets an empty step list.
                        result = new ArrayList<Recipe>();
                        while(rs.next()){ 
                            //////////////////////////
                            //go through all recipes//
                            //////////////////////////

                            //check if ingredient's recipe already in array
                            boolean exists = false;
                            Recipe whichRecipe = null;
                            // A linear search over the recipes built so far. Rows of one recipe
                            // need not be adjacent, because each row is compared against the whole
                            // list.
                            for(Recipe recipe : result){
                                if(recipe.getPk_recipe() == rs.getInt("pk_recette")){
                                    exists = true;
                                    whichRecipe = recipe;
                                    break;
                                }
                            }
                            

                            //recipe already in the list -> add ingredients
                            if(exists){
                                //add ingredient to ingredients of recipe
                                ArrayList<Ingredient> ingredients = whichRecipe.getIngredients();
                                
                                // Example: rows (3, flour), (4, egg), (3, milk) give recipe 3 with
                                // flour and milk and recipe 4 with egg, in that order.
                                Ingredient newIngredient = new Ingredient (rs.getInt("pk_ingredient"), 
                                                                           rs.getString("ingredient"),
                                                                           rs.getString("quantity"));                                   
                                ingredients.add(newIngredient);
                                whichRecipe.setIngredients(ingredients);
                            }
                            
                            //recipe not in the list yet -> create it
                            else{
                                ArrayList<Ingredient> ingreds = new ArrayList<Ingredient>();
                                
                                Ingredient newIngredient = new Ingredient (rs.getInt("pk_ingredient"), 
                                                                           rs.getString("ingredient"),
                                                                           rs.getString("quantity"));          
                                ingreds.add(newIngredient);
                                
                                // Name, description, image and owner come from the first row seen
                                // for a key; later rows for that key only add ingredients.
                                Recipe singleRecipe = new Recipe(rs.getInt("pk_recette"),
                                                                 rs.getInt("fk_user"),
                                                                 rs.getString("name"),
                                                                 rs.getString("description"),
                                                                 rs.getString("image"),
                                                                 ingreds,
                                                                 new ArrayList<Step>());
                                
                                result.add(singleRecipe);
                            } 
                            //////////////////////////////
                            //end go through all recipes//
                            //////////////////////////////
                        };
                        rs.close();
                        rs = null;
                    }

                    stmt.close();
                    stmt = null;
                }
                            
                } catch(Exception e) {
                    // Any failure in the middle of the loop discards the partly built list.
                    result = null;
                } finally{
                    dbDisconnect();
                }
            }
        }
        return result;
    }


    public String DBgetRecipe(int pk_recipe){
        // Returns the recipe as JSON text with the author nested under fk. It returns null when
        // the connection or any query fails, or when the key has no recipe row.
        String answer = null;
        
        if(dbConnect()){
            Recipe result = null;
            PreparedStatement stmt1= null;
            PreparedStatement stmt2= null;
            PreparedStatement stmt3= null;
            ResultSet rs1 = null;
            ResultSet rs2 = null;
            ResultSet rs3 = null;
            String statementText1 = "";
            String statementText2 = "";
            String statementText3 = "";
            
            // recipe with its author, then its ingredients, then its steps
            statementText1 = "SELECT recette.PK_Recipe pk_recette,"
                            + " recette.FK_User fk_user,"
                            + " recette.Name name,"
                            + " recette.Description description,"
                            + " recette.Image image,"
                            + " user.AvatarPath userimage,"
                            + " user.Name username"
            + " FROM recipeapp_151_ldm_db_recipe.t_recipe recette"
            + " INNER JOIN recipeapp_151_ldm_db_recipe.t_user user"
            + " ON user.PK_User = recette.FK_User"
            + " WHERE recette.PK_Recipe = ?;";
            
            // Quantity lives on the link row, so the same ingredient row can carry a different
            // quantity in each recipe.
            statementText2 = "SELECT ingredient.Name name,"
                            + " ingredient.PK_Ingredient pk_ingredient,"
                            + " TR.Quantity quantity"
            + " FROM recipeapp_151_ldm_db_recipe.t_ingredient ingredient"
            + " INNER JOIN recipeapp_151_ldm_db_recipe.tr_recipe_ingredient TR"
            + " ON ingredient.PK_Ingredient = TR.FPK_Ingredient"
            + " WHERE TR.FPK_Recipe = ?;";
            
            // Steps come back in the database's row order; priority is read but not used for
            // sorting here.
            statementText3 = "SELECT step.PK_Step pk_step,"
                            + " step.FK_Recipe fk_recipe,"
                            + " step.Priority priority,"
                            + " step.Description stepdescription"
            + " FROM recipeapp_151_ldm_db_recipe.t_step step"
            + " WHERE step.FK_Recipe = ?;";
            
            if(jdbcConnection != null){
                try{
                    
                // The three statements are prepared and run on the same open connection before any
                // result set is read.
                if ((stmt1 = jdbcConnection.prepareStatement(statementText1)) != null && 
                    (stmt2 = jdbcConnection.prepareStatement(statementText2)) != null &&
                    (stmt3 = jdbcConnection.prepareStatement(statementText3)) != null) {
                    
                    stmt1.setInt(1, pk_recipe);
                    stmt2.setInt(1, pk_recipe);
                    stmt3.setInt(1, pk_recipe);
                    
                    if ((rs1 = stmt1.executeQuery()) != null && 
                        (rs2 = stmt2.executeQuery()) != null && 
                        (rs3 = stmt3.executeQuery()) != null) {
                        
                        //ingredients
                        ArrayList<Ingredient> ingredients = new ArrayList<Ingredient>();
                        
                        // Ingredients and steps may each be empty, in which case their loops
                        // simply do not run.
                        while(rs2.next()){
                            Ingredient newIngredient = new Ingredient (rs2.getInt("pk_ingredient"), 
                                                                       rs2.getString("name"),
                                                                       rs2.getString("quantity"));                                   
                            ingredients.add(newIngredient);
                        }
                        
                        //steps
                        ArrayList<Step> steps = new ArrayList<Step>();
                        
                        while(rs3.next()){
                            Step newStep = new Step (rs3.getInt("pk_step"), 
                                                     rs3.getInt("fk_recipe"),
                                                     rs3.getString("stepdescription"),
                                                     rs3.getInt("priority"));                                   
                            steps.add(newStep);
                        }
                        
                        //single recipe
                        rs1.next();
                        
                        //user
                        User user = new User (rs1.getInt("fk_user"), 
                                          rs1.getString("username"),
                                          "",
                                          "",
                                          "",
                                          rs1.getString("userimage")
                                            );
                        
                        // rs1 was advanced once above. If the key had no row, or the author row
                        // was missing because of the inner join, building the User already failed
                        // on getInt and the catch returned null.
                        result = new Recipe(rs1.getInt("pk_recette"),
                                           rs1.getInt("fk_user"),
                                           rs1.getString("name"),
                                           rs1.getString("description"),
                                           rs1.getString("image"),
                                           ingredients,
                                           steps);
                        
                        // replace the author key with the author object
                        JsonObject jsonob = result.toJSON().getAsJsonObject();
                        // Recipe JSON keeps the owner's key under fk. It is replaced by the
                        // author's User JSON with name and avatar, which DBupdateRecipe later
                        // reverses by reading fk.pk.
                        jsonob.remove("fk");
                        jsonob.add("fk", user.toJSON());
                        
                        answer = jsonob.toString();
                    }
                    // Result sets and statements are closed only on the normal path. After an
                    // exception, dbDisconnect closes the connection instead.
                    rs1.close();
                    rs1 = null;
                    
                    rs2.close();
                    rs2 = null;
                    
                    rs3.close();
                    rs3 = null;
                }
                stmt1.close();
                stmt1 = null;
                
                stmt2.close();
                stmt2 = null;
                
                stmt3.close();
                stmt3 = null;
                            
                } catch(Exception e) {
                    answer = null;
                } finally{
                    dbDisconnect();
                }
            }
        }
        return answer;
    }    

    public ArrayList<Recipe> DBgetRecipeOfUser(int pk_user){
        // Uses the same row grouping as DBgetAllRecipe, restricted to one owner.
        ArrayList<Recipe> result = null;
        
        if(dbConnect()){
            PreparedStatement stmt = null;
            ResultSet rs = null;
            String statementText = "";
            
            // one row per recipe/ingredient pair, grouped into recipes below
            statementText = "SELECT recette.PK_Recipe pk_recette,"
            
            + " recette.FK_User fk_user,"
              
              + " recette.Name name, "
                + "recette.Description description,"
                + " recette.Image image,"
                + " TR.Quantity quantity,"
                + " ingredient.PK_Ingredient pk_ingredient,"
                + " ingredient.Name ingredient "
            + "FROM recipeapp_151_ldm_db_recipe.t_recipe recette "
            + "INNER JOIN "
                + "recipeapp_151_ldm_db_recipe.tr_recipe_ingredient TR "
                    + "ON TR.FPK_Recipe = recette.PK_Recipe "
            + "INNER JOIN "
                + "recipeapp_151_ldm_db_recipe.t_ingredient ingredient "
                    + "ON TR.FPK_Ingredient = ingredient.PK_Ingredient "
            + "WHERE fk_user = ?;";
            
            if(jdbcConnection != null){
                try{
                    
                if ((stmt = jdbcConnection.prepareStatement(statementText)) != null) {
                    // Only recipes with at least one ingredient appear, because the inner joins
                    // require a link row.
                    stmt.setInt(1, pk_user);
                    
                    if ((rs = stmt.executeQuery()) != null) {
                        result = new ArrayList<Recipe>();
                        while(rs.next()){ 
                            //////////////////////////
                            //go through all recipes//
                            //////////////////////////

                            //check if ingredient's recipe already in array
                            boolean exists = false;
                            Recipe whichRecipe = null;
                            // Same linear lookup by recipe key as in DBgetAllRecipe.
                            for(Recipe recipe : result){
                                if(recipe.getPk_recipe() == rs.getInt("pk_recette")){
                                    exists = true;
                                    whichRecipe = recipe;
                                    break;
                                }
                            }
                            

                            //recipe already in the list -> add ingredients
                            if(exists){
                                //add ingredient to ingredients of recipe
                                ArrayList<Ingredient> ingredients = whichRecipe.getIngredients();
                                
                                Ingredient newIngredient = new Ingredient (rs.getInt("pk_ingredient"), 
                                                                           rs.getString("ingredient"),
                                                                           rs.getString("quantity"));                                   
                                ingredients.add(newIngredient);
                                whichRecipe.setIngredients(ingredients);
                            }
                            
                            //recipe not in the list yet -> create it
                            else{
                                ArrayList<Ingredient> ingreds = new ArrayList<Ingredient>();
                                
                                Ingredient newIngredient = new Ingredient (rs.getInt("pk_ingredient"), 
                                                                           rs.getString("ingredient"),
                                                                           rs.getString("quantity"));          
                                ingreds.add(newIngredient);
                                
                                // As in DBgetAllRecipe, steps are not loaded and each recipe gets
                                // an empty step list.
                                Recipe singleRecipe = new Recipe(rs.getInt("pk_recette"),
                                                                 rs.getInt("fk_user"),
                                                                 rs.getString("name"),
                                                                 rs.getString("description"),
                                                                 rs.getString("image"),
                                                                 ingreds,
                                                                 new ArrayList<Step>());
                                
                                result.add(singleRecipe);
                            } 
                            //////////////////////////////
                            //end go through all recipes//
                            //////////////////////////////
                        };
                        rs.close();
                        rs = null;
                    }

                    stmt.close();
                    stmt = null;
                }
                            
                } catch(Exception e) {
                    result = null;
                } finally{
                    dbDisconnect();
                }
            }
        }
        return result;
    }

    public User DBgetMyUser(int pk_user){
        // Reads the email as well as the public fields, and fills the constructor argument this
        // query does not supply with an empty string.
        User answer = null;
        
        if(dbConnect()){
            PreparedStatement stmt = null;
            ResultSet rs = null;
            String statementText = "";
            
            statementText = "SELECT user.PK_User pk, user.Name name, user.Description description, user.AvatarPath image, user.Email email "+ 
                            "FROM recipeapp_151_ldm_db_recipe.t_user user " +
                            "WHERE user.PK_User = ?;";
            
            if(jdbcConnection != null){
                try{
                    
                if ((stmt = jdbcConnection.prepareStatement(statementText)) != null) {
                    stmt.setInt(1, pk_user);
                    
                    if ((rs = stmt.executeQuery()) != null) {
                            // For an unknown key next returns false and the getInt below throws.
                            // The catch then returns null, which dbgetMyUser reports as unable to
                            // find user.
                            rs.next();

                            answer = new User(rs.getInt("pk"),
                                              rs.getString("name"),
                                              rs.getString("email"),
                                              rs.getString("description"),
                                              "",
                                              rs.getString("image"));
                        }
                        rs.close();
                        rs = null;
                    }

                    stmt.close();
                    stmt = null;
                            
                } catch(Exception e) {
                    answer = null;
                } finally{
                    dbDisconnect();
                }
            }
        }
        return answer;
    }

    public User DBgetUser(int pk_user){
        // Same as DBgetMyUser without the email, and failures are also logged here.
        User answer = null;
        
        if(dbConnect()){
            PreparedStatement stmt= null;
            ResultSet rs = null;
            String statementText = "";
            
            statementText = "SELECT user.PK_User pk, user.Name name, user.Description description, user.AvatarPath image "+ 
                            "FROM recipeapp_151_ldm_db_recipe.t_user user " +
                            "WHERE user.PK_User = ?;";
            
            if(jdbcConnection != null){
                try{
                    
                if ((stmt = jdbcConnection.prepareStatement(statementText)) != null) {
                    stmt.setInt(1, pk_user);
                    
                    if ((rs = stmt.executeQuery()) != null) {
                            // As in DBgetMyUser, a missing row makes the reads below throw and
                            // ends in null.
                            rs.next();

                            answer = new User(rs.getInt("pk"),
                                              rs.getString("name"),
                                              "",
                                              rs.getString("description"),
                                              "",
                                              rs.getString("image"));
                        }
                        rs.close();
                        rs = null;
                    }

                    stmt.close();
                    stmt = null;
                            
                } catch(Exception e) {
                    answer = null;
                    Logger.getLogger(AccessDB.class.getName()).log(Level.SEVERE, null, e);
                } finally{
                    dbDisconnect();
                }
            }
        }
        return answer;
    }

    public boolean DBupdateUser(int pk_user, String description, String image){
        // Only SQLException is caught. false is returned when no row has the key.
        boolean answer = false;

        if(dbConnect()){
            if(jdbcConnection != null){
                try{
                    
                        //update user table
                        String updateBasicInfos = " UPDATE recipeapp_151_ldm_db_recipe.t_user "
                                                + "SET Description=?, AvatarPath=? "
                                                + "WHERE PK_User=? ;";
                        // Runs with auto-commit on, so this single UPDATE is committed as soon as
                        // it executes.
                        PreparedStatement stmt = jdbcConnection.prepareStatement(updateBasicInfos);
                        stmt.setString(1,description);
                        stmt.setString(2,image);
                        stmt.setInt(3,pk_user);

                        answer = stmt.executeUpdate() > 0;

                } catch(SQLException ex) {
                    Logger.getLogger(AccessDB.class.getName()).log(Level.SEVERE, null, ex);
                }
                finally{
                    dbDisconnect();
                    }
                }
        }

        return answer;
    }

    /**
     * Compares the submitted ingredients and steps with the stored recipe and writes only the
     * differences. The recipe row and every change are applied in one transaction that requires
     * fk_user to own the recipe.
     */
    public boolean DBupdateRecipe(int pk_recipe,int fk_user, String name, String description, String image,ArrayList<Ingredient> ingredients, ArrayList<Step> steps){
        boolean answer = false;

        //load the stored recipe to compare with the submitted one, before connecting
        String storedJSON = DBgetRecipe(pk_recipe);

        // DBgetRecipe has already connected and disconnected, so jdbcConnection is null again and
        // dbConnect can open it. Calling DBgetRecipe after this point would find the connection
        // open and get null.
        if(dbConnect()){
            if(jdbcConnection != null){
                try{

                    //its "fk" holds the author: back to the author's key
                    JsonObject storedObject = new Gson().fromJson(storedJSON, JsonObject.class);
                    // add replaces the nested author object with its pk, restoring the plain key
                    // that Recipe.fromJSON reads. If the recipe was not found, storedJSON is null,
                    // Gson yields null and this call throws, so false is returned with nothing
                    // written.
                    storedObject.add("fk", storedObject.getAsJsonObject("fk").get("pk"));
                    Recipe storedRecipe = Recipe.fromJSON(storedObject.toString());
                    
                    ArrayList<Ingredient> storedIngreds = storedRecipe.getIngredients();

                    ArrayList<Ingredient> newIngreds = new ArrayList<Ingredient>(); 

                    ArrayList<Ingredient> oldIngreds = new ArrayList<Ingredient>();
                    ArrayList<Integer> oldIngredsIndex = new ArrayList<Integer>();
                    // A key of zero or less marks an ingredient the client has not stored yet.
                    // Positive keys are matched by key against the stored list.
                    for(Ingredient ingredient : ingredients){
                        if(ingredient.getPk_ingredient() <= 0){
                            newIngreds.add(ingredient);
                        }
                        else{
                            oldIngreds.add(ingredient);
                            // oldIngredsIndex runs parallel to oldIngreds, so indexOf on a key
                            // gives that ingredient's position in oldIngreds. With a duplicate
                            // key, the first occurrence wins.
                            oldIngredsIndex.add(ingredient.getPk_ingredient());
                        }
                    }

                    ArrayList<Integer> delIngreds = new ArrayList<Integer>();
                    ArrayList<Ingredient> fixIngreds = new ArrayList<Ingredient>();
                    ArrayList<Ingredient> modIngreds = new ArrayList<Ingredient>();

                    // Example: stored 5 flour 200g and 7 egg 2, submitted 5 flour 300g and 0 milk
                    // 1l. Milk is already in the new list, 5 goes to the change list for its
                    // quantity, and 7 goes to the delete list.
                    for(Ingredient storedIngred : storedIngreds){
                        if(oldIngredsIndex.contains(storedIngred.getPk_ingredient())){
                            if(oldIngreds.get(oldIngredsIndex.indexOf(storedIngred.getPk_ingredient())).getName().compareTo(storedIngred.getName()) == 0){
                                if(oldIngreds.get(oldIngredsIndex.indexOf(storedIngred.getPk_ingredient())).getQuantity().compareTo(storedIngred.getQuantity()) == 0){
                                    // An ingredient equal in both name and quantity needs no
                                    // statement.
                                    fixIngreds.add(storedIngred);
                                }else{
                                    modIngreds.add(oldIngreds.get(oldIngredsIndex.indexOf(storedIngred.getPk_ingredient())));
                                }
                            }else{
                                // A changed name is not renamed in place. The submitted ingredient
                                // is inserted as a new ingredient row and linked, and only the old
                                // link is removed, so other recipes linking the old row keep its
                                // name.
                                newIngreds.add(oldIngreds.get(oldIngredsIndex.indexOf(storedIngred.getPk_ingredient())));
                                delIngreds.add(storedIngred.getPk_ingredient());
                            }
                        }else
                            delIngreds.add(storedIngred.getPk_ingredient());
                    }

                    ArrayList<Step> storedSteps = storedRecipe.getSteps();

                    ArrayList<Step> newSteps = new ArrayList<Step>(); 

                    ArrayList<Step> oldSteps = new ArrayList<Step>();
                    ArrayList<Integer> oldStepsIndex = new ArrayList<Integer>();
                    // Steps are split by key in the same way: zero or less means insert, a
                    // positive key means match against the stored steps.
                    for(Step step : steps){
                        if(step.getPk_step() <= 0){
                            newSteps.add(step);
                        }
                        else{
                            oldSteps.add(step);
                            oldStepsIndex.add(step.getPk_step());
                        }
                    }

                    ArrayList<Integer> delSteps = new ArrayList<Integer>();
                    ArrayList<Step> fixSteps = new ArrayList<Step>();
                    ArrayList<Step> modSteps = new ArrayList<Step>();

                    for(Step storedStep : storedSteps){
                        // A step counts as changed when its description or its priority differs.
                        // Unlike an ingredient, a changed step is updated in place by its key.
                        if(oldStepsIndex.contains(storedStep.getPk_step())){
                            if((oldSteps.get(oldStepsIndex.indexOf(storedStep.getPk_step())).getDescription().compareTo(storedStep.getDescription()) == 0) &&
                                    (oldSteps.get(oldStepsIndex.indexOf(storedStep.getPk_step())).getPriority() == storedStep.getPriority())){
                                fixSteps.add(storedStep);
                            }else{
                                modSteps.add(oldSteps.get(oldStepsIndex.indexOf(storedStep.getPk_step())));
                            }
                        }else
                            delSteps.add(storedStep.getPk_step());
                    }

                    // From here on every statement joins one transaction. The recipe row,
                    // ingredient links and steps either all change at commit or all roll back.
                    jdbcConnection.setAutoCommit(false);
                    
                        //update recipe table
                        String updateBasicInfos = " UPDATE recipeapp_151_ldm_db_recipe.t_recipe "
                                                + "SET Name=?, Description=?, Image=? "
                                                + "WHERE PK_Recipe=? AND FK_User=? ;";
                        // Putting the owner key in the WHERE makes this update match no row for
                        // another user's recipe.
                        PreparedStatement c1 = jdbcConnection.prepareStatement(updateBasicInfos);
                        c1.setString(1,name);
                        c1.setString(2,description);
                        c1.setString(3,image);
                        c1.setInt(4,pk_recipe);
                        c1.setInt(5,fk_user);

                        //no row means the recipe is not this user's: nothing of it may change
                        if(c1.executeUpdate() == 0){
                            // Throwing sends control to the catch, which rolls back, and answer
                            // stays false.
                            throw new SQLException("recipe " + pk_recipe + " does not belong to user " + fk_user);
                        }

                        //add, delete or update ingredients
                        //add
                        String addNewIngredients = " INSERT INTO recipeapp_151_ldm_db_recipe.t_ingredient (Name) VALUES ( ? ); "
                                                + "INSERT INTO recipeapp_151_ldm_db_recipe.tr_recipe_ingredient (FPK_Ingredient, FPK_Recipe, Quantity) "
                                                + "VALUES ( LAST_INSERT_ID() , ? , ? );";
                        
                        // Each new ingredient runs two statements in one call. The first inserts a
                        // t_ingredient row, and the second links it through LAST_INSERT_ID, which
                        // at that moment is the key just generated; this depends on
                        // allowMultiQueries on the connection.
                        for(Ingredient newIngred : newIngreds){
                            PreparedStatement c2new = jdbcConnection.prepareStatement(addNewIngredients);
                            c2new.setString(1,newIngred.getName());
                            c2new.setInt(2,pk_recipe);
                            c2new.setString(3,newIngred.getQuantity());

                            // The combined text is run with execute, and its results are not
                            // inspected.
                            c2new.execute();
                        }
                        //delete
                        String delOldIngredients = " DELETE FROM recipeapp_151_ldm_db_recipe.tr_recipe_ingredient "
                                                + "WHERE FPK_Ingredient = ? AND FPK_Recipe = ? ;";
                        
                        // Only the link row is removed; the ingredient row itself stays in
                        // t_ingredient.
                        for(Integer delIngred : delIngreds){
                            PreparedStatement c2del = jdbcConnection.prepareStatement(delOldIngredients);
                            c2del.setInt(1,delIngred);
                            c2del.setInt(2,pk_recipe);

                            c2del.execute();
                        }
                        //update
                        String modOldIngredients = " UPDATE recipeapp_151_ldm_db_recipe.tr_recipe_ingredient "
                                                + "SET Quantity = ? "
                                                + "WHERE FPK_Ingredient = ? AND FPK_Recipe = ? ;";
                        
                        // Only the quantity on the link changes here, because a name change was
                        // routed to insert plus delete above.
                        for(Ingredient modIngred : modIngreds){
                            PreparedStatement c2mod = jdbcConnection.prepareStatement(modOldIngredients);
                            c2mod.setString(1,modIngred.getQuantity());
                            c2mod.setInt(2,modIngred.getPk_ingredient());
                            c2mod.setInt(3,pk_recipe);

                            c2mod.executeUpdate();
                        }

                        //add, delete or update steps
                        //add
                        String addNewSteps = " INSERT INTO recipeapp_151_ldm_db_recipe.t_step (Priority, Description, FK_Recipe) "
                                            + "VALUES ( ? , ? , ? );";
                                                
                        
                        // The database assigns keys to new steps; the submitted key is not sent.
                        for(Step newStep : newSteps){
                            PreparedStatement c3new = jdbcConnection.prepareStatement(addNewSteps);
                            c3new.setInt(1,newStep.getPriority());
                            c3new.setString(2,newStep.getDescription());
                            c3new.setInt(3,pk_recipe);

                            c3new.execute();
                        }
                        //delete
                        String delOldSteps = " DELETE FROM recipeapp_151_ldm_db_recipe.t_step "
                                            + "WHERE PK_Step = ? AND FK_Recipe = ? ;";
                        
                        // FK_Recipe is matched too, so a step key from another recipe deletes
                        // nothing.
                        for(Integer delStep : delSteps){
                            PreparedStatement c3del = jdbcConnection.prepareStatement(delOldSteps);
                            c3del.setInt(1,delStep);
                            c3del.setInt(2,pk_recipe);

                            c3del.execute();
                        }
                        //update
                        String modOldSteps = " UPDATE recipeapp_151_ldm_db_recipe.t_step "
                                            + "SET Priority = ?, Description = ? "
                                            + "WHERE PK_Step = ? AND FK_Recipe = ? ;";
                        
                        for(Step modStep : modSteps){
                            PreparedStatement c3mod = jdbcConnection.prepareStatement(modOldSteps);
                            c3mod.setInt(1,modStep.getPriority());
                            c3mod.setString(2,modStep.getDescription());
                            c3mod.setInt(3,modStep.getPk_step());
                            c3mod.setInt(4,pk_recipe);

                            // The key and FK_Recipe both in the WHERE limit each update to a step
                            // of this recipe.
                            c3mod.executeUpdate();
                        }
                    

                    // Reached only when every statement above succeeded.
                    jdbcConnection.commit();
                    
                    answer = true;

                } catch(Exception e) {
                    
                    // answer is still false here, and a failing rollback is swallowed as well.
                    try{
                        jdbcConnection.rollback();
                    } catch(Exception ef) { answer = false; }
                    
                }
                finally{
                    
                    try{
                        // Auto-commit is restored on both paths before closing. If restoring
                        // throws, answer is set to false, even after a commit.
                        jdbcConnection.setAutoCommit(true);
                    } catch(Exception e) { answer = false; }
                    
                    // Closes the connection and resets the field, so later DB calls can connect
                    // again.
                    dbDisconnect();
                    }
                }
        }
        return answer;
    }
}
