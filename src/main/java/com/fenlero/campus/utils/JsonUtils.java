package com.fenlero.campus.utils;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtils {

  private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

  public static <T> T getObject(String json, Class<T> cls) {
    return gson.fromJson(json, cls);
  }

  public static <T> T getObject(String json, Type type) {
    return gson.fromJson(json, type);
  }
}
