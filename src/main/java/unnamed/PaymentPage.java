package unnamed;

import android.app.Activity;
import android.os.Handler;

/**
 * Payment request holding the page URL, trade number, title and amount shown to the user.
 */
public class PaymentPage extends BaseRequest {
    /**
     * 支付页面的url
     */
    private String url;
    /**
     * 支付宝交易号
     */
    private String alipayTradeNo;
    /**
     * 交易标题
     */
    private String title;
    /**
     * 交易金额
     */
    private long price;

    /**
     * Activity and handler are stored on the base request for later callbacks.
     */
    public PaymentPage(Activity context, Handler handler) {
        setContext(context);
        setHandler(handler);
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the alipayTradeNo
     */
    public String getAlipayTradeNo() {
        return alipayTradeNo;
    }

    /**
     * @param alipayTradeNo the alipayTradeNo to set
     */
    public void setAlipayTradeNo(String alipayTradeNo) {
        this.alipayTradeNo = alipayTradeNo;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the price
     */
    public long getPrice() {
        return price;
    }

    /**
     * @param price the price to set
     */
    public void setPrice(long price) {
        this.price = price;
    }

}
