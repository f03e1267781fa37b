package com.dordavia.model;

import com.dordavia.model.bean.TypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of a catalogue with the items loaded for it.
 */
public class TypeGroup<T> {

    private final TypeBean bean;
    private final List<T> items = new ArrayList<>();

    public TypeGroup(TypeBean bean, List<T> items) {
        this.bean = bean;
        this.items.addAll(items);
    }

    public TypeBean getBean() {
        return bean;
    }

    public List<T> getItems() {
        return items;
    }
}
