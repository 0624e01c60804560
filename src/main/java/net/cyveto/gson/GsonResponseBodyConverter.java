package net.cyveto.gson;

import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

import retrofit2.Converter;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
  private final Gson a;
  private final TypeAdapter<T> b;

  GsonResponseBodyConverter(Gson a, TypeAdapter<T> b) {
    this.a = a;
    this.b = b;
  }

  /**
   * The body is closed in finally, so it is released whether parsing returns or throws.
   */
  @Override public T convert(ResponseBody value) throws IOException {
    JsonReader jsonReader = a.newJsonReader(value.charStream());
    try {
      return b.read(jsonReader);
    } finally {
      value.close();
    }
  }

}
