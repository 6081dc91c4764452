package rest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

// the jobs of AccessDB, through its REST methods, against the database that startdb.sh loads

public class AccessDBTest {

    // names made unique to this run, so that the tests pass again on the same database
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    private static String text(String answer) {
        return new Gson().fromJson(answer, String.class);
    }

    private static JsonObject object(String answer) {
        return JsonParser.parseString(answer).getAsJsonObject();
    }

    // the key of the row that the given SQL finds by name
    private static int key(String sql, String name) throws SQLException {
        try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/recipeapp_151_ldm_db_recipe", "recipeapp_133db", "DB_PASSWORD_PLACEHOLDER");
             PreparedStatement stmt = c.prepareStatement(sql)) {
            stmt.setString(1, name);
            ResultSet rs = stmt.executeQuery();
            rs.next();
            return rs.getInt(1);
        }
    }

    private static int newUser(String name) throws SQLException {
        new AccessDB().RESTcreateUser("{\"name\":\"" + name + "\",\"email\":\"" + name + "@x.org\",\"password\":\"pw\"}");
        return key("SELECT PK_User FROM t_user WHERE Name = ?", name);
    }

    private static int newRecipe(int fk_user, String name, String ingredients, String steps) throws SQLException {
        new AccessDB().RESTcreateRecipe("{\"fk_user\":" + fk_user + ",\"name\":\"" + name + "\",\"description\":\"hot\",\"image\":\"s.png\","
                + "\"ingredients\":" + ingredients + ",\"steps\":" + steps + "}");
        return key("SELECT MAX(PK_Recipe) FROM t_recipe WHERE Name = ?", name);
    }

    @Test
    public void createUser() {
        String ann = "ann" + RUN, bob = "bob" + RUN;

        assertEquals("user '" + ann + "' has successfully been added",
                text(new AccessDB().RESTcreateUser("{\"name\":\"" + ann + "\",\"email\":\"" + ann + "@x.org\",\"password\":\"pw1\"}")));
        assertEquals("user '" + bob + "' has successfully been added",
                text(new AccessDB().RESTcreateUser("{\"name\":\"" + bob + "\",\"email\":\"" + bob + "@x.org\",\"password\":\"pw2\"}")));
        assertEquals("username '" + ann + "' or email 'z" + RUN + "@x.org' already taken",
                text(new AccessDB().RESTcreateUser("{\"name\":\"" + ann + "\",\"email\":\"z" + RUN + "@x.org\",\"password\":\"pw2\"}")));
    }

    @Test
    public void getUser() throws SQLException {
        String name = "get" + RUN;
        int pk = newUser(name);

        JsonObject user = object(new AccessDB().RESTgetUser("{\"pk\":" + pk + "}"));
        assertEquals(pk, user.get("pk").getAsInt());
        assertEquals(name, user.get("name").getAsString());
        assertEquals("", user.get("email").getAsString());
        assertEquals("", user.get("password").getAsString());
        assertEquals("http://recipeapp.example/resources/default.png", user.get("image").getAsString());

        assertEquals("unable to find user", text(new AccessDB().RESTgetUser("{\"pk\":0}")));
    }

    @Test
    public void getMyUser() throws SQLException {
        String name = "my" + RUN;
        int pk = newUser(name);

        JsonObject user = object(new AccessDB().RESTgetMyUser("{\"pk\":" + pk + "}"));
        assertEquals(name, user.get("name").getAsString());
        assertEquals(name + "@x.org", user.get("email").getAsString());
        assertEquals("", user.get("password").getAsString());

        assertEquals("unable to find user", text(new AccessDB().RESTgetMyUser("{\"pk\":0}")));
    }

    @Test
    public void updateUser() throws SQLException {
        int pk = newUser("upd" + RUN);

        assertEquals("User updated successfully",
                text(new AccessDB().RESTupdateUser("{\"pk\":" + pk + ",\"description\":\"cook\",\"image\":\"a.png\"}")));

        JsonObject user = object(new AccessDB().RESTgetMyUser("{\"pk\":" + pk + "}"));
        assertEquals("cook", user.get("description").getAsString());
        assertEquals("a.png", user.get("image").getAsString());
    }

    @Test
    public void getRecipe() throws SQLException {
        String author = "cook" + RUN;
        int fk_user = newUser(author);
        int pk = newRecipe(fk_user, "Soup" + RUN, "[]", "[]");

        JsonObject recipe = object(new AccessDB().RESTgetRecipe("{\"pk\":" + pk + "}"));
        assertEquals("Soup" + RUN, recipe.get("name").getAsString());
        assertEquals(fk_user, recipe.getAsJsonObject("fk").get("pk").getAsInt());
        assertEquals(author, recipe.getAsJsonObject("fk").get("name").getAsString());

        assertEquals("unable to find recipe", text(new AccessDB().RESTgetRecipe("{\"pk\":0}")));
    }

    @Test
    public void deleteRecipe() throws SQLException {
        int fk_user = newUser("del" + RUN);
        int pk = newRecipe(fk_user, "Gone" + RUN, "[]", "[]");

        assertEquals("an error has occured during the process of deleting the recipe",
                text(new AccessDB().RESTdeleteRecipe("{\"pk_recipe\":" + pk + ",\"fk_user\":0}")));
        assertEquals("recipe successfully deleted",
                text(new AccessDB().RESTdeleteRecipe("{\"pk_recipe\":" + pk + ",\"fk_user\":" + fk_user + "}")));
        assertEquals("unable to find recipe", text(new AccessDB().RESTgetRecipe("{\"pk\":" + pk + "}")));
    }
}
