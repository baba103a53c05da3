package ru.dalnedor.otf.core.listener;

/** Asks to edit an item of a list: an address, or a basket line's count. */
public interface OnAddressEditListener<T> {
    void onAddressEdit(T item);
}
