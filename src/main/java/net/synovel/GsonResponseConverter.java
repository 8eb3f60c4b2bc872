/*
 * Decrypts a server response body and parses it into the requested type. A response envelope whose
 * code is not 1 is turned into an exception.
 */
package net.synovel;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.wx.desktop.core.exception.ServerInternalException;
import com.wx.desktop.core.exception.ServiceRejectException;
import com.wx.desktop.core.httpapi.response.Response;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import app.util.AesUtil;

import logging.Logger;

import retrofit2.Converter;

public class GsonResponseConverter<T> implements Converter<ResponseBody, T> {

    private final Gson gson;
    private final Type type;

    public GsonResponseConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // Reads the whole body as text; the body cannot be read again after this.
        String text = value.string();
        // The encrypted text is checked for a literal null before decryption, and the decrypted
        // text again afterwards.
        if ("null".equals(text.trim())) {
            throw new ServerInternalException("invalid response 'null'");
        }
        text = AesUtil.decrypt(text);
        Logger.INSTANCE.d("http:Gson", "decrypted response:[" + text + "]");
        if ("null".equals(text)) {
            throw new ServerInternalException("invalid response decrypted: 'null'");
        }

        String jsonString;
        // An empty decrypted body is parsed as "{}", giving an empty object instead of a parse
        // failure.
        if (TextUtils.isEmpty(text)) {
            jsonString = "{}";
        } else {
            jsonString = text;
            // Only JSON containing a "code" field is treated as an envelope. For example,
            // {"code":0,"msg":"busy"} throws ServiceRejectException(0, "busy"). With code 1, the
            // same string is parsed again into the target type below.
            if (jsonString.contains("\"code\":")) {
                Response response = this.gson.fromJson(jsonString, Response.class);
                if (response == null) {
                    throw new ServerInternalException("invalid Response object=" + jsonString);
                }

                Logger.INSTANCE.d("http:Gson", "convert: Response code=" + response.code + ",msg=" + response.msg);
                if (response.code != 1) {
                    String msg = response.msg == null ? "" : response.msg;
                    Logger.INSTANCE.d("http:Gson", "convert: create ServiceRejectException");
                    throw new ServiceRejectException(response.code, msg);
                }
            }
        }

        return this.gson.fromJson(jsonString, this.type);
    }
}
