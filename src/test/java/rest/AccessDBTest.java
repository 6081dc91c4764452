/*
 * Exercises each REST method of AccessDB by calling it directly with JSON text and checking the
 * answer, against a live MySQL database on localhost. Users and recipes are created through
 * AccessDB itself, and their generated keys are then read back over JDBC by name, so most tests
 * also depend on RESTcreateUser and RESTcreateRecipe. An answer is either a message that arrives
 * as a JSON string literal and is decoded by text, or an object or array that object and listing
 * parse. Names carry the RUN suffix so rows left by earlier runs never collide, and only
 * deleteRecipe removes anything.
 */
package rest;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// the jobs of AccessDB, through its REST methods, against the database that startdb.sh loads

public class AccessDBTest {

    // names made unique to this run, so that the tests pass again on the same database
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    // JSON written with ' for "
    private static String json(String text) {
        // Every ' becomes ", including any inside values, so the values passed in must not contain
        // an apostrophe.
        return text.replace('\'', '"');
    }

    private static String text(String answer) {
        // Gson strips the quotes and unescapes the literal, which is why the expected messages
        // below are compared as bare text, with an inner quote written as \".
        return new Gson().fromJson(answer, String.class);
    }

    private static JsonObject object(String answer) {
        // Throws IllegalStateException when the answer is not an object, for example when a
        // failure message string comes back instead, so the test fails there.
        return JsonParser.parseString(answer).getAsJsonObject();
    }

    // the key of the row that the given SQL finds by name
    private static int key(String sql, String name) throws SQLException {
        // Each lookup opens its own connection, and try-with-resources closes the statement and
        // the connection even when the query throws.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/recipeapp_151_ldm_db_recipe", "recipeapp_133db", "DB_PASSWORD_PLACEHOLDER");
             PreparedStatement stmt = c.prepareStatement(sql)) {
            stmt.setString(1, name);
            ResultSet rs = stmt.executeQuery();
            // The result of next() is not checked: the MAX queries always return one row and give
            // 0 when no name matches, since MAX is then NULL.
            rs.next();
            return rs.getInt(1);
        }
    }

    private static int newUser(String name) throws SQLException {
        // The answer message is dropped, and RUN keeps the name unique, so the lookup finds this
        // user's row.
        new AccessDB().RESTcreateUser(json("{'name':'" + name + "','email':'" + name + "@x.org','password':'pw'}"));
        return key("SELECT PK_User FROM t_user WHERE Name = ?", name);
    }

    private static String createRecipe(int fk_user, String name, String ingredients, String steps) {
        // The ingredients and steps arguments are spliced in as raw JSON array text, so callers
        // must pass well-formed arrays such as "[]".
        return new AccessDB().RESTcreateRecipe(json("{'fk_user':" + fk_user + ",'name':'" + name + "','description':'hot','image':'s.png',"
                + "'ingredients':" + ingredients + ",'steps':" + steps + "}"));
    }

    private static int newRecipe(int fk_user, String name, String ingredients, String steps) throws SQLException {
        createRecipe(fk_user, name, ingredients, steps);
        // MAX picks the highest key among recipes of that name.
        return key("SELECT MAX(PK_Recipe) FROM t_recipe WHERE Name = ?", name);
    }

    private static JsonObject getRecipe(int pk) {
        return object(new AccessDB().RESTgetRecipe("{\"pk\":" + pk + "}"));
    }

    // the items of one list of a recipe, each as "a b", sorted
    private static List<String> items(JsonObject recipe, String list, String a, String b) {
        // Sorting makes the comparison independent of the order the server returns items in, e.g.
        // leek/2 and water/1 l always give [leek 2, water 1 l].
        List<String> items = new ArrayList<String>();
        for (JsonElement item : recipe.getAsJsonArray(list))
            items.add(item.getAsJsonObject().get(a).getAsString() + " " + item.getAsJsonObject().get(b).getAsString());
        Collections.sort(items);
        return items;
    }

    // the key of the item of one list of a recipe whose key a holds value
    private static int pk(JsonObject recipe, String list, String a, String value) {
        // The first item whose field equals value wins, so values used for lookup must be unique
        // within the list.
        for (JsonElement item : recipe.getAsJsonArray(list))
            if (item.getAsJsonObject().get(a).getAsString().equals(value))
                return item.getAsJsonObject().get("pk").getAsInt();
        throw new AssertionError(value + " is not in " + list);
    }

    // the recipes of a listing, each as "pk fk [ingredients] steps"
    private static Set<String> listing(String answer) {
        // The pk and fk elements are added in their raw JSON form, and steps is added as raw JSON,
        // so a recipe reads like "12 7 [leek 2, water 1 l] []".
        Set<String> recipes = new HashSet<String>();
        for (JsonElement recipe : JsonParser.parseString(answer).getAsJsonArray())
            recipes.add(recipe.getAsJsonObject().get("pk") + " " + recipe.getAsJsonObject().get("fk") + " "
                    + items(recipe.getAsJsonObject(), "ingredients", "name", "quantity") + " " + recipe.getAsJsonObject().get("steps"));
        return recipes;
    }

    // two users with a recipe each, as they stand in a listing: the first user's key, then both recipes
    private static String[] twoAuthors(String prefix) throws SQLException {
        // Two authors are needed so the per-user listing can be shown to leave the other user's
        // recipe out.
        int ann = newUser(prefix + "ann" + RUN), bob = newUser(prefix + "bob" + RUN);
        int soup = newRecipe(ann, prefix + "Soup" + RUN, "[{'pk':0,'name':'leek','quantity':'2'},{'pk':0,'name':'water','quantity':'1 l'}]",
                "[{'pk':0,'fk':0,'description':'cut','priority':1}]");
        int pie = newRecipe(bob, prefix + "Pie" + RUN, "[{'pk':0,'name':'flour','quantity':'200 g'}]", "[]");
        // Index 0 holds ann's key as text for building requests, and indexes 1 and 2 hold the
        // expected listing entries. The soup was created with one step, yet its expected entry
        // ends in [], so listings are expected to carry an empty steps array.
        return new String[] { "" + ann, soup + " " + ann + " [leek 2, water 1 l] []", pie + " " + bob + " [flour 200 g] []" };
    }

    @Test
    public void createUser() {
        String ann = "ann" + RUN, bob = "bob" + RUN;

        assertEquals("user '" + ann + "' has successfully been added",
                text(new AccessDB().RESTcreateUser(json("{'name':'" + ann + "','email':'" + ann + "@x.org','password':'pw1'}"))));
        assertEquals("user '" + bob + "' has successfully been added",
                text(new AccessDB().RESTcreateUser(json("{'name':'" + bob + "','email':'" + bob + "@x.org','password':'pw2'}"))));
        // A taken name is refused even with a fresh email, and the message quotes both the name
        // and the email sent.
        assertEquals("username '" + ann + "' or email 'z" + RUN + "@x.org' already taken",
                text(new AccessDB().RESTcreateUser(json("{'name':'" + ann + "','email':'z" + RUN + "@x.org','password':'pw2'}"))));
    }

    @Test
    public void getUser() throws SQLException {
        String name = "get" + RUN;
        int pk = newUser(name);

        // The public view blanks email and password and gives a default image URL for a user who
        // set none.
        JsonObject user = object(new AccessDB().RESTgetUser("{\"pk\":" + pk + "}"));
        assertEquals(pk, user.get("pk").getAsInt());
        assertEquals(name, user.get("name").getAsString());
        assertEquals("", user.get("email").getAsString());
        assertEquals("", user.get("password").getAsString());
        assertEquals("http://recipeapp.example/resources/default.png", user.get("image").getAsString());

        // Key 0 is expected to match no user.
        assertEquals("unable to find user", text(new AccessDB().RESTgetUser("{\"pk\":0}")));
    }

    @Test
    public void getMyUser() throws SQLException {
        String name = "my" + RUN;
        int pk = newUser(name);

        // Unlike getUser, the own-user view shows the email, but the password stays blank.
        JsonObject user = object(new AccessDB().RESTgetMyUser("{\"pk\":" + pk + "}"));
        assertEquals(name, user.get("name").getAsString());
        assertEquals(name + "@x.org", user.get("email").getAsString());
        assertEquals("", user.get("password").getAsString());

        assertEquals("unable to find user", text(new AccessDB().RESTgetMyUser("{\"pk\":0}")));
    }

    @Test
    public void updateUser() throws SQLException {
        int pk = newUser("upd" + RUN);

        // Only pk, description and image are sent, and the following read checks that both of
        // those fields were stored.
        assertEquals("User updated successfully",
                text(new AccessDB().RESTupdateUser(json("{'pk':" + pk + ",'description':'cook','image':'a.png'}"))));

        JsonObject user = object(new AccessDB().RESTgetMyUser("{\"pk\":" + pk + "}"));
        assertEquals("cook", user.get("description").getAsString());
        assertEquals("a.png", user.get("image").getAsString());
    }

    @Test
    public void createRecipe() throws SQLException {
        int fk_user = newUser("crr" + RUN);

        // Creating a recipe answers with the recipe update's message, quoted, after "Creating
        // AND".
        assertEquals("Creating AND \"Recipe updated successfully\"", text(createRecipe(fk_user, "Soup" + RUN,
                "[{'pk':0,'name':'leek','quantity':'2'},{'pk':0,'name':'water','quantity':'1 l'}]",
                "[{'pk':0,'fk':0,'description':'cut','priority':1},{'pk':0,'fk':0,'description':'boil','priority':2}]")));

        JsonObject recipe = getRecipe(key("SELECT MAX(PK_Recipe) FROM t_recipe WHERE Name = ?", "Soup" + RUN));
        assertEquals(Arrays.asList("leek 2", "water 1 l"), items(recipe, "ingredients", "name", "quantity"));
        assertEquals(Arrays.asList("1 cut", "2 boil"), items(recipe, "steps", "priority", "description"));
        // Items were sent with pk 0, and each comes back with a positive generated key.
        for (JsonElement item : recipe.getAsJsonArray("ingredients"))
            assertTrue(item.getAsJsonObject().get("pk").getAsInt() > 0);
        for (JsonElement item : recipe.getAsJsonArray("steps"))
            assertTrue(item.getAsJsonObject().get("pk").getAsInt() > 0);
    }

    @Test
    public void getRecipe() throws SQLException {
        String author = "cook" + RUN;
        int fk_user = newUser(author);
        int pk = newRecipe(fk_user, "Pie" + RUN, "[]", "[]");

        JsonObject recipe = getRecipe(pk);
        assertEquals("Pie" + RUN, recipe.get("name").getAsString());
        // A single-recipe answer carries fk as the author object with pk and name, whereas
        // listings carry fk as a plain number.
        assertEquals(fk_user, recipe.getAsJsonObject("fk").get("pk").getAsInt());
        assertEquals(author, recipe.getAsJsonObject("fk").get("name").getAsString());

        assertEquals("unable to find recipe", text(new AccessDB().RESTgetRecipe("{\"pk\":0}")));
    }

    @Test
    public void getAllRecipes() throws SQLException {
        String[] authors = twoAuthors("all");

        // The database is shared with earlier runs, so only containment is checked, not the exact
        // set.
        Set<String> all = listing(new AccessDB().RESTgetAllRecipes());
        assertTrue(all.contains(authors[1]));
        assertTrue(all.contains(authors[2]));
    }

    @Test
    public void getRecipeOfUser() throws SQLException {
        String[] authors = twoAuthors("of");

        // Equality with a one-element set shows that bob's pie is left out and that the new user
        // ann has only the soup.
        assertEquals(Collections.singleton(authors[1]), listing(new AccessDB().RESTgetRecipeOfUser("{\"pk\":" + authors[0] + "}")));
    }

    @Test
    public void updateRecipe() throws SQLException {
        int fk_user = newUser("upr" + RUN);
        // Four ingredients and three steps are stored first, so the update below can keep, change,
        // rename, drop and add items.
        int pk = newRecipe(fk_user, "Stew" + RUN,
                "[{'pk':0,'name':'leek','quantity':'2'},{'pk':0,'name':'water','quantity':'1 l'},"
                + "{'pk':0,'name':'salt','quantity':'a pinch'},{'pk':0,'name':'oil','quantity':'1 spoon'}]",
                "[{'pk':0,'fk':0,'description':'cut','priority':1},{'pk':0,'fk':0,'description':'boil','priority':2},"
                + "{'pk':0,'fk':0,'description':'serve','priority':3}]");
        JsonObject stored = getRecipe(pk);
        // These keys are read back from the stored recipe so that the update can refer to existing
        // rows.
        int leek = pk(stored, "ingredients", "name", "leek"), water = pk(stored, "ingredients", "name", "water");
        int salt = pk(stored, "ingredients", "name", "salt");
        int cut = pk(stored, "steps", "description", "cut"), boil = pk(stored, "steps", "description", "boil");

        // leek and cut stay, water's quantity changes, salt is renamed, boil changes, oil and serve go, rice and eat come
        assertEquals("Recipe updated successfully", text(new AccessDB().RESTupdateRecipe(json("{'pk':" + pk + ",'fk_user':" + fk_user
                + ",'name':'Stew" + RUN + "','description':'hotter','image':'s.png','ingredients':[{'pk':" + leek + ",'name':'leek','quantity':'2'},"
                + "{'pk':" + water + ",'name':'water','quantity':'2 l'},{'pk':" + salt + ",'name':'pepper','quantity':'a pinch'},"
                + "{'pk':0,'name':'rice','quantity':'100 g'}],'steps':[{'pk':" + cut + ",'fk':" + pk + ",'description':'cut','priority':1},"
                + "{'pk':" + boil + ",'fk':" + pk + ",'description':'simmer','priority':2},{'pk':0,'fk':0,'description':'eat','priority':3}]}"))));

        JsonObject recipe = getRecipe(pk);
        assertEquals("hotter", recipe.get("description").getAsString());
        // Sent items with a known key are updated, items with pk 0 are added, and stored items
        // left out (oil, serve) are gone, so the salt row now reads "pepper a pinch".
        assertEquals(Arrays.asList("leek 2", "pepper a pinch", "rice 100 g", "water 2 l"), items(recipe, "ingredients", "name", "quantity"));
        assertEquals(Arrays.asList("1 cut", "2 simmer", "3 eat"), items(recipe, "steps", "priority", "description"));
        // Equal keys show that leek, water and boil were updated in place rather than deleted and
        // re-added.
        assertEquals(leek, pk(recipe, "ingredients", "name", "leek"));
        assertEquals(water, pk(recipe, "ingredients", "name", "water"));
        assertEquals(boil, pk(recipe, "steps", "description", "simmer"));

        // another user's update changes nothing of it
        int other = newUser("upo" + RUN);
        // An update from a user who does not own the recipe is refused, even with a valid recipe
        // key.
        assertEquals("Recipe failed to update", text(new AccessDB().RESTupdateRecipe(json("{'pk':" + pk + ",'fk_user':" + other
                + ",'name':'x','description':'x','image':'x','ingredients':[{'pk':0,'name':'mud','quantity':'1'}],'steps':[]}"))));
        // Comparing the whole JSON text shows that neither the fields nor the lists changed, so
        // "mud" was not added.
        assertEquals(recipe.toString(), getRecipe(pk).toString());

        // A recipe key of 0 matches no recipe, so even the owner's update fails.
        assertEquals("Recipe failed to update", text(new AccessDB().RESTupdateRecipe(json("{'pk':0,'fk_user':" + fk_user
                + ",'name':'x','description':'x','image':'x','ingredients':[],'steps':[]}"))));
    }

    @Test
    public void deleteRecipe() throws SQLException {
        int fk_user = newUser("del" + RUN);
        int pk = newRecipe(fk_user, "Gone" + RUN, "[{'pk':0,'name':'leek','quantity':'2'}]", "[{'pk':0,'fk':0,'description':'cut','priority':1}]");

        // A delete whose fk_user does not match the owner fails with the generic message, and the
        // recipe must survive for the next delete.
        assertEquals("an error has occured during the process of deleting the recipe",
                text(new AccessDB().RESTdeleteRecipe(json("{'pk_recipe':" + pk + ",'fk_user':0}"))));
        assertEquals("recipe successfully deleted",
                text(new AccessDB().RESTdeleteRecipe(json("{'pk_recipe':" + pk + ",'fk_user':" + fk_user + "}"))));
        // After deletion the recipe can no longer be read, which shows the row was removed.
        assertEquals("unable to find recipe", text(new AccessDB().RESTgetRecipe("{\"pk\":" + pk + "}")));
    }
}
