// Stand-in for the survey SDK's JSON helper (not served by any registry): maps an object's fields
// to JSON keys and back.
package com.fenlania.helpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    public JSONObject toJson(Object object) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : object.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    json.put(field.getName(), JSONObject.wrap(field.get(object)));
                }
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    public <T> T fromJson(JSONObject json, Class<T> type) throws JSONException {
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && json.has(field.getName())) {
                    field.setAccessible(true);
                    field.set(object, field.getType() == String.class
                            ? json.getString(field.getName()) : json.get(field.getName()));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static JSONArray toJSON(List<?> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object object : list) {
            array.put(new JsonHelper().toJson(object));
        }
        return array;
    }
}
