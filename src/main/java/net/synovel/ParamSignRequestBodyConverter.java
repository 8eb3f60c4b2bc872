/*
 * Builds Retrofit request bodies. Requests that have an endpoint name are sent as a signed,
 * AES-encrypted form field. All others are sent as plain JSON through the type adapter.
 */
package net.synovel;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;
import com.wx.desktop.core.httpapi.annotation.ParamSignPath;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import logging.Logger;

import retrofit2.Converter;
import retrofit2.http.POST;

import app.datastore.SignUtils;
import app.util.AesUtil;

final class ParamSignRequestBodyConverter<T> implements Converter<T, RequestBody> {

  private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
  private final Gson gson;
  private final Annotation[] annotations;
  private final TypeAdapter<T> adapter;

  ParamSignRequestBodyConverter(Gson gson, TypeAdapter<T> adapter, Annotation[] annotations) {
    this.gson = gson;
    this.adapter = adapter;
    this.annotations = annotations;
  }

  @Override
  @SuppressWarnings("unchecked")
  public RequestBody convert(T value) throws IOException {
    String wxUrlMethodName = null;
    // Annotations are scanned in order, and the last non-empty ParamSignPath or POST value wins. A
    // POST path after a ParamSignPath replaces it.
    for (Annotation item: annotations){
      if (item instanceof ParamSignPath){
        String valueStr = ((ParamSignPath)item).value();
        if (!TextUtils.isEmpty(valueStr)){
          Logger.INSTANCE.d("http:SecReqBodyCVT", "convert: found SignPath UrlMethodName=" + valueStr);
          wxUrlMethodName = valueStr;
        }
      }
      if (item instanceof POST){
        String valueStr = ((POST)item).value();
        if (!TextUtils.isEmpty(valueStr)){
          Logger.INSTANCE.d("http:SecReqBodyCVT", "convert: found POST UrlMethodName=" + valueStr);
          wxUrlMethodName = valueStr;
        }
      }
    }
    // With no annotation name, a HashMap body may carry the name under "urlMethodName". remove()
    // takes it out of the caller's map, so it is not signed or sent. When the key is absent, the
    // result is null and the JSON fallback is used.
    if (TextUtils.isEmpty(wxUrlMethodName) && value instanceof HashMap){
      wxUrlMethodName = ((HashMap<String, String>)value).remove("urlMethodName");
      Logger.INSTANCE.d("http:SecReqBodyCVT", "convert: found req UrlMethodName=" + wxUrlMethodName);
    }

    // An empty name from the map is still not null, so it takes the signed path.
    if (wxUrlMethodName != null){
      // The "sign" entry is added to the caller's map before the map is serialized, encrypted and
      // wrapped as the form field "params".
      HashMap<String, String> signParamsMap = signParams(wxUrlMethodName, (HashMap<String, String>) value);
      String json = gson.toJson(signParamsMap);
      Logger.INSTANCE.d("http:SecReqBodyCVT", "converted json = " + json);
      String enCryptJson = AesUtil.encrypt(json);
      if (enCryptJson == null){
        Logger.INSTANCE.e("http:SecReqBodyCVT", "convert: encrypt error");
        // A failed encryption still sends the request, with an empty "params" value.
        enCryptJson = "";
      }
      return new FormBody.Builder()
              .add("params", enCryptJson)
              .build();
    }else{
      Logger.INSTANCE.e("http:SecReqBodyCVT", "convert: no wxUrlMethodName ???");
      return writeJson(value);
    }

  }

  RequestBody writeJson(T value) throws IOException {
    Buffer buffer = new Buffer();
    // The JSON is written as UTF-8 into an in-memory buffer. Closing the JsonWriter flushes the
    // stream writer, so the bytes are complete before they are read back.
    Writer writer = new OutputStreamWriter(buffer.outputStream(), StandardCharsets.UTF_8);
    JsonWriter jsonWriter = gson.newJsonWriter(writer);
    adapter.write(jsonWriter, value);
    jsonWriter.close();
    return RequestBody.create(JSON_MEDIA_TYPE, buffer.readByteString());
  }

  public HashMap<String, String> signParams(String urlMethodName, HashMap<String, String> srcParams){
    //签密
    String sign = SignUtils.buildSignature(srcParams, urlMethodName, "YOUR_SIGN_SECRET");
    srcParams.put("sign", sign);
    return srcParams;
  }
}
