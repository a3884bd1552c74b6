/*
 * Tests GsonUtil's conversions in one method, each with normal, empty and malformed input.
 * objectToJson writes fields in declaration order and turns null into an empty string.
 * gsonToObject gives null for null input but lets syntax errors through. The list, set and map
 * readers give an empty collection for null or empty input and null for malformed input.
 */
package com.jaldedex.libmodule.gson;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class GsonUtilTest {
    static class Item {
        String name;
        int count;
    }

    @Test
    public void convertsObjectsListsSetsAndMapsWithTheirEmptyAndMalformedCases() {
        GsonUtil gson = GsonUtil.getInstance();
        Item item = new Item();
        item.name = "a";
        item.count = 2;
        assertEquals("{\"name\":\"a\",\"count\":2}", gson.objectToJson(item));
        assertEquals("", gson.objectToJson(null));
        assertEquals(2, gson.gsonToObject("{\"name\":\"a\",\"count\":2}", Item.class).count);
        assertNull(gson.gsonToObject(null, Item.class));
        try {
            // A syntax error here comes out as JsonSyntaxException, unlike the collection readers
            // below, which return null instead.
            gson.gsonToObject("{name", Item.class);
            fail();
        } catch (JsonSyntaxException expected) {
        }

        Type items = new TypeToken<List<Item>>() {}.getType();
        assertEquals("b", gson.<Item>jsonToList("[{\"name\":\"a\"},{\"name\":\"b\"}]", items).get(1).name);
        // Empty text gives an empty list while truncated JSON gives null, so callers have to tell
        // these two results apart.
        assertTrue(gson.jsonToList("", items).isEmpty());
        assertNull(gson.jsonToList("[{", items));
        // This overload takes an already parsed JsonElement and the element class, instead of a
        // list Type.
        assertEquals("b", gson.jsonToList(JsonParser.parseString("[{\"name\":\"a\"},{\"name\":\"b\"}]"), Item.class).get(1).name);
        assertTrue(gson.jsonToList((com.google.gson.JsonElement) null, Item.class).isEmpty());
        // A JSON object where an array is expected is treated like malformed input and yields
        // null.
        assertNull(gson.jsonToList(JsonParser.parseString("{}"), Item.class));

        Type numbers = new TypeToken<Set<Integer>>() {}.getType();
        // The duplicate 2 collapses into one entry because the Type asks for a Set.
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), gson.jsonToSet("[1,2,2]", numbers));
        assertTrue(gson.jsonToSet(null, numbers).isEmpty());
        assertNull(gson.jsonToSet("[1,", numbers));

        Map<?, ?> map = gson.jsonToMap("{\"a\":1}");
        // With no target type, Gson reads numbers as Double, so the value 1 comes back as 1.0.
        assertEquals(1.0, map.get("a"));
        assertTrue(gson.jsonToMap("").isEmpty());
        assertNull(gson.jsonToMap("{a:"));
    }
}
