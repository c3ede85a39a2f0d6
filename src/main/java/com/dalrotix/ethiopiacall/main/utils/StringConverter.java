/*
 * Gson factory that supplies a StringAdapter only for String types. It returns null for every
 * other type, letting Gson fall back to its other adapters. The method's own T shadows the class
 * parameter.
 */
package com.dalrotix.ethiopiacall.main.utils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public class StringConverter<T> implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<T> rawType = (Class<T>) type.getRawType();
        if(rawType != String.class) {
            return null;
        } else {
            return (TypeAdapter<T>) new StringAdapter();
        }
    }
}
