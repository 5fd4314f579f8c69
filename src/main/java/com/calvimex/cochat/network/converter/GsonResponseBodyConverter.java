/*
 * Turns a Retrofit response body into T. The whole body is read as a string and passed through
 * EncryptUtil.INSTANCE.deEncrypt. The resulting text is then parsed by the given type adapter,
 * through a reader made by the same Gson instance so that its reader settings apply.
 */
package com.calvimex.cochat.network.converter;

import com.calvimex.cochat.util.EncryptUtil;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    public final TypeAdapter<T> adapter;

    public final Gson gson;

    public GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        String deEncrypt = EncryptUtil.INSTANCE.deEncrypt(value.string());
        StringReader stringReader = new StringReader(deEncrypt);
        JsonReader jsonReader = gson.newJsonReader(stringReader);
        try {
            T result = adapter.read(jsonReader);
            // After the adapter reads one value, anything other than the end of the document fails
            // the conversion rather than being ignored, such as a second JSON value.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            value.close();
        }
    }
}
