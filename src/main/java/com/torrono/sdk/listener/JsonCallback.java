/*
 * Base HTTP callback that parses the response body into T with Gson, and that passes the payload
 * of the wrapped result to onParsed. T is recovered by reflection from the concrete subclass, so
 * that subclass must fix T.
 */
package com.torrono.sdk.listener;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

import adsdk.internal.core.net.callback.BaseCallback;
import app.ad.http.error.ErrorInfo;

/**
 * 自动解析 返回数据的Callback
 *
 */
public abstract class JsonCallback<T> extends BaseCallback<T> {

    /**
     * 成功的回调
     */
    @Override
    public void onSuccess(ErrorInfo<T> data) {
        onParsed(data.data);
    }

    /**
     * 获取泛型真实类型
     */
    private Type getType() {
        // Takes the first type argument of the first interface. If there is no interface, or it is
        // not parameterized, the catch falls back to the superclass, so new
        // JsonCallback<AdContent>(){} yields AdContent.
        Type type;
        Class clazz = getClass();
        try {
            type = ((ParameterizedType) clazz.getGenericInterfaces()[0]).getActualTypeArguments()[0];
        } catch (Throwable e) {
            type = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
        }
        return type;
    }

    /**
     * 用 Gson 将响应体解析为泛型类型
     */
    @Override
    public T convertResponse(Response response) {
        JsonReader jsonReader = new JsonReader(response.body().charStream());
        T data = new Gson().fromJson(jsonReader, getType());
        response.close();
        return data;
    }

    public abstract void onParsed(T data);

}
