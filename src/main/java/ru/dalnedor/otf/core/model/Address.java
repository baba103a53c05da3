/*
 * Holds one delivery address as free-text parts, plus a selected flag used by lists. The
 * constructor sets every text part, while selected is left false until setSelected is called.
 */
package ru.dalnedor.otf.core.model;

public class Address {
    private String street;
    private String house;
    private String apartment;
    private String entrance;
    private String floor;
    private String intercom;
    private String comment;
    private boolean selected;

    public Address(String street, String house, String apartment, String entrance, String floor, String intercom, String comment) {
        this.street = street;
        this.house = house;
        this.apartment = apartment;
        this.entrance = entrance;
        this.floor = floor;
        this.intercom = intercom;
        this.comment = comment;
    }

    public String getStreet() {
        return street;
    }

    public String getHouse() {
        return house;
    }

    public String getApartment() {
        return apartment;
    }

    public String getEntrance() {
        return entrance;
    }

    public String getFloor() {
        return floor;
    }

    public String getIntercom() {
        return intercom;
    }

    public String getComment() {
        return comment;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Builds a short label from street, house and the apartment, adding the apartment only when it
     * is neither null nor empty. Street "Main", house "5" and apartment "12" give "Main, 5, кв.
     * 12", and with apartment "" the result is "Main, 5". A null street or house prints as null.
     */
    @Override
    public String toString() {
        return street + ", " + house + (apartment == null || apartment.isEmpty() ? "" : ", кв. " + apartment);
    }
}
