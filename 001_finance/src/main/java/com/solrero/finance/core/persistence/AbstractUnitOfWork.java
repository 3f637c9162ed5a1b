/*
 * Collects business objects into three pending sets, to insert, update or delete, grouped by
 * runtime class, and leaves writing them to a subclass's commit. Each register method first checks
 * the other two sets and throws IllegalStateException if the entity is already pending there, so
 * an entity sits in at most one set at a time. Rollback and clear only empty the three sets.
 */
package com.solrero.finance.core.persistence;

import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.types.Bo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractUnitOfWork implements UnitOfWork {
    /**
     * Keyed by the entity's runtime class. LinkedHashMap keeps classes in the order they were
     * first registered, so a subclass that iterates these maps writes the classes in that order.
     */
    protected Map<Class<? extends Bo>, List<Bo>> newObjects = new LinkedHashMap<Class<? extends Bo>, List<Bo>>();
    protected Map<Class<? extends Bo>, List<Bo>> updatedObjects = new LinkedHashMap<Class<? extends Bo>, List<Bo>>();
    protected Map<Class<? extends Bo>, List<Bo>> deletedObjects = new LinkedHashMap<Class<? extends Bo>, List<Bo>>();

    @Override
    public void registerNew(final Bo entity) {
        // A null entity is ignored, not registered.
        if(entity == null)
            return;

        Class<? extends Bo> clazz = entity.getClass();

        // Membership is tested with List.contains, so it follows the entity's equals. The same
        // entity registered twice as new is not rejected and ends up in the list twice.
        if(updatedObjects.values().stream().anyMatch(list -> list.contains(entity))) {
            throw new IllegalStateException("Entity cannot be saved. It is already registered as entity to be updated.");
        }

        if(deletedObjects.values().stream().anyMatch(list -> list.contains(entity))) {
            throw new IllegalStateException("Entity cannot be saved. It is already registered as entity to be deleted.");
        }

        // Lists are created per class on first use, so a class key exists only once it holds at
        // least one entity.
        if(!newObjects.containsKey(clazz)) {
            newObjects.put(clazz, new ArrayList<>());
        }

        newObjects.get(clazz).add(entity);
    }

    @Override
    public void registerUpdated(final Bo entity) {
        if(entity == null)
            return;

        Class<? extends Bo> clazz = entity.getClass();

        // The same cross-check as registerNew, with the two other sets: an entity pending insert
        // or delete cannot also be marked for update.
        if(newObjects.values().stream().anyMatch(list -> list.contains(entity))) {
            throw new IllegalStateException("Entity cannot be updated. It is already registered as entity to be saved.");
        }

        if(deletedObjects.values().stream().anyMatch(list -> list.contains(entity))) {
            throw new IllegalStateException("Entity cannot be updated. It is already registered as entity to be deleted.");
        }

        if(!updatedObjects.containsKey(clazz)) {
            updatedObjects.put(clazz, new ArrayList<>());
        }

        updatedObjects.get(clazz).add(entity);
    }

    @Override
    public void registerDeleted(final Bo entity) {
        if(entity == null)
            return;

        Class<? extends Bo> clazz = entity.getClass();

        if(newObjects.values().stream().anyMatch(list -> list.contains(entity))) {
            throw new IllegalStateException("Entity cannot be deleted. It is already registered as entity to be saved.");
        }
        if(updatedObjects.values().stream().anyMatch(list -> list.contains(entity))) {
            throw new IllegalStateException("Entity cannot be deleted. It is already registered as entity to be updated.");
        }

        if(!deletedObjects.containsKey(clazz)) {
            deletedObjects.put(clazz, new ArrayList<>());
        }

        deletedObjects.get(clazz).add(entity);
    }

    @Override
    public abstract void commit() throws DataSourceException;

    /**
     * Drops every pending registration without touching any data source. DatabaseUnitOfWork calls
     * it after a successful commit and while rolling back.
     */
    protected void clear() {
        newObjects.clear();
        updatedObjects.clear();
        deletedObjects.clear();
    }

    @Override
    public void rollback() {
        clear();
    }
}
