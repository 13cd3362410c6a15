/*
 * Contract for turning a database Cursor into one entity or a list of entities.
 */
package com.fenvirel.app.parking.g.usuario.dao;

import android.database.Cursor;

import java.util.ArrayList;

public interface GenericActionDao<T> {

    public T toEntity(Cursor data);

    public ArrayList<T> toListOfEntities(Cursor data);

}
