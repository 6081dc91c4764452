/*
 * Checks how Ingredient, Step, User and Recipe read and write JSON, using literal strings and no
 * database. A JSON null for an int field leaves it at 0, while a null string field stays null. A
 * null list stays null, but an empty list comes back as an empty list. User's avatar path is
 * written and read under the key "image". fromJSONOld rejects a null that fromJSON accepts.
 */
package bean;

import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// the JSON rules of the beans that AccessDB's jobs rest on

public class BeanJSONTest {

    @Test
    public void jsonNullKeepsTheDefault() {
        // A null pk gives the int default 0, while a null quantity string stays null.
        Ingredient ingredient = Ingredient.fromJSON("{\"pk\":null,\"name\":\"leek\",\"quantity\":null}");
        assertEquals(0, ingredient.getPk_ingredient());
        assertNull(ingredient.getQuantity());

        Step step = Step.fromJSON("{\"pk\":3,\"fk\":null,\"description\":null,\"priority\":null}");
        assertEquals(3, step.getPk_step());
        assertEquals(0, step.getPriority());
        assertNull(step.getDescription());

        User user = User.fromJSON("{\"pk\":1,\"name\":\"ann\",\"email\":null,\"description\":null,\"password\":null,\"image\":null}");
        assertNull(user.getDescription());
        // The avatar path is read from the "image" key, so "image":null yields a null path.
        assertNull(user.getAvatarPath());
    }

    @Test
    public void recipeKeepsNullAndEmptyListsApart() {
        Recipe recipe = Recipe.fromJSON("{\"pk\":1,\"fk\":2,\"name\":\"Soup\",\"description\":null,\"image\":null,"
                + "\"ingredients\":null,\"steps\":[]}");
        assertNull(recipe.getIngredients());
        assertTrue(recipe.getSteps().isEmpty());
        assertEquals(2, recipe.getFk_user());
    }

    @Test
    public void userAvatarTravelsUnderImage() {
        // The sixth constructor argument is the avatar path, and it comes out under "image" with
        // no "avatarPath" key needed.
        JsonObject json = new User(1, "ann", "ann@x.org", "cook", "", "a.png").toJSON().getAsJsonObject();
        assertEquals("a.png", json.get("image").getAsString());
        // Parsing the written object again gives the same path back, so writing and reading agree
        // on the key.
        assertEquals("a.png", User.fromJSON(json.toString()).getAvatarPath());
    }

    @Test
    public void strictFromJSONOldThrowsOnNull() {
        String user = "{\"pk\":1,\"name\":\"ann\",\"email\":\"ann@x.org\",\"description\":null,\"password\":\"\",\"image\":\"a.png\"}";
        assertEquals("ann", User.fromJSON(user).getName());
        try {
            // Only description is null here, and fromJSON accepts that input in the line above, so
            // the exception can only come from that null.
            User.fromJSONOld(user);
            // AssertionError is not an UnsupportedOperationException, so it escapes the catch
            // below and fails the test whenever fromJSONOld returns normally.
            throw new AssertionError("fromJSONOld took a null description");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
