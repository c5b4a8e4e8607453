/*
 * Base for request and response beans that serialises a bean's own fields three ways. It produces
 * a JSON string through Gson and a query string of name=value pairs built by reflection over
 * public fields. It also builds a string map by writing the bean to JSON with Gson and reading it
 * back with org.json. BaseAPI uses these outputs as the GET parameters, the POST body and the POST
 * map.
 */
package com.solnofen.dddispatch.webservice.baseapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

//Base class for Request and Response Beans
    //This bean is also used to convert the instance variables into a JSON or URL-string
public abstract class BaseAPIBean {

    public BaseAPIBean() {
    }

            public String toJsonString() {
                return new GsonBuilder().create().toJson(this);
            }

    /**
     * Builds name=value pairs joined by "&" from every non-synthetic public field, including
     * inherited ones, in the order getFields() returns them. For example, fields a=1 and b=null
     * give "a=1&b=". Values are appended through toString() unchanged.
     */
    public String toParamString()
    {
        String paramString = "";
        Field[]publicFields;
        String fieldName;
        Object fieldValue;
        int numberAdded = 0;

        try {
            publicFields = this.getClass().getFields();

            for (int i = 0; i < publicFields.length; i++) {
                try {
                    fieldName = publicFields[i].getName();

                    if (!publicFields[i].isSynthetic()) {
                        fieldValue = publicFields[i].get(this);

                        // numberAdded counts emitted pairs, so the separator goes only between
                        // entries and never before the first one.
                        if (numberAdded != 0) {
                            paramString += "&";
                        }
                        paramString += fieldName;
                        paramString += "=";

                        if (fieldValue != null) {
                            paramString += fieldValue.toString();
                        } else {
                            paramString += "";
                        }

                        ++numberAdded;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    // The first field that cannot be read ends the loop, and the pairs built so
                    // far are returned.
                    break;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    break;
                }

            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return paramString;
    }

    /*
    Outer method to convert this bean to a HashMap through its JSON string
     */

    public HashMap<String, String> toHashMap() {
        // If the JSON cannot be parsed back, the empty map created here is returned. Fields that
        // Gson leaves out of its output, such as nulls under its default settings, never appear in
        // the map.
        HashMap<String, String> map = new HashMap<String, String>();
        Gson gson = new GsonBuilder().create();
        try {
            map =jsonToMap(gson.toJson(this));
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            gson = null;
        }

        return map;
    }

    /*
    Private method to convert JSONString to HashMap....
     */

    private HashMap<String, String> jsonToMap(String json) throws JSONException {

        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject jObject = new JSONObject(json);
        Iterator<?> keys = jObject.keys();

        while( keys.hasNext() ){
            String key = (String)keys.next();
            // Each top-level value is stored under its key as a string. Nested objects or arrays
            // are not expanded into separate entries.
            String value = jObject.getString(key);
            if ( value != null ){
                map.put(key, value);
            }

        }
        return map;
    }

}
