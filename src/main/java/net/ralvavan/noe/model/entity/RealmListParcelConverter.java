package net.ralvavan.noe.model.entity;

import io.realm.RealmList;
import io.realm.RealmObject;

import org.parceler.converter.CollectionParcelConverter;

/**
 * Parceler converter for a RealmList; subclasses write and read the single items.
 */
public abstract class RealmListParcelConverter<T extends RealmObject> extends CollectionParcelConverter<T, RealmList<T>> {

    @Override
    public RealmList<T> createCollection() {
        return new RealmList<>();
    }
}
