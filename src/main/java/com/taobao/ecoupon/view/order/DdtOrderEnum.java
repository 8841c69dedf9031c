/*
 * Groups enums that map integer codes in order data to display text. Only TakeOutOrderRefundStatus
 * and ReverseOrderStatus turn an int back into a constant; the other enums only expose their
 * codes.
 */
package com.taobao.ecoupon.view.order;

public class DdtOrderEnum {

    // 全部订单列表 支付方式
    public enum MenuOrderPayType {
        /**
         * The codes are not a dense range: BASE is 5 and nothing uses 4.
         */
        INFO(0), SCAN(1), PREPAY(2), SCANPAY(3), BASE(5);
        private int type;

        private MenuOrderPayType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    // 全部订单列表 订单的状态
    public enum MenuOrderStatus {

        /**
         * Several codes share the same text: 2 and 12 share one, and 20, 22 and 100 share another.
         * SELLER_CHECKING has empty text, so a description cannot be mapped back to one status.
         */
        BUYER_CREATE(1, "待付款"), BUYER_PAYMENT(2, "已支付"), BUYED_REFUND(4, "退款中"), WAIT_BUYER_CONFIRM(
                11, "未下单"), SELLER_CONFIRM(12, "已支付"), SELLER_CHECKING(16, ""), ORDER_CLOSED(
                20, "订单关闭"), TRADE_SUCCESS(21, "下单成功"), ORDER_CLOSED_UNPAY(22,
                "订单关闭"), ORDER_DETAIL_REFUND_SUCCESS(30, "退款成功"), ORDER_PAY_SUCCESS(
                35, "支付成功"), ADMIN_CLOSE(100, "订单关闭");
        private int status;
        private String desc;

        private MenuOrderStatus(int status, String desc) {
            this.status = status;
            this.desc = desc;
        }

        public int getStatus() {
            return this.status;
        }

        public String getDesc() {
            return this.desc;
        }

    }

    // 外卖 支付方式
    public enum TakeoutOrderPayType {
        /**
         * getV returns the payment-type code given here.
         */
        ONLINE(1600), OFFLINE(1670);
        private int value;

        TakeoutOrderPayType(int value) {
            this.value = value;
        }

        public int getV() {
            return this.value;
        }
    }

    /**
     * NORMAL uses code 0 and empty text, so no status text is shown for it.
     */
    public enum TakeOutOrderRefundStatus {
        NORMAL(0, ""), REFUND(4, "退款中..."), CLOSE(20, "订单关闭"), REJECT(29, "卖家拒绝退款"), SUCCESS(
                30, "退款成功");
        private int status;
        private String desc;

        TakeOutOrderRefundStatus(int status, String desc) {
            this.status = status;
            this.desc = desc;
        }

        public int getV() {
            return this.status;
        }

        public String getDesc() {
            return this.desc;
        }

        /**
         * Only 4, 20, 29 and 30 map to their own constants. Every other code, 0 or unknown, gives
         * NORMAL; for example convert(12) returns NORMAL.
         */
        public static TakeOutOrderRefundStatus convert(int status) {
            switch (status) {
                case 4:
                    return REFUND;
                case 20:
                    return CLOSE;
                case 29:
                    return REJECT;
                case 30:
                    return SUCCESS;
                default:
                    return NORMAL;
            }
        }
    }

    /**
     * DEFAULT carries code -1 and serves as the fallback in convert.
     */
    public enum ReverseOrderStatus {
        CREATE(1, "未付定金", "订单将在10分钟内自动关闭，请尽快付款！"), CLOSEDUNPAID(2, "已关闭",
                "超过时限未付定金"), SUCCESS(10, "预订成功", "到店后告诉服务员您预约的电话号码"), UNUSED(
                11, "已到期", "您的定金已经自动为您转为代金券"), USED(12, "已到店", "欢迎再次光临"), CLOSEEDEXPIRED(
                20, "已关闭", "订单已经关闭"), CLOSEDUSED(21, "已到店", "欢迎再次光临"), DEFAULT(
                -1, "未知状态", "");

        private int code;
        private String desc;
        private String detailDesc;

        ReverseOrderStatus(int code, String desc, String detailDesc) {
            this.code = code;
            this.desc = desc;
            this.detailDesc = detailDesc;
        }

        public int getCode() {
            return this.code;
        }

        public String getDesc() {
            return this.desc;
        }

        public String getDetailDesc() {
            return this.detailDesc;
        }

        /**
         * Scans values() in order on every call and returns the first match. Unknown codes such as
         * 5 return DEFAULT, and so does -1.
         */
        public static ReverseOrderStatus convert(int code) {
            for (ReverseOrderStatus r : values()) {
                if (r.getCode() == code) {
                    return r;
                }
            }
            return DEFAULT;
        }
    }
}
