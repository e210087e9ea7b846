// Stand-in for the survey SDK (not served by any registry): key and value pairs that go with a
// placement and its survey wall.
package com.fenlania.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlacementCustomParameters {
    final LinkedHashMap<String, String> parameters = new LinkedHashMap<>();

    public void addParameter(PlacementParameter parameter) throws PlacementCustomParametersException {
        if (parameter.key == null || parameter.key.isEmpty() || parameter.value == null) {
            throw new PlacementCustomParametersException("A parameter needs a key and a value");
        }
        parameters.put(parameter.key, parameter.value);
    }

    public static class PlacementParameter {
        private String key;
        private String value;
    }

    public static class PlacementCustomParametersException extends Exception {
        PlacementCustomParametersException(String message) {
            super(message);
        }
    }
}
