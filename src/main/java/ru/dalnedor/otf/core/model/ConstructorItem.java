package ru.dalnedor.otf.core.model;

import java.util.List;

/** A product put together from modifier groups. */
public class ConstructorItem {
    private int id;
    private String name;
    private List<Integer> modifierGroups;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
