/*
 * Reply listing modifiers, each with an id, a name and a float price.
 */
package ru.dalnedor.otf.core.model.response;

import ru.dalnedor.otf.core.model.ApiResponse;

public class ModifiersResponse extends ApiResponse<ModifiersResponse.Modifier> {
    public static class Modifier {
        public int id;
        public String name;
        public float price;
    }
}
