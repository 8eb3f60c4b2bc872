package com.lorvevia.union.ad;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Async callback of OkHttp for Retrofit implements,
 * all callback methods are implemented but nothing would be done.
 */
public class NoOpRetrofitCallback implements Callback<Object> {
  public NoOpRetrofitCallback(AdApiClient client) {}

  @Override
  public void onResponse(Call<Object> call, Response<Object> response) {}

  @Override
  public void onFailure(Call<Object> call, Throwable t) {}
}
