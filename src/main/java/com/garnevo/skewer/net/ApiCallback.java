/*
 * Retrofit callback that routes each HTTP response to one of three hooks. A 2xx goes to onSuccess,
 * and a 403 whose parsed error is not INVALID_SERVER_RESPONSE goes to onUnauthorized. Every other
 * status goes to onHttpError. Transport failures go to Callback.onFailure, which subclasses must
 * still implement.
 */
package com.garnevo.skewer.net;

import com.garnevo.skewer.exception.ErrorCode;
import com.garnevo.skewer.token.XflagTokenException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T> implements Callback<T> {

  @Override
  public void onResponse(Call<T> call, Response<T> response) {
    if (!response.isSuccessful()) {
      // Built for every unsuccessful response, though only the 403 branch passes it on.
      XflagTokenException exception = XflagTokenException.fromErrorResponse(response.errorBody());

      if (response.code() == 403 && exception.getCode() != ErrorCode.INVALID_SERVER_RESPONSE) {
        onUnauthorized(call, exception);
      } else {
        onHttpError(call, response);
      }
    } else {
      onSuccess(call, response);
    }
  }

  public abstract void onSuccess(Call<T> call, Response<T> response);

  public abstract void onUnauthorized(Call<T> call, XflagTokenException exception);

  public abstract void onHttpError(Call<T> call, Response<T> response);
}
