package android.taobao.apirequest;

/** A TaoApiRequest made from a request bean by ReflectUtil.convert. */
public class MTaoApiRequest extends TaoApiRequest {
}
