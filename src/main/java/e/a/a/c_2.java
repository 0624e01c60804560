package e.a.a;

import c.ResponseBody;

import com.google.a.Gson;
import com.google.a.TypeAdapter;
import com.google.a.d.JsonReader;

import e.Converter;

final class c_2<T> implements Converter<ResponseBody, T> {
  private final Gson a;
  private final TypeAdapter<T> b;

  c_2(Gson a, TypeAdapter<T> b) {
    this.a = a;
    this.b = b;
  }

  /**
   * The body is closed in finally, so it is released whether parsing returns or throws.
   */
  @Override public T convert(ResponseBody value) {
    JsonReader jsonReader = a.a(value.d());
    try {
      return b.b(jsonReader);
    } finally {
      value.close();
    }
  }

}
