/*
 * Reply listing modifier groups, each with an id, a name and the integer ids of the modifiers it
 * holds.
 */
package ru.dalnedor.otf.core.model.response;

import java.util.List;

import ru.dalnedor.otf.core.model.ApiResponse;

public class ModifierGroupsResponse extends ApiResponse<ModifierGroupsResponse.ModifierGroup> {
    public static class ModifierGroup {
        public int id;
        public String name;
        public List<Integer> modifiers;
    }
}
