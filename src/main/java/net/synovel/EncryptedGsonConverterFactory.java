/*
 * Retrofit converter factory that makes every request and response go through the encrypting
 * converters with one shared Gson. Request bodies get ParamSignRequestBodyConverter, which also
 * receives the method annotations so it can find the endpoint name. Response bodies get
 * GsonResponseConverter for the declared return type.
 */
package net.synovel;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class EncryptedGsonConverterFactory extends Converter.Factory {
    public static EncryptedGsonConverterFactory createDefault() {
        return create(new Gson());
    }

    /**
     * 创建一个EncryptedGsonConverterFactory
     */
    public static EncryptedGsonConverterFactory create(Gson gson) {
        return new EncryptedGsonConverterFactory(gson);
    }

    private final Gson gson;

    private EncryptedGsonConverterFactory(Gson gson) {
        // Rejects a null Gson at construction, so both converters can rely on it.
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Gets the type adapter for the request type, used by the plain-JSON fallback path.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new ParamSignRequestBodyConverter<>(gson, adapter, methodAnnotations);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        return new GsonResponseConverter<>(gson, type);
    }

}
